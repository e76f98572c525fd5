/*
 * Builds the event that reports whether the ad was viewable at a video quartile. The constructor
 * captures the first and last visible times, four timing values, the viewable flag and the
 * quartile. createEvent copies them all into a new AdRequest2 tagged ViewedQuartileRequest, with
 * location, indexes and NotSent status.
 */
package com.valsalor.dvsdk.termor.events;

import android.content.Context;

import com.valsalor.dvsdk.termor.report.UrlBuilder;
import com.valsalor.dvsdk.termor.report.ViewabilityListener;
import com.valsalor.dvsdk.termor.response.BootstrapResponse;
import com.valsalor.dvsdk.termor.response.ImpressionInfo;
import com.valsalor.dvsdk.termor.viewability.ViewabilityTracker;

public class ViewedQuartileRequest extends BaseRequest {

    private final long firstVisibleMillis;
    private final long lastVisibleMillis;
    private final long startMillis;
    private final long minVisibleMillis;
    private final long maxVisibleMillis;
    private final long durationMillis;
    private final ViewabilityTracker.Quartile quartile;
    private final boolean viewable;


    /**
     * lastVisibleMillis comes before firstVisibleMillis here, the reverse of the field order, and
     * both are longs, so a swap compiles and silently exchanges the two times in the event; the
     * other four longs come after urlBuilder and logger.
     */
    public ViewedQuartileRequest(Context context,
                                 Integer eventIndex,
                                 BootstrapResponse response,
                                 ImpressionInfo impression,
                                 long lastVisibleMillis,
                                 long firstVisibleMillis,
                                 UrlBuilder urlBuilder,
                                 ViewabilityListener logger,
                                 long startMillis,
                                 long minVisibleMillis,
                                 long maxVisibleMillis,
                                 long durationMillis,
                                 boolean viewable,
                                 ViewabilityTracker.Quartile quartile) {

        super(context);
        this.startMillis = startMillis;
        this.minVisibleMillis = minVisibleMillis;
        this.maxVisibleMillis = maxVisibleMillis;
        this.durationMillis = durationMillis;
        this.eventIndex = eventIndex;
        this.response = response;
        this.impression = impression;
        this.firstVisibleMillis = firstVisibleMillis;
        this.logger = logger;
        this.urlBuilder = urlBuilder;
        this.lastVisibleMillis = lastVisibleMillis;
        this.viewable = viewable;
        this.quartile = quartile;
    }

    /**
     * counter must have been set, since it is unboxed; quartile may be null and is copied as it
     * is.
     */
    @Override
    public AdRequest2 createEvent() {
        AdRequest2 event = new AdRequest2();
        fillLocation(event);
        event.setLastVisibleMillis(lastVisibleMillis);
        event.setFirstVisibleMillis(firstVisibleMillis);
        event.setCounter(counter);
        event.setEventIndex(eventIndex);
        event.setSendStatus(AdRequest2.SendStatus.NotSent);
        event.setRequestType(RequestType.ViewedQuartileRequest);
        event.setStartMillis(startMillis);
        event.setMinVisibleMillis(minVisibleMillis);
        event.setMaxVisibleMillis(maxVisibleMillis);
        event.setDurationMillis(durationMillis);
        event.setViewable(viewable);
        event.setQuartile(quartile);
        return event;
    }
}
