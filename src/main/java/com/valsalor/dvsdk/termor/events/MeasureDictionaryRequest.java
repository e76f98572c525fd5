/*
 * Holds a java.util.Dictionary alongside the usual builder values. In createEvent it produces a
 * new AdRequest2 with location, indexes, NotSent status and a request type.
 */
package com.valsalor.dvsdk.termor.events;

import android.content.Context;

import com.valsalor.dvsdk.termor.report.UrlBuilder;
import com.valsalor.dvsdk.termor.report.ViewabilityListener;
import com.valsalor.dvsdk.termor.response.BootstrapResponse;
import com.valsalor.dvsdk.termor.response.ImpressionInfo;

import java.util.Dictionary;

public class MeasureDictionaryRequest extends BaseRequest {

    private final Dictionary dictionary;

    /**
     * Arguments are stored as given, and a null dictionary is accepted.
     */
    public MeasureDictionaryRequest(Context context,
                                    Integer eventIndex,
                                    BootstrapResponse response,
                                    ImpressionInfo impression,
                                    Dictionary dictionary,
                                    UrlBuilder urlBuilder,
                                    ViewabilityListener logger) {

        super(context);
        this.dictionary = dictionary;
        this.eventIndex = eventIndex;
        this.response = response;
        this.impression = impression;
        this.urlBuilder = urlBuilder;
        this.logger = logger;
    }

    @Override
    public AdRequest2 createEvent() {
        AdRequest2 event = new AdRequest2();
        fillLocation(event);
        event.setCounter(counter);
        event.setEventIndex(eventIndex);
        event.setSendStatus(AdRequest2.SendStatus.NotSent);
        // Uses the same MeasureRequest type as the events MeasureRequest builds, so a consumer
        // cannot tell the two apart by requestType; no timing or size field is set, so those read
        // as 0.
        event.setRequestType(RequestType.MeasureRequest);

        if (dictionary != null) {

        }
        return event;
    }
}
