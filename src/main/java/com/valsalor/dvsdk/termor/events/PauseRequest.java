/*
 * Builds the event that reports a pause, with the same shape as MuteRequest. createEvent copies
 * the message and the four timing values into a new AdRequest2 tagged PauseRequest, and adds
 * location, indexes and NotSent status.
 */
package com.valsalor.dvsdk.termor.events;

import android.content.Context;

import com.valsalor.dvsdk.termor.report.UrlBuilder;
import com.valsalor.dvsdk.termor.report.ViewabilityListener;
import com.valsalor.dvsdk.termor.response.BootstrapResponse;
import com.valsalor.dvsdk.termor.response.ImpressionInfo;

public class PauseRequest extends BaseRequest
{
    private final String message;
    private final long startMillis;
    private final long minVisibleMillis;
    private final long maxVisibleMillis;
    private final long durationMillis;

    /**
     * Arguments follow the order of MuteRequest, not MeasureRequest: message, then startMillis,
     * minVisibleMillis, maxVisibleMillis and durationMillis, then urlBuilder and logger; adjacent
     * longs swapped by mistake still compile.
     */
    public PauseRequest(Context context, Integer eventIndex, BootstrapResponse response, ImpressionInfo impression, String message, long startMillis, long minVisibleMillis, long maxVisibleMillis, long durationMillis, UrlBuilder urlBuilder, ViewabilityListener logger)
    {
        super(context);
        this.response = response;
        this.impression = impression;
        this.logger = logger;
        this.urlBuilder = urlBuilder;
        this.eventIndex = eventIndex;
        this.message = message;
        this.startMillis = startMillis;
        this.minVisibleMillis = minVisibleMillis;
        this.maxVisibleMillis = maxVisibleMillis;
        this.durationMillis = durationMillis;
    }

    @Override
    public AdRequest2 createEvent()
    {
        AdRequest2 event = new AdRequest2();
        fillLocation(event);
        event.setEventIndex(eventIndex);
        // counter must be set before this call, as it is unboxed to int.
        event.setCounter(counter);
        event.setSendStatus(AdRequest2.SendStatus.NotSent);
        event.setRequestType(RequestType.PauseRequest);
        // A null message leaves the event's message null.
        event.setMessage(message);
        event.setStartMillis(startMillis);
        event.setMinVisibleMillis(minVisibleMillis);
        event.setMaxVisibleMillis(maxVisibleMillis);
        event.setDurationMillis(durationMillis);
        return event;
    }
}
