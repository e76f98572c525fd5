/*
 * Builds the event that reports an error message. createEvent copies the message and
 * firstVisibleMillis into a new AdRequest2 tagged ErrorRequest and adds location, the indexes and
 * NotSent status. Every timing field other than firstVisibleMillis stays at 0.
 */
package com.valsalor.dvsdk.termor.events;

import android.content.Context;

import com.valsalor.dvsdk.termor.report.UrlBuilder;
import com.valsalor.dvsdk.termor.report.ViewabilityListener;
import com.valsalor.dvsdk.termor.response.BootstrapResponse;
import com.valsalor.dvsdk.termor.response.ImpressionInfo;

public class ErrorRequest extends BaseRequest {

    private final long firstVisibleMillis;
    private final String errorMessage;

    public ErrorRequest(Context context, Integer eventIndex, BootstrapResponse response, ImpressionInfo impression, long firstVisibleMillis, String errorMessage, UrlBuilder urlBuilder, ViewabilityListener logger) {
        super(context);
        this.eventIndex = eventIndex;
        this.response = response;
        this.impression = impression;
        this.firstVisibleMillis = firstVisibleMillis;
        this.errorMessage = errorMessage;
        this.urlBuilder = urlBuilder;
        this.logger = logger;
    }


    @Override
    public AdRequest2 createEvent() {
        AdRequest2 event = new AdRequest2();
        fillLocation(event);
        event.setFirstVisibleMillis(firstVisibleMillis);
        // Stored as given, null included; unlike setMessage, there is no duplicate filtering.
        event.setErrorMessage(errorMessage);
        // counter must be set first, or unboxing it throws.
        event.setCounter(counter);
        event.setEventIndex(eventIndex);
        event.setSendStatus(AdRequest2.SendStatus.NotSent);
        event.setRequestType(RequestType.ErrorRequest);
        return event;

    }
}
