/*
 * Builds the event that reports video visibility buckets. The constructor captures the timings,
 * the bucket array and the bucket type. createEvent copies them into a new AdRequest2 tagged
 * BucketsVideoRequest, adds location and turns the bucket type into bucketIndex. All values pass
 * through unchanged except message and bucketType.
 */
package com.valsalor.dvsdk.termor.events;

import android.content.Context;

import com.valsalor.dvsdk.termor.managers.ViewTimer;
import com.valsalor.dvsdk.termor.report.UrlBuilder;
import com.valsalor.dvsdk.termor.report.ViewabilityListener;
import com.valsalor.dvsdk.termor.response.BootstrapResponse;
import com.valsalor.dvsdk.termor.response.ImpressionInfo;

public class BucketsVideoRequest extends BaseRequest {

    private final String message;
    private final long startMillis;
    private final long minVisibleMillis;
    private final long maxVisibleMillis;
    private final long durationMillis;
    private final long firstVisibleMillis;
    /**
     * Held by reference, so the event created later shares this array, and changes the caller
     * makes after construction reach the event.
     */
    private final long[] buckets;
    private final ViewTimer.BucketType bucketType;
    private final long dwellMillis;

    /**
     * Arguments do not follow field order: firstVisibleMillis, buckets and dwellMillis come before
     * message, and the four timing longs follow bucketType; with so many adjacent longs, a swapped
     * pair still compiles.
     */
    public BucketsVideoRequest(Context context,
                               Integer eventIndex,
                               BootstrapResponse response,
                               ImpressionInfo impression,
                               long firstVisibleMillis,
                               long[] buckets,
                               long dwellMillis,
                               String message,
                               ViewTimer.BucketType bucketType,
                               long startMillis,
                               long minVisibleMillis,
                               long maxVisibleMillis,
                               long durationMillis,
                               UrlBuilder urlBuilder,
                               ViewabilityListener logger) {

        super(context);
        this.bucketType = bucketType;
        this.response = response;
        this.impression = impression;
        this.firstVisibleMillis = firstVisibleMillis;
        this.buckets = buckets;
        this.dwellMillis = dwellMillis;
        this.logger = logger;
        this.urlBuilder = urlBuilder;
        this.eventIndex = eventIndex;
        this.message = message;
        this.startMillis = startMillis;
        this.minVisibleMillis = minVisibleMillis;
        this.maxVisibleMillis = maxVisibleMillis;
        this.durationMillis = durationMillis;
    }

    /**
     * Each call builds a new event from the same captured values; counter must have been set
     * first, since it is unboxed.
     */
    @Override
    public AdRequest2 createEvent() {
        AdRequest2 event = new AdRequest2();
        fillLocation(event);
        event.setFirstVisibleMillis(firstVisibleMillis);
        event.setBuckets(buckets);
        event.setDwellMillis(dwellMillis);
        event.setCounter(counter);
        event.setEventIndex(eventIndex);
        event.setSendStatus(AdRequest2.SendStatus.NotSent);
        event.setRequestType(RequestType.BucketsVideoRequest);
        // bucketType must be non-null; for example, ThirdQuartileVideoBuckets gives bucketIndex 3.
        event.setBucketType(bucketType);
        // A null message leaves the event's message null.
        event.setMessage(message);
        event.setStartMillis(startMillis);
        event.setMinVisibleMillis(minVisibleMillis);
        event.setMaxVisibleMillis(maxVisibleMillis);
        event.setDurationMillis(durationMillis);
        return event;
    }
}
