package com.valsalor.dvsdk.termor.managers;

import android.app.Activity;

import com.valsalor.dvsdk.termor.report.PercentBucketer;
import com.valsalor.dvsdk.termor.report.ViewabilityListener;
import com.valsalor.dvsdk.termor.response.BootstrapResponse;

import java.lang.ref.WeakReference;

/**
 * The timer of one ad start. Each update adds the time since the previous one to the bucket of its
 * percent (PercentBucketer: 0 to 12); it counts unless it lands in the last bucket, which takes the
 * percents no range holds. getStartTime is when tracking began, getTimestamp the last update,
 * getPosition the time between them and getDuration the counted time at 50% or more.
 */
class AdTrackingContext implements ViewTimer {

    private final RequestHandler requestHandler;
    private final PercentBucketer percentBucketer;
    private final ViewabilityListener logger;
    private final long[] buckets = new long[13];
    private final long startTime;
    private long timestamp;
    private long duration;

    AdTrackingContext(WeakReference<Activity> activityRef, BootstrapResponse config, RequestHandler requestHandler,
                      PercentBucketer percentBucketer, ViewabilityListener logger) {
        this.requestHandler = requestHandler;
        this.percentBucketer = percentBucketer;
        this.logger = logger;
        startTime = System.currentTimeMillis();
        timestamp = startTime;
    }

    @Override
    public long getStartTime() {
        return startTime;
    }

    @Override
    public synchronized long getPosition() {
        return timestamp - startTime;
    }

    @Override
    public synchronized long getTimestamp() {
        return timestamp;
    }

    @Override
    public synchronized long getDuration() {
        return duration;
    }

    @Override
    public synchronized boolean shouldRecordBuckets(float percent, boolean useVolume, int adViewId) {
        long now = System.currentTimeMillis();
        int bucket = percentBucketer.bucketOf(percent);
        boolean counts = bucket != buckets.length - 1;
        buckets[bucket] += now - timestamp;
        if (counts && percent >= 50) {
            duration += now - timestamp;
        }
        timestamp = now;
        logger.onBucketsChanged(buckets.clone(), adViewId);
        return counts;
    }

    @Override
    public synchronized void recordBuckets(int counter, BucketType bucketType, String vastValue) {
        requestHandler.startVideoBucketsRequest(counter, buckets.clone(), getPosition(), vastValue, bucketType,
                getPosition(), getStartTime(), getDuration(), getTimestamp());
    }
}
