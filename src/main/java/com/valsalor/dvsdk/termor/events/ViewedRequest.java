/*
 * Holds one viewability measurement for an ad impression (start time, first and last visible
 * times, minimum and maximum visible time, duration and a viewable flag), fixed at construction.
 * createEvent copies it into a fresh AdRequest2 of type ViewedRequest, marked as not yet sent.
 */
package com.valsalor.dvsdk.termor.events;

import android.content.Context;

import com.valsalor.dvsdk.termor.report.UrlBuilder;
import com.valsalor.dvsdk.termor.report.ViewabilityListener;
import com.valsalor.dvsdk.termor.response.BootstrapResponse;
import com.valsalor.dvsdk.termor.response.ImpressionInfo;

public class ViewedRequest extends BaseRequest {

    private final long startMillis;
    private final long minVisibleMillis;
    private final long maxVisibleMillis;
    private final long durationMillis;
    private final long firstVisibleMillis;
    private final long lastVisibleMillis;
    private final boolean viewable;

    /**
     * The parameter order puts lastVisibleMillis before firstVisibleMillis, so a caller that
     * passes them the other way round swaps the two fields.
     */
    public ViewedRequest(Context context, Integer eventIndex, BootstrapResponse response,
                         ImpressionInfo impression, long lastVisibleMillis, long firstVisibleMillis,
                         UrlBuilder urlBuilder, ViewabilityListener logger,
                         long startMillis, long minVisibleMillis, long maxVisibleMillis,
                         long durationMillis, boolean viewable) {
        super(context);

        this.startMillis = startMillis;
        this.minVisibleMillis = minVisibleMillis;
        this.maxVisibleMillis = maxVisibleMillis;
        this.durationMillis = durationMillis;
        // eventIndex, response, impression, logger and urlBuilder are fields of BaseRequest; this
        // constructor fills them in for the base class.
        this.eventIndex = eventIndex;
        this.response = response;
        this.impression = impression;
        this.firstVisibleMillis = firstVisibleMillis;
        this.logger = logger;
        this.urlBuilder = urlBuilder;
        this.lastVisibleMillis = lastVisibleMillis;
        this.viewable = viewable;
    }

    @Override
    public AdRequest2 createEvent() {

        AdRequest2 request = new AdRequest2();

        // Location is filled in first, before the per-event values. counter comes from BaseRequest
        // state rather than from this constructor.
        fillLocation(request);

        request.setLastVisibleMillis(lastVisibleMillis);
        request.setFirstVisibleMillis(firstVisibleMillis);
        request.setCounter(counter);
        request.setEventIndex(eventIndex);
        request.setSendStatus(AdRequest2.SendStatus.NotSent);
        request.setRequestType(RequestType.ViewedRequest);
        request.setStartMillis(startMillis);
        request.setMinVisibleMillis(minVisibleMillis);
        request.setMaxVisibleMillis(maxVisibleMillis);
        request.setDurationMillis(durationMillis);
        request.setViewable(viewable);

        return request;
    }
}
