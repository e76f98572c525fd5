package com.valsalor.dvsdk.termor.managers;

import android.app.Activity;
import android.webkit.WebView;

import com.valsalor.dvsdk.termor.response.BootstrapResponse;
import com.valsalor.dvsdk.termor.response.ImpressionInfo;
import com.valsalor.dvsdk.termor.viewability.ViewabilityTracker;

import java.lang.ref.WeakReference;
import java.util.Dictionary;

/**
 * Creates measurement events and hands them to a request queue. The counter argument tags an event
 * with the ad session it belongs to.
 */
public interface RequestHandler {
    public void setConfig(BootstrapResponse config);

    public void startMeasuredRequest(Integer requestCounter,
                                     float minPercentInViewLeft,
                                     float minPercentInViewTop,
                                     String inViewVideoPlayerIntersectionAreaPercent,
                                     long measuredTotalPixels,
                                     long measuredTimeMilliseconds,
                                     long maxConsecutivePixelMilliseconds,
                                     long PercentTotalPixelsMin);


    public void startViewedRequest(Integer requestCounter,
                                   long firstInViewTimestampMilliseconds,
                                   long PercentInViewMax,
                                   long PercentInViewTotalMax,
                                   long minimumPixelsAmount,
                                   boolean success);

    public void startViewedQuartileRequest(Integer requestCounter,
                                           long firstInViewTimestampMilliseconds,
                                           long PercentInViewMax,
                                           long PercentInViewTotalMax,
                                           long minimumPixelsAmount,
                                           boolean success,
                                           ViewabilityTracker.Quartile quartile);

    /**
     * Together with setPageUrl, this triggers a single init event once both an ad unit and a page
     * URL are known.
     */
    public void setAdUnit(Integer counter,
                          ImpressionInfo adUnit);

    /**
     * The second argument is the page URL, despite its name.
     */
    public void setPageUrl(Integer counter,
                           String adUnit);

    public void startMuteRequest(Integer counter,
                                 String adSessionId,
                                 long position,
                                 long duration,
                                 long timestamp,
                                 long startTime);

    public void startVideoRequest(Integer counter,
                                  Dictionary params);

    /**
     * The implementation only sends the four quartile bucket types and drops the others.
     */
    public void startVideoBucketsRequest(Integer counter,
                                         long[] buckets,
                                         long playerTime,
                                         String adSessionId,
                                         ViewTimer.BucketType bucketType,
                                         long position,
                                         long duration,
                                         long timestamp,
                                         long startTime);

    void startErrorRequest(String message);

    /**
     * The implementation runs this even before a configuration exists.
     */
    void startBootstrapRequest(String url, StatusListener listener);

    /**
     * This is the only call that sets the elapsed time reported by later events, and it also
     * stores additional params.
     */
    void startVisitRequest(String url, WeakReference<WebView> webViewWeakReference, Integer adSessionId, WeakReference<Activity> activityWeakReference, RequestListener listener, int sequence, String adUnitId);

    public void setAdditionalParams(Integer counter,
                                    String adUnitId);

    public void startPauseRequest(Integer counter,
                                  String adSessionId,
                                  long position,
                                  long duration,
                                  long timestamp,
                                  long startTime);
}
