/*
 * Turns ad-session calls into request events and hands them to a shared TrackerCallback queue.
 * Every event-building method except startBootstrapRequest is a no-op until a BootstrapResponse is
 * set, either through the constructor or through setConfig. Each built event takes the next value
 * of requestCounter as its own sequence and gets the caller's counter through setCounter. The ad
 * unit, page URL, extra parameters and the elapsed time measured at the last visit request are
 * kept here and copied into later events. Events built before any visit request therefore carry an
 * elapsed time of 0.
 */
package com.valsalor.dvsdk.termor.managers;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

import com.valsalor.dvsdk.termor.events.BeaconEvent;
import com.valsalor.dvsdk.termor.events.ErrorRequest;
import com.valsalor.dvsdk.termor.events.SyncRequest;
import com.valsalor.dvsdk.termor.events.MeasureRequest;
import com.valsalor.dvsdk.termor.events.MuteRequest;
import com.valsalor.dvsdk.termor.events.PauseRequest;
import com.valsalor.dvsdk.termor.events.BucketsVideoRequest;
import com.valsalor.dvsdk.termor.events.MeasureDictionaryRequest;
import com.valsalor.dvsdk.termor.events.ViewedQuartileRequest;
import com.valsalor.dvsdk.termor.events.ViewedRequest;
import com.valsalor.dvsdk.termor.events.VisitRequest;
import com.valsalor.dvsdk.termor.report.UrlBuilder;
import com.valsalor.dvsdk.termor.report.ViewabilityListener;
import com.valsalor.dvsdk.termor.response.BootstrapResponse;
import com.valsalor.dvsdk.termor.response.ImpressionInfo;
import com.valsalor.dvsdk.termor.response.LogLevel;
import com.valsalor.dvsdk.termor.viewability.ViewabilityTracker;

import java.lang.ref.WeakReference;
import java.util.Dictionary;

public class RequestHandlerImpl implements RequestHandler {

    private final ViewabilityListener logger;
    /**
     * Queue shared by every event built here; SyncRequest events also receive it in their
     * constructor.
     */
    private TrackerCallback requestQueue;
    private UrlBuilder urlBuilder;
    /**
     * Sequence source for every event type, starting at 1 and advanced once per event actually
     * built; calls skipped for a missing config or a dropped bucket type don't advance it.
     */
    private Integer requestCounter;
    private ImpressionInfo adUnit;
    /**
     * Zero until startVisitRequest runs; afterwards it holds the time from construction to the
     * latest visit request. Measured, viewed, quartile, bucket and error events receive it.
     */
    private long elapsedMillis;
    /**
     * Construction-time clock in milliseconds. Several methods take a parameter of the same name
     * that shadows this field, so inside them this.startTime is the handler's and plain startTime
     * is the caller's.
     */
    private final long startTime;
    private String pageUrl;
    private final Context context;
    private BootstrapResponse config;

    /**
     * The config may be null here; the event methods then stay silent until setConfig supplies
     * one.
     */
    RequestHandlerImpl(Context context,
                       BootstrapResponse config,
                       long startTime,
                       UrlBuilder urlBuilder,
                       ViewabilityListener logger,
                       TrackerCallback requestQueue) {

        this.context = context;
        this.config = config;
        this.urlBuilder = urlBuilder;
        this.startTime = startTime;
        this.logger = logger;
        this.requestQueue = requestQueue;
        this.requestCounter = 1;
    }


    /**
     * Builds a SyncRequest carrying the current ad unit and page URL for the given counter. It is
     * called only from setAdUnit and setPageUrl once both values are present; without a config
     * nothing is queued.
     */
    private void dispatch(Integer counter) {
        if (this.config != null) {
            SyncRequest event = new SyncRequest(this.context, this.requestCounter++, this.config, adUnit, pageUrl, urlBuilder, logger, requestQueue);
            event.setCounter(counter);
            requestQueue.addRequest(event);
        }
    }

    @Override
    public void setConfig(BootstrapResponse config) {
        this.config = config;
        // The URL builder is handed the same configuration through setSession, keeping it in step
        // with the events built here.
        this.urlBuilder.setSession(config);
    }

    @Override
    public void startMeasuredRequest(Integer counter,
                                     float adWidth,
                                     float adHeight,
                                     String vastValue,
                                     long position,
                                     long startTime,
                                     long duration,
                                     long timestamp) {
        if (this.config != null) {
            logger.onLog("STARTED MEASURED REQUEST ", LogLevel.INFO);
            // Uses elapsedMillis from the last visit request, or 0 if none has run yet; the ad
            // size and timing values come straight from the caller.
            MeasureRequest event = new MeasureRequest(this.context, this.requestCounter++, this.config, adUnit, elapsedMillis, adWidth, adHeight, vastValue, this.urlBuilder, this.logger, position, startTime, duration, timestamp);
            event.setCounter(counter);
            requestQueue.addRequest(event);
        }
    }


    @Override
    public void startViewedRequest(Integer counter, long position, long startTime, long duration, long timestamp, boolean viewable) {
        if (this.config != null) {

            logger.onLog("STARTED VIEWED REQUEST ", LogLevel.INFO);

            // Gets both the handler's construction time and the caller's startTime; the quartile
            // variant below does the same and adds the quartile.
            ViewedRequest event = new ViewedRequest(this.context, this.requestCounter++, this.config, this.adUnit, this.startTime,
                this.elapsedMillis,
                this.urlBuilder,
                this.logger,
                position,
                startTime,
                duration,
                timestamp,
                viewable);
            event.setCounter(counter);
            requestQueue.addRequest(event);
        }
    }


    @Override
    public void startViewedQuartileRequest(Integer counter, long position, long startTime, long duration, long timestamp, boolean viewable, ViewabilityTracker.Quartile quartile) {
        if (this.config != null) {

            logger.onLog("STARTED VIEWED QUARTILE REQUEST ", LogLevel.INFO);

            ViewedQuartileRequest event = new ViewedQuartileRequest(this.context, this.requestCounter++, this.config, this.adUnit, this.startTime,
                    this.elapsedMillis,
                    this.urlBuilder,
                    this.logger,
                    position,
                    startTime,
                    duration,
                    timestamp,
                    viewable,
                    quartile);
            event.setCounter(counter);
            requestQueue.addRequest(event);
        }
    }





    @Override
    public void setAdUnit(Integer counter, ImpressionInfo adUnit) {
        // Ignores null and an ad unit equal to the stored one, so repeating the same ad unit
        // neither notifies the queue nor sends another sync.
        if (adUnit != null && !adUnit.equals(this.adUnit)) {
            this.adUnit = adUnit;
            // The queue learns the impression id for this counter before any sync is built.
            requestQueue.onVisitReceived(counter, adUnit.getImpressionId());
            // A sync needs both values. Example: setPageUrl then setAdUnit sends the sync from
            // here, while setAdUnit then setPageUrl sends it from setPageUrl.
            if (pageUrl != null && !pageUrl.isEmpty()) {
                dispatch(counter);
            }
        }
    }

    @Override
    public void setPageUrl(Integer counter, String pageUrl) {
        if (pageUrl != null) {
            // Compared without case, so a URL differing from the stored one only in letter case is
            // ignored and sends nothing; null is ignored as well.
            if (!pageUrl.equalsIgnoreCase(this.pageUrl)) {
                this.pageUrl = pageUrl;
                // Needs an ad unit with a non-empty impression id; any later change of URL sends
                // another sync.
                if (adUnit != null && !adUnit.getImpressionId().isEmpty()) {
                    dispatch(counter);
                }
            }
        }
    }


    @Override
    public void startMuteRequest(Integer counter, String vastValue, long position, long startTime, long duration, long timestamp) {
        if (this.config != null) {
            logger.onLog("MUTE REQUEST ", LogLevel.INFO);
            // Mute and pause events carry the caller's timing values but not elapsedMillis.
            MuteRequest event = new MuteRequest(this.context, this.requestCounter++, this.config, this.adUnit, vastValue, position, startTime, duration, timestamp, this.urlBuilder, this.logger);
            event.setCounter(counter);
            requestQueue.addRequest(event);
        }
    }

    @Override
    public void startVideoRequest(Integer counter, Dictionary params) {
        if (this.config != null) {
            logger.onLog("STARTED VIDEO REQUEST ", LogLevel.INFO);
            // This event gets no elapsed time or timing values, only the caller's params
            // dictionary besides the shared state.
            MeasureDictionaryRequest event = new MeasureDictionaryRequest(this.context, this.requestCounter++, this.config, this.adUnit, params, this.urlBuilder, this.logger);
            event.setCounter(counter);
            requestQueue.addRequest(event);
        }
    }

    @Override
    public void startVideoBucketsRequest(Integer counter, long[] buckets, long playerTime, String vastValue, ViewTimer.BucketType bucketType, long position, long startTime, long duration, long timestamp) {
        if (this.config != null) {
            // The log line is written for every bucket type, including those the check below
            // drops.
            logger.onLog("STARTED VIDEO BUCKETS REQUEST " + bucketType, LogLevel.INFO);
            // only quartile bucket types are sent
            if (bucketType == ViewTimer.BucketType.FirstQuartileVideoBuckets
                || bucketType == ViewTimer.BucketType.MidQuartileVideoBuckets
                || bucketType == ViewTimer.BucketType.ThirdQuartileVideoBuckets
                || bucketType == ViewTimer.BucketType.CompleteVideoBuckets) {
                // Display, volume-change and duration-change buckets fall through without an
                // event, so they use no sequence number.
                BucketsVideoRequest event = new BucketsVideoRequest(this.context, this.requestCounter++, this.config, this.adUnit, this.elapsedMillis, buckets, playerTime, vastValue, bucketType, position, startTime, duration, timestamp, this.urlBuilder, this.logger);
                event.setCounter(counter);
                requestQueue.addRequest(event);
            }
        }
    }

    @Override
    public void startErrorRequest(String errorTrace) {
        if (this.config != null) {
            logger.onLog("STARTED ERROR REQUEST", LogLevel.INFO);

            // The trace string is used as passed; ErrorReporter passes URL-safe Base64 of the
            // compressed stack trace.
            ErrorRequest event = new ErrorRequest(this.context, this.requestCounter++, this.config, this.adUnit, this.elapsedMillis, errorTrace, this.urlBuilder, this.logger);
            // Unlike the other events, this one belongs to no session: its counter, the view id, is 0.
            event.setCounter(0);
            requestQueue.addRequest(event);
        }
    }

    @Override
    public void startBootstrapRequest(String apiKey, StatusListener listener) {
        // Has no config check, so it can run before any configuration exists. It goes through
        // enqueueBeacon instead of addRequest and gets no caller counter.
        logger.onLog("STARTED BOOTSTRAP REQUEST", LogLevel.INFO);
        BeaconEvent listenerRequest = new BeaconEvent(this.context, requestCounter++, apiKey, this.logger, listener, this.urlBuilder);
        requestQueue.enqueueBeacon(listenerRequest);
    }

    @Override
    public void startVisitRequest(String apiKey, WeakReference<WebView> webViewWeakReference, Integer counter, WeakReference<Activity> activityWeakReference, RequestListener listener, int sequence, String additionalParams) {
        if (this.config != null) {
            logger.onLog("STARTED VISIT REQUEST ", LogLevel.INFO);
            // time passed since this handler was created
            elapsedMillis = Math.abs(System.currentTimeMillis() - startTime);
            // Any non-null value, even an empty one, replaces the stored parameters; null keeps
            // the last stored value, which the event then receives.
            if (additionalParams != null) {
                this.additionalParams = additionalParams;
            }
            VisitRequest event = new VisitRequest(this.context, this.requestCounter++, this.config, apiKey, webViewWeakReference, activityWeakReference, this.urlBuilder, sequence, this.additionalParams);
            event.setCounter(counter);
            // The listener is handed to the shared queue before the visit event is added to it.
            requestQueue.setRequestListener(listener);
            requestQueue.addRequest(event);
        }
    }

    /**
     * Written by both startVisitRequest and setAdditionalParams; read only when a visit event is
     * built.
     */
    private String additionalParams;

    @Override
    public void setAdditionalParams(Integer counter, String additionalParams) {
        // Stricter than startVisitRequest: null and empty strings are both ignored, so this method
        // can never clear the stored value.
        if (additionalParams != null) {
            if (!additionalParams.isEmpty()) {
                this.additionalParams = additionalParams;
            }
        }
    }

    @Override
    public void startPauseRequest(Integer counter, String vastValue, long position, long startTime, long duration, long timestamp) {
        if (this.config != null) {
            logger.onLog("PAUSE REQUEST ", LogLevel.INFO);
            PauseRequest event = new PauseRequest(this.context, this.requestCounter++, this.config, this.adUnit, vastValue, position, startTime, duration, timestamp, this.urlBuilder, this.logger);
            event.setCounter(counter);
            requestQueue.addRequest(event);
        }
    }

}
