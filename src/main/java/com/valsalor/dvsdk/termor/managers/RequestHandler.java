/*
 * Contract between ad sessions and the request pipeline. Each start method turns one session event
 * into a queued request. The event is identified by the caller's counter and usually carries the
 * player's position, start time, duration and timestamp. The set methods store values that later
 * requests reuse: configuration, ad unit, page URL and extra parameters. In RequestHandlerImpl,
 * every start method except startBootstrapRequest does nothing until the constructor or setConfig
 * supplies a configuration.
 */
package com.valsalor.dvsdk.termor.managers;

import android.app.Activity;
import android.webkit.WebView;

import com.valsalor.dvsdk.termor.response.BootstrapResponse;
import com.valsalor.dvsdk.termor.response.ImpressionInfo;
import com.valsalor.dvsdk.termor.viewability.ViewabilityTracker;

import java.lang.ref.WeakReference;
import java.util.Dictionary;

public interface RequestHandler {
    public void setConfig(BootstrapResponse config);

    public void startMeasuredRequest(Integer counter,
                                     float adWidth,
                                     float adHeight,
                                     String vastValue,
                                     long position,
                                     long startTime,
                                     long duration,
                                     long timestamp);


    public void startViewedRequest(Integer counter,
                                   long position,
                                   long startTime,
                                   long duration,
                                   long timestamp,
                                   boolean viewable);

    public void startViewedQuartileRequest(Integer counter,
                                           long position,
                                           long startTime,
                                           long duration,
                                           long timestamp,
                                           boolean viewable,
                                           ViewabilityTracker.Quartile quartile);

    /**
     * In RequestHandlerImpl, an ad unit together with a page URL triggers a sync request, sent by
     * whichever of setAdUnit and setPageUrl completes the pair.
     */
    public void setAdUnit(Integer counter,
                          ImpressionInfo adUnit);

    public void setPageUrl(Integer counter,
                           String pageUrl);

    public void startMuteRequest(Integer counter,
                                 String vastValue,
                                 long position,
                                 long startTime,
                                 long duration,
                                 long timestamp);

    public void startVideoRequest(Integer counter,
                                  Dictionary params);

    /**
     * RequestHandlerImpl builds a request only for the FirstQuartile, MidQuartile, ThirdQuartile
     * and Complete bucket types; other types are dropped.
     */
    public void startVideoBucketsRequest(Integer counter,
                                         long[] buckets,
                                         long playerTime,
                                         String vastValue,
                                         ViewTimer.BucketType bucketType,
                                         long position,
                                         long startTime,
                                         long duration,
                                         long timestamp);

    /**
     * Takes no counter: the implementation files every error under counter 0.
     */
    void startErrorRequest(String message);

    /**
     * The result is reported to the listener through onConfig or onMessage.
     */
    void startBootstrapRequest(String apiKey, StatusListener listener);

    /**
     * A null additionalParams reuses the value stored earlier by this method or by
     * setAdditionalParams.
     */
    void startVisitRequest(String apiKey, WeakReference<WebView> webViewWeakReference, Integer counter, WeakReference<Activity> activityWeakReference, RequestListener listener, int sequence, String additionalParams);

    public void setAdditionalParams(Integer counter,
                                    String additionalParams);

    public void startPauseRequest(Integer counter,
                                  String vastValue,
                                  long position,
                                  long startTime,
                                  long duration,
                                  long timestamp);
}
