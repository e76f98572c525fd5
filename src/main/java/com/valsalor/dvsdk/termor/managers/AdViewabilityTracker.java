/*
 * Drives viewability tracking for one ad session. attachView marks the ad started, refreshes
 * location and reports the ad's size and timer values through the RequestHandler. It then starts a
 * periodic task chosen by the server's ClientMode. In PublisherMode the viewability task starts at
 * once and tag inspection follows from onProgress. In the other modes a tag-inspection task runs a
 * WebViewScriptInjector, which is given this object as its bridge; onBootstrapped (AgencyMode) or
 * onTagFound (AdvertiserMode) then starts the viewability task. Pause, mute and quartile calls
 * forward timer values and buckets keyed by trackingId, and stop cancels both tasks and clears the
 * page URL and extra params.
 */
package com.valsalor.dvsdk.termor.managers;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;

import com.valsalor.dvsdk.termor.report.AdState;
import com.valsalor.dvsdk.termor.report.ReportItem;
import com.valsalor.dvsdk.termor.report.ViewabilityListener;
import com.valsalor.dvsdk.termor.response.BootstrapResponse;
import com.valsalor.dvsdk.termor.response.ClientMode;
import com.valsalor.dvsdk.termor.response.ImpressionInfo;
import com.valsalor.dvsdk.termor.viewability.ViewabilityCallback;
import com.valsalor.dvsdk.termor.viewability.ViewabilityTracker;
import com.valsalor.dvsdk.termor.viewability.WebViewBridge;
import com.valsalor.dvsdk.termor.viewability.WebViewScriptInjector;

import java.lang.ref.WeakReference;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Every request sent through the RequestHandler carries trackingId, which ties size, pause, mute,
 * bucket, page-URL, extra-param and ad-unit data to this one ad.
 */
class AdViewabilityTracker implements WebViewBridge, ViewabilityCallback, AdSessionController, RequestListener {

    protected final String apiKey;
    /**
     * Held weakly so tracking does not keep the ad view or activity alive, so each get() may
     * return null once they are collected.
     */
    protected final WeakReference<View> adView;
    protected final WeakReference<Activity> activity;
    protected final com.valsalor.dvsdk.termor.report.ViewabilityListener logger;
    final int trackingId;
    final ScheduledExecutorService viewabilityExecutor;
    protected final int slotIndex;
    final RequestHandler eventReporter;
    /**
     * Non-null means the viewability task is scheduled. startViewabilityInspection uses this to
     * avoid a second schedule, and setViewabilityInspector uses it to decide whether to restart.
     */
    ScheduledFuture viewabilityTask;
    com.valsalor.dvsdk.termor.viewability.ViewabilityTracker viewabilityInspector;
    ViewTimer viewTimer;
    /**
     * Server config that supplies the mode, the periods of both tasks and the location refresh
     * interval.
     */
    protected final com.valsalor.dvsdk.termor.response.BootstrapResponse config;
    protected final Context context;
    protected WeakReference<WebView> webView;
    protected final LocationProvider locationProvider;
    /**
     * Starts stopped. attachView and resume set it to started, pause sets it to paused, and stop
     * resets it.
     */
    protected AdState adState = AdState.adStoppedDef;
    private final com.valsalor.dvsdk.termor.report.ReportItem reportItem;
    private final ScheduledExecutorService tagExecutor;
    private final String adKey;
    private final ExceptionHandler errorHandler;
    private final ScheduledExecutorService scheduler;
    private com.valsalor.dvsdk.termor.viewability.WebViewScriptInjector tagInspector;
    /**
     * Cancelled by stop, onCompleted and onAborted, but only stop also clears the handle.
     */
    private ScheduledFuture tagInspectionTask;

    AdViewabilityTracker(Context context, LocationProvider locationProvider, RequestHandler eventReporter, ViewabilityTracker viewabilityInspector, ViewTimer viewTimer,
                         String apiKey, BootstrapResponse serverResponse, ScheduledExecutorService viewabilityExecutor, ScheduledExecutorService tagExecutor,
                         ScheduledExecutorService scheduler, long timeoutMillis, WeakReference<View> adView, WeakReference<Activity> activity,
                         com.valsalor.dvsdk.termor.report.UrlBuilder urlBuilder, com.valsalor.dvsdk.termor.report.PercentBucketer percentBucketer, AdStateProvider stateProvider,
                         ViewabilityListener logger, ReportItem reportItem, ExceptionHandler errorHandler, int slotIndex, String adKey) {
        this.apiKey = apiKey;
        config = serverResponse;
        this.adView = adView;
        this.activity = activity;
        this.eventReporter = eventReporter;
        this.viewTimer = viewTimer;
        this.viewabilityInspector = viewabilityInspector;
        this.adKey = adKey;
        // Uses the hash of adKey when one is given, otherwise the hash of the ad view. With a null
        // adKey the view reference must therefore still be live when the tracker is built.
        trackingId = (this.adKey == null ? adView.get().hashCode() : this.adKey.hashCode());
        if (this.viewabilityInspector != null)
            this.viewabilityInspector.setCallback(this);
        this.slotIndex = slotIndex;
        this.viewabilityExecutor = viewabilityExecutor;
        this.tagExecutor = tagExecutor;
        this.reportItem = reportItem;
        this.logger = logger;
        this.errorHandler = errorHandler;
        this.scheduler = scheduler;
        this.context = context;
        this.locationProvider = locationProvider;
    }

    AdViewabilityTracker(Context context, LocationProvider locationProvider, RequestHandler eventReporter, String apiKey, BootstrapResponse serverResponse,
                         ScheduledExecutorService viewabilityExecutor, long timeoutMillis,
                         WeakReference<View> adView, WeakReference<Activity> activity, com.valsalor.dvsdk.termor.report.UrlBuilder urlBuilder,
                         com.valsalor.dvsdk.termor.report.PercentBucketer percentBucketer, AdStateProvider stateProvider, ViewabilityListener logger,
                         ReportItem reportItem, ExceptionHandler errorHandler, int slotIndex, String adKey) {
        // This form leaves the inspector and timer null, and runs tag inspection on the viewability
        // executor. A timer must be set through setTimer before attachView reads it.
        this(context, locationProvider, eventReporter, null, null, apiKey, serverResponse, viewabilityExecutor,
                viewabilityExecutor, viewabilityExecutor, timeoutMillis, adView, activity, urlBuilder, percentBucketer, stateProvider, logger, reportItem, errorHandler, slotIndex, adKey);
    }

    /**
     * Tag inspection runs on tagExecutor at once and then every getTagInspectionPeriod milliseconds. The
     * future is kept so completion or abort can cancel it.
     */
    private void startTagInspection() {
        logger.onLog("startTagInspection ", com.valsalor.dvsdk.termor.response.LogLevel.VERBOSE);
        // A new injector is built on each start, and onResponse passes impressions to whichever
        // one is current.
        tagInspector = new WebViewScriptInjector(config, webView, this, logger, errorHandler);
        // Example: with a period of 500, the injector runs at 0, 500 and 1000 ms and so on until
        // its future is cancelled.
        tagInspectionTask = tagExecutor.scheduleAtFixedRate(tagInspector, 0, config.getTagInspectionPeriod(), TimeUnit.MILLISECONDS);
    }

    /**
     * Cancels both tasks with interruption and nulls their handles so a later attachView can
     * schedule fresh ones. It then passes nulls to setPageUrl and setAdditionalParams in place of
     * what onBootstrapped and onTagFound recorded.
     */
    private void stopInspections() {
        if (viewabilityTask != null) {
            viewabilityTask.cancel(true);
            viewabilityTask = null;
        }

        if (tagInspectionTask != null) {
            tagInspectionTask.cancel(true);
            tagInspectionTask = null;
        }

        eventReporter.setPageUrl(null, null);
        eventReporter.setAdditionalParams(null, null);
    }

    @Override
    public void stop() {
        adState = AdState.adStoppedDef;
        stopInspections();
    }

    @Override
    public void attachView(View webView, String vastValue) {
        // Pixel sizes are divided by density. Example: a view 640 pixels wide at density 2.0 is
        // reported as 320.
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        adState = AdState.adStartedDef;
        // Only a real WebView is kept for tag inspection. Any other view leaves webView null,
        // which also keeps onProgress from starting tag inspection.
        this.webView = webView instanceof WebView ? new WeakReference<>((WebView) webView) : null;
        // The refresh interval comes from the server config, and LocationProvider raises values
        // under 5 minutes to 5.
        locationProvider.updateLocation(context, config.getLocationRefreshMinutes());

        // sizes are reported in density-independent pixels
        if (adView != null && adView.get() != null)
            eventReporter.startMeasuredRequest(trackingId, adView.get().getWidth() / displayMetrics.density, adView.get().getHeight() / displayMetrics.density,
                    vastValue, viewTimer.getPosition(), viewTimer.getStartTime(), viewTimer.getDuration(), viewTimer.getTimestamp());
        else if (webView != null)
            eventReporter.startMeasuredRequest(trackingId, webView.getWidth() / displayMetrics.density, webView.getHeight() / displayMetrics.density,
                    vastValue, viewTimer.getPosition(), viewTimer.getStartTime(), viewTimer.getDuration(), viewTimer.getTimestamp());

        // PublisherMode measures first; the other modes wait for the page (see the class comment).
        if (config.getMode() == ClientMode.PublisherMode)
            startViewabilityInspection();
        else
            startTagInspection();
    }


    @Override
    public void onResponse(ImpressionInfo response) {
        eventReporter.setAdUnit(trackingId, response);
        // tagInspector exists only once tag inspection has started. The ad unit is recorded for the
        // tracking id either way.
        if (tagInspector != null)
        {
            tagInspector.setImpression(response);
        }
    }

    /**
     * An inspector handed over while viewability inspection runs (adResumed) takes over the
     * running inspection.
     */
    @Override
    public void setViewabilityInspector(ViewabilityTracker viewabilityInspector) {
        this.viewabilityInspector = viewabilityInspector;

        if (this.viewabilityInspector != null)
            this.viewabilityInspector.setCallback(this);

        // The scheduled runnable is the old inspector object, so the task is cancelled and
        // rescheduled to run the new one. With no task running, the new inspector waits for the
        // next startViewabilityInspection.
        if (viewabilityTask != null) {
            viewabilityTask.cancel(true);
            viewabilityTask = null;
            startViewabilityInspection();
        }
    }

    @Override
    public void setTimer(ViewTimer timer) {
        this.viewTimer = timer;
    }

    @Override
    public void setUrl(String url) {
    }

    @Override
    public void onAborted(WeakReference<WebView> webViewRef) {
        // Only cancels, leaving the handle set, so a later stop cancels it again, which has no
        // further effect on a cancelled future.
        if (tagInspectionTask != null){
            tagInspectionTask.cancel(true);
        }
    }

    @Override
    public void onBootstrapped(WeakReference<WebView> webViewRef, String pageUrl) {
        // strip quotes from the reported page URL
        pageUrl = pageUrl.replace("'", "");
        // Example: a page URL given as "abc" with its double quotes is stored as abc.
        pageUrl = pageUrl.replace("\"", "");
        eventReporter.setPageUrl(trackingId, pageUrl);


        // AgencyMode starts measuring once the page has bootstrapped. PublisherMode already
        // started in attachView, and AdvertiserMode waits for onTagFound.
        if (config.getMode() == ClientMode.AgencyMode)
            startViewabilityInspection();
    }

    @Override
    public ViewTimer getTimer() {
        return viewTimer;
    }

    @Override
    public void mute(String vastValue) {
        // adMute; before adStarted there is no timer and no event.
        if (viewTimer != null)
            eventReporter.startMuteRequest(trackingId, vastValue, viewTimer.getPosition(), viewTimer.getStartTime(), viewTimer.getDuration(), viewTimer.getTimestamp());
    }

    @Override
    public void resume() {
        // Only the state changes here; unlike pause, no request is sent.
        adState = AdState.adStartedDef;
    }

    @Override
    public void pause(String vastValue) {
        adState = AdState.adPausedDef;
        // Requires a timer, from the constructor or setTimer, because its values are read
        // directly.
        eventReporter.startPauseRequest(trackingId, vastValue, viewTimer.getPosition(), viewTimer.getStartTime(), viewTimer.getDuration(), viewTimer.getTimestamp());
    }

    @Override
    public void linearChange() {
    }

    @Override
    public void firstQuartile(String vastValue) {
        quartile(ViewabilityTracker.Quartile.FirstQuartile, ViewTimer.BucketType.FirstQuartileVideoBuckets, vastValue);
    }

    /**
     * A quartile call: the inspector moves past that quartile, and the timer sends its buckets.
     */
    private void quartile(ViewabilityTracker.Quartile quartile, ViewTimer.BucketType bucketType, String vastValue) {
        // Both the inspector and the timer must be set before any quartile call. First, mid, third
        // and complete map to FirstQuartile through ForthQuartile, each with its own bucket type.
        viewabilityInspector.advanceQuartile(quartile);
        viewTimer.recordBuckets(trackingId, bucketType, vastValue);
    }

    @Override
    public void impression() {
    }

    @Override
    public void volumeChange() {
    }

    @Override
    public void durationChange() {
    }

    @Override
    public void onCompleted(WeakReference<WebView> webViewRef) {
        if (tagInspectionTask != null){
            tagInspectionTask.cancel(true);
        }
    }

    @Override
    public void midpoint(String vastValue) {
        quartile(ViewabilityTracker.Quartile.SecondQuartile, ViewTimer.BucketType.MidQuartileVideoBuckets, vastValue);
    }

    @Override
    public void thirdQuartile(String vastValue) {
        quartile(ViewabilityTracker.Quartile.ThirdQuartile, ViewTimer.BucketType.ThirdQuartileVideoBuckets, vastValue);
    }

    @Override
    public void complete(String vastValue) {
        quartile(ViewabilityTracker.Quartile.ForthQuartile, ViewTimer.BucketType.CompleteVideoBuckets, vastValue);
    }

    @Override
    public void onTagFound(WeakReference<WebView> webViewRef, String domain) {
        // The found domain is stored as additional params for this id in every mode. Only
        // AdvertiserMode also sends a visit, passing this object, and starts measuring.
        eventReporter.setAdditionalParams(trackingId, domain);

        if (config.getMode() == ClientMode.AdvertiserMode) {
            eventReporter.startVisitRequest(apiKey, webView, trackingId, activity, this, slotIndex, domain);
            startViewabilityInspection();
        }
    }

    @Override
    public void onProgress(WeakReference<View> view) {

        // Starts tag inspection in PublisherMode only, once, and only when attachView kept a
        // WebView. A non-null tagInspector marks it as already started.
        if (config.getMode() == ClientMode.PublisherMode && webView != null && tagInspector == null)
            startTagInspection();
    }

    void startViewabilityInspection() {
        logger.onLog("startViewabilityInspection ", com.valsalor.dvsdk.termor.response.LogLevel.VERBOSE);
        // The null check keeps a single periodic task. This is a no-op until an inspector has been
        // supplied. The period is getViewabilityPeriod milliseconds.
        if (viewabilityTask == null && viewabilityInspector != null)
            viewabilityTask = viewabilityExecutor.scheduleAtFixedRate(viewabilityInspector, 0, config.getViewabilityPeriod(), TimeUnit.MILLISECONDS);
    }

}
