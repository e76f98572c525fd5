/*
 * Builds the event that carries a sync token. createEvent copies the token into a new AdRequest2
 * tagged SyncOperation, adds location, indexes and NotSent status, and leaves all timing and size
 * fields at 0.
 */
package com.valsalor.dvsdk.termor.events;

import android.content.Context;

import com.valsalor.dvsdk.termor.managers.TrackerCallback;
import com.valsalor.dvsdk.termor.report.UrlBuilder;
import com.valsalor.dvsdk.termor.report.ViewabilityListener;
import com.valsalor.dvsdk.termor.response.BootstrapResponse;
import com.valsalor.dvsdk.termor.response.ImpressionInfo;

public class SyncRequest extends BaseRequest {

    private final String syncToken;

    /**
     * The token is kept as given, null or empty included, and is copied into each event that
     * createEvent builds.
     */
    public SyncRequest(Context context,
                       Integer eventIndex,
                       BootstrapResponse response,
                       ImpressionInfo impression,
                       String syncToken,
                       UrlBuilder urlBuilder,
                       ViewabilityListener logger,
                       TrackerCallback trackerCallback) {

        super(context);
        this.eventIndex = eventIndex;
        this.response = response;
        this.impression = impression;
        this.syncToken = syncToken;
        this.urlBuilder = urlBuilder;
        this.logger = logger;
    }

    @Override
    public AdRequest2 createEvent() {
        AdRequest2 event = new AdRequest2();
        fillLocation(event);
        event.setSyncToken(syncToken);
        // counter must be set first, since it is unboxed to int.
        event.setCounter(counter);
        event.setEventIndex(eventIndex);
        event.setSendStatus(AdRequest2.SendStatus.NotSent);
        event.setRequestType(RequestType.SyncOperation);
        return event;
    }
}
