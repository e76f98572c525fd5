package com.valsalor.dvsdk.termor.events;

import android.content.Context;

import com.valsalor.dvsdk.termor.report.UrlBuilder;
import com.valsalor.dvsdk.termor.report.ViewabilityListener;
import com.valsalor.dvsdk.termor.response.BootstrapResponse;
import com.valsalor.dvsdk.termor.response.ImpressionInfo;

/**
 * Snapshot of one viewed event's timing and visibility. All values are fixed at construction and
 * are copied unchanged into every AdRequest2 built from this object.
 */
public class ViewedRequest extends BaseRequest {

    private final long firstVisibleMillis;
    private final long minVisibleMillis;
    private final long maxVisibleMillis;
    private final long durationMillis;
    private final long visibleFraction;
    private final long startedAt;
    private final boolean aboveFold;

    public ViewedRequest(Context context, Integer eventIndex, BootstrapResponse response,
                         ImpressionInfo impression, long startedAt, long visibleFraction,
                         UrlBuilder urlBuilder, ViewabilityListener logger,
                         long firstVisibleMillis, long minVisibleMillis, long maxVisibleMillis,
                         long durationMillis, boolean aboveFold) {
        super(context);

        this.firstVisibleMillis = firstVisibleMillis;
        this.minVisibleMillis = minVisibleMillis;
        this.maxVisibleMillis = maxVisibleMillis;
        this.durationMillis = durationMillis;
        this.eventIndex = eventIndex;
        this.response = response;
        this.impression = impression;
        this.visibleFraction = visibleFraction;
        this.logger = logger;
        this.urlBuilder = urlBuilder;
        this.startedAt = startedAt;
        this.aboveFold = aboveFold;
    }

    @Override
    public AdRequest2 createEvent() {

        AdRequest2 request = new AdRequest2();

        fillLocation(request);

        request.setLastVisibleMillis(startedAt);
        request.setFirstVisibleMillis(visibleFraction);
        request.setCounter(counter);
        request.setEventIndex(eventIndex);
        request.setSendStatus(AdRequest2.SendStatus.NotSent);
        request.setRequestType(RequestType.ViewedRequest);
        request.setStartMillis(firstVisibleMillis);
        request.setMinVisibleMillis(minVisibleMillis);
        request.setMaxVisibleMillis(maxVisibleMillis);
        request.setDurationMillis(durationMillis);
        request.setViewable(aboveFold);

        return request;
    }
}
