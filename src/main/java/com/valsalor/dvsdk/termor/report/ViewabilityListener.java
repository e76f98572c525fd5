/*
 * Callbacks for per-ad-view viewability updates and levelled log messages; LocalBroadcastSender
 * rebroadcasts each one.
 */
package com.valsalor.dvsdk.termor.report;

import com.valsalor.dvsdk.termor.response.LogLevel;

public interface ViewabilityListener {
    void onPercentChanged(float pct,int adview);
    void onStateChanged(long accumulatedTime,int adview);
    void onLog(String msg, LogLevel level);
    void onBucketsChanged(long[] buckets,int adviewid);
}
