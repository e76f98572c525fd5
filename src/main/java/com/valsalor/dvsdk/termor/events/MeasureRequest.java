/*
 * Builds the event that reports a measurement of the ad. The constructor captures size, timing and
 * message values. createEvent copies them into a new AdRequest2 tagged MeasureRequest and adds
 * location, indexes and NotSent status. Only message is filtered on the way, by the null check in
 * setMessage.
 */
package com.valsalor.dvsdk.termor.events;

import android.content.Context;

import com.valsalor.dvsdk.termor.report.UrlBuilder;
import com.valsalor.dvsdk.termor.report.ViewabilityListener;
import com.valsalor.dvsdk.termor.response.BootstrapResponse;
import com.valsalor.dvsdk.termor.response.ImpressionInfo;

public class MeasureRequest extends BaseRequest {

    private final String message;
    private final long startMillis;
    private final long minVisibleMillis;
    private final long maxVisibleMillis;
    private final long durationMillis;
    private final long firstVisibleMillis;
    /**
     * Width and height are floats with no stated unit; they pass to the event unchanged, with no
     * check for zero or negative values.
     */
    private final float adWidth;
    private final float adHeight;

    /**
     * The parameter order differs from the field order. firstVisibleMillis, adWidth and
     * adHeight come before message, and the four timing longs come last, after urlBuilder and
     * logger. Several longs and floats sit next to each other, so swapped arguments still compile.
     */
    public MeasureRequest(Context context,
                          Integer eventIndex,
                          BootstrapResponse response,
                          ImpressionInfo impression,
                          long firstVisibleMillis,
                          float adWidth,
                          float adHeight,
                          String message,
                          UrlBuilder urlBuilder,
                          ViewabilityListener logger,
                          long startMillis,
                          long minVisibleMillis,
                          long maxVisibleMillis,
                          long durationMillis) {

        super(context);
        this.message = message;
        this.startMillis = startMillis;
        this.minVisibleMillis = minVisibleMillis;
        this.maxVisibleMillis = maxVisibleMillis;
        this.durationMillis = durationMillis;
        this.eventIndex = eventIndex;
        this.response = response;
        this.impression = impression;
        this.firstVisibleMillis = firstVisibleMillis;
        this.adWidth = adWidth;
        this.adHeight = adHeight;
        this.urlBuilder = urlBuilder;
        this.logger = logger;
    }

    /**
     * Each call returns a new event from the captured values, so two calls give two equal but
     * separate records; counter must have been set through setCounter, or unboxing it throws
     * NullPointerException.
     */
    @Override
    public AdRequest2 createEvent() {
        AdRequest2 event = new AdRequest2();
        fillLocation(event);
        event.setAdWidth(adWidth);
        event.setAdHeight(adHeight);
        event.setFirstVisibleMillis(firstVisibleMillis);
        event.setCounter(counter);
        event.setEventIndex(eventIndex);
        event.setSendStatus(AdRequest2.SendStatus.NotSent);
        event.setRequestType(RequestType.MeasureRequest);
        event.setStartMillis(startMillis);
        event.setMinVisibleMillis(minVisibleMillis);
        event.setMaxVisibleMillis(maxVisibleMillis);
        event.setDurationMillis(durationMillis);
        // On a fresh event lastMessage is null, so any non-null message is kept; a null message
        // leaves the event's message null.
        event.setMessage(message);
        return event;
    }
}
