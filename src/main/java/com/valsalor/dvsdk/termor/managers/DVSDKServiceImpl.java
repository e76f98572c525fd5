/*
 * Tracks the viewability and playback events of video ads through one shared instance that the
 * host app calls for each ad stage. init must run first with an Activity context: it builds the
 * request pipeline and starts a bootstrap request, or waits for connectivity to start it. The
 * result comes back through onConfig, or through onMessage on failure, and ends in
 * onBootstrapSuccess. Each ad is keyed by its tag id: adStates holds its lifecycle ordinal, and
 * videoSessions maps the tag's hashCode to an AdSessionController. Ad calls are expected in the
 * order adLoaded, adStarted, playback events, then adStopped or adVideoComplete; calls that fail a
 * state check are only logged.
 */
package com.valsalor.dvsdk.termor.managers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import com.valsalor.dvsdk.termor.AdCallback;
import com.valsalor.dvsdk.termor.AdStateListener;
import com.valsalor.dvsdk.termor.InvalidContextException;
import com.valsalor.dvsdk.termor.LogMode;
import com.valsalor.dvsdk.termor.report.AdInfoProvider;
import com.valsalor.dvsdk.termor.report.AdState;
import com.valsalor.dvsdk.termor.report.DefaultUrlBuilder;
import com.valsalor.dvsdk.termor.report.DeviceAdInfoProvider;
import com.valsalor.dvsdk.termor.report.LocalBroadcastSender;
import com.valsalor.dvsdk.termor.report.NetworkUtils;
import com.valsalor.dvsdk.termor.report.PayloadCompressor;
import com.valsalor.dvsdk.termor.report.PercentBucketer;
import com.valsalor.dvsdk.termor.report.PercentBucketerImpl;
import com.valsalor.dvsdk.termor.report.ReportItem;
import com.valsalor.dvsdk.termor.report.ReportItemImpl;
import com.valsalor.dvsdk.termor.report.UrlBuilder;
import com.valsalor.dvsdk.termor.report.ViewabilityListener;
import com.valsalor.dvsdk.termor.report.VastParser;
import com.valsalor.dvsdk.termor.response.BootstrapResponse;
import com.valsalor.dvsdk.termor.response.ClientMode;
import com.valsalor.dvsdk.termor.response.LogLevel;
import com.valsalor.dvsdk.termor.response.WeakViewRef;
import com.valsalor.dvsdk.termor.viewability.ViewabilityTracker;
import com.google.gson.Gson;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public class DVSDKServiceImpl implements
        Application.ActivityLifecycleCallbacks,
        StatusListener {
    /**
     * Set true only at the end of the first init that gets past the Activity check; later init
     * calls then only replace the callback.
     */
    private static boolean initialized = false;
    /**
     * Set by onBootstrapSuccess or resumeTracking; the ad-method gates check bootstrapData instead
     * of this flag.
     */
    private static boolean bootstrapped = false;
    @SuppressLint("StaticFieldLeak")

    private static DVSDKServiceImpl instance = null;
    private TrackerCallback requestQueue;
    private long startTime;
    private NetworkStateReceiver networkReceiver;
    private AudioManager audioManager;


    private String apiKey;
    private RequestHandler requestHandler;
    private ErrorReporter errorReporter;
    private PayloadCompressor payloadCompressor;

    private LocationProvider locationProvider;
    private UrlBuilder urlBuilder;

    /**
     * Keyed by tagId.hashCode(), not by the tag string, so two tag ids with equal hash codes
     * resolve to the same controller.
     */
    private Map<Integer, AdSessionController> videoSessions;
    /**
     * Tag id to AdState ordinal; adLoaded writes the loaded ordinal, adStarted the started
     * ordinal, and adStopped removes the entry.
     */
    private Map<String, Integer> adStates;
    private Application application;
    private WeakReference<Activity> activityRef;
    private WeakReference<View> playerViewRef = null;
    /**
     * Per tag id, the key/value pairs that VastParser read from the ad's VAST stream; filled only
     * in AdvertiserMode.
     */
    private Map<String, Map<String, String>> vastParams;
    private AdStateProvider stateProvider;
    private AdInfoProvider adInfoProvider;
    private WeakReference<AdCallback> callbackRef;
    private BootstrapResponse bootstrapData;
    private ReportItem reportItem;

    private ViewabilityListener logConfig;
    /**
     * Counts bootstrap failures reported through onMessage, which decides between retrying and
     * falling back to stored data.
     */
    private int bootstrapRetries;

    private PercentBucketer trackingSink;
    private PercentBucketer percentBucketer;

    private DVSDKServiceImpl() {

        videoSessions = new HashMap<>();
        trackingSink = new PercentBucketerImpl();
        percentBucketer = new PercentBucketerImpl();
    }

    public static DVSDKServiceImpl getInstance() {
        if (instance == null) {
            instance = new DVSDKServiceImpl();
        }
        return instance;

    }

    /**
     * Returns "" when nothing is stored for the tag or key, so callers can pass the result
     * straight on as a URL or test isEmpty on it.
     */
    private String getVastValue(String tagId, String key) {
        String result = "";
        if (vastParams != null && vastParams.containsKey(tagId)) {
            Map<String, String> map = vastParams.get(tagId);
            if (map.containsKey(key)) {
                return map.get(key);
            }
        }
        return result;
    }

    /**
     * Static and independent of init, so the log mode can be set before the SDK is initialized.
     */
    public static void registerLogListener(LogMode mode) {
        LocalBroadcastSender.setLogMode(mode);
    }

    private boolean isPlayerViewValid(View playerView) {
        if (playerView == null) {
            logConfig.onLog("Empty player view passed", LogLevel.ERROR);
            return false;
        }
        return true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static float getSdkVersion() {
        return Float.parseFloat("1.58");
    }

    /**
     * Config goes to the error reporter and request handler before the "bootstrap_received"
     * broadcast, so anything that reacts to the broadcast finds both handlers configured; the app
     * callback runs last, after the flag is set.
     */
    private void onBootstrapSuccess() {
        errorReporter.setConfig(bootstrapData);
        requestHandler.setConfig(bootstrapData);

        Intent refreshPendingRequestsIntent = new Intent("bootstrap_received");
        LocalBroadcastManager.getInstance(application).sendBroadcast(refreshPendingRequestsIntent);

        if (requestQueue != null) {
            requestQueue.onBootstrap();
        }

        bootstrapped = true;

        // The callback is held weakly, so it is skipped if the app no longer references it.
        if (callbackRef != null && callbackRef.get() != null) {
            callbackRef.get().onBootstrap();
        }
    }

    /**
     * Gate shared by every ad method; it passes once onConfig or the onMessage fallback has stored
     * bootstrap data.
     */
    private boolean isBootstrapped() {
        if (bootstrapData == null) {
            logConfig.onLog("Ad actions called before SDK initialization finished", LogLevel.ERROR);
            return false;
        }
        return true;
    }

    private boolean isAdIdValid(String adId) {
        if (adId == null || adId.isEmpty()) {
            logConfig.onLog("Empty AdId passed", LogLevel.ERROR);
            return false;
        }
        return true;
    }


    private boolean isVideoRegistered(String tagId) {
        boolean result = true;
        // Hashes the tag exactly as adLoaded did when it registered the controller.
        int adId = tagId.hashCode();
        if (!videoSessions.containsKey(adId)) {
            logConfig.onLog("No video found for this AdId: " + tagId, LogLevel.DEBUG);
            result = false;
        }
        return result;
    }

    private boolean hasAdState(String tagId) {
        boolean result = true;
        if (!adStates.containsKey(tagId)) {
            logConfig.onLog("No state for this AdId: " + tagId, LogLevel.DEBUG);
            result = false;
        }
        return result;
    }

    private boolean isAdLoaded(String tagId) {
        boolean result = true;
        // Callers check hasAdState first, so the stored ordinal is present. For example, right
        // after adLoaded this returns true; after adStarted replaces the ordinal it returns false
        // and isAdStarted returns true.
        if (AdState.adLoadedDef != AdState.fromIndex(adStates.get(tagId))) {
            logConfig.onLog("Ad associated to AdId " + tagId + " was not loaded yet", LogLevel.DEBUG);
            result = false;
        }
        return result;
    }

    private boolean isAdStarted(String tagId) {
        boolean result = true;
        if (AdState.adStartedDef != AdState.fromIndex(adStates.get(tagId))) {
            logConfig.onLog("Ad associated to AdId " + tagId + " was not started yet", LogLevel.DEBUG);
            result = false;
        }
        return result;
    }

    // region termor public methods

    public void init(Context context, String appId, AdCallback callback) {
        // Replaced on every call, even when init has already run and the rest is skipped.
        callbackRef = new WeakReference<>(callback);
        if (!initialized) {
            this.apiKey = appId;

            // Only an Activity is accepted; any other context throws before any state apart from
            // apiKey is set.
            if (context instanceof Activity) {
                activityRef = new WeakReference<>((Activity) context);
            } else {
                throw new InvalidContextException("Context passed is not the activity context");
            }
            this.application = ((Activity) context).getApplication();


            logConfig = new LocalBroadcastSender(application);

            startTime = System.currentTimeMillis();

            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            vastParams = new HashMap<>();

            urlBuilder = new DefaultUrlBuilder(application);
            urlBuilder.ensureAdIdFetched();
            // The user agent is read from a throwaway WebView built on the given context and
            // passed to the request manager.
            String userAgent = new WebView(context).getSettings().getUserAgentString();

            // The request manager is built first because the request handler takes it as a
            // constructor argument.
            requestQueue = new RequestManager(application, logConfig, urlBuilder, userAgent);
            requestHandler = new RequestHandlerImpl(application, null, startTime, urlBuilder, logConfig, requestQueue);

            if (NetworkUtils.isConnected(application)) {
                // This instance is the StatusListener, so success arrives in onConfig and failure
                // in onMessage.
                requestHandler.startBootstrapRequest(appId, this);
            } else {
                // Wait for connectivity before requesting the bootstrap data
                IntentFilter networkIntent = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
                // The receiver stays registered, and each connectivity broadcast received while
                // the network is connected starts another bootstrap request.
                networkReceiver = new NetworkStateReceiver();
                application.registerReceiver(networkReceiver, networkIntent);
            }

            payloadCompressor = new PayloadCompressor();
            errorReporter = new ErrorReporter(requestHandler, payloadCompressor);

            adInfoProvider = new DeviceAdInfoProvider();
            reportItem = new ReportItemImpl();
            stateProvider = new AdStateProviderImpl(adInfoProvider);
            locationProvider = new LocationProvider(logConfig);
            adStates = new HashMap<>();

            // Lifecycle callbacks keep activityRef pointing at the most recently started activity.
            application.registerActivityLifecycleCallbacks(this);

            // Set last, so a throw earlier in init leaves the flag false and a later call runs the
            // whole setup again.
            initialized = true;

        }

    }

    /**
     * Requires a registered controller in loaded state. It builds a fresh timer and
     * ViewabilityTracker for the view and sets both on the controller before attachView gets the
     * view and the VAST "start" URL ("" if none).
     */
    public void adStarted(View playerView, String tagId) {

        logConfig.onLog("adStarted call", LogLevel.VERBOSE);
        if (isBootstrapped()
                && isAdIdValid(tagId)
                && isPlayerViewValid(playerView)
                && isVideoRegistered(tagId)
                && hasAdState(tagId)
                && isAdLoaded(tagId)) {
            // The state moves to started first, so a second adStarted for the same tag fails
            // isAdLoaded and is ignored.
            adStates.put(tagId, AdState.adStartedDef.ordinal());
            int adId = tagId.hashCode();
            AdSessionController controller = videoSessions.get(adId);

            WeakReference<View> weakPlayerViewRef = new WeakReference<>(playerView);
            WeakViewRef weakView = new WeakViewRef(weakPlayerViewRef, false);
            AdTrackingContext timer = new AdTrackingContext(activityRef, bootstrapData, requestHandler, percentBucketer, logConfig);
            ViewabilityTracker viewabilityTracker = new ViewabilityTracker(
                    bootstrapData,
                    activityRef,
                    weakView,
                    requestHandler,
                    timer,
                    stateProvider,
                    audioManager,
                    logConfig,
                    errorReporter,
                    2000,
                    tagId);
            controller.setViewabilityInspector(viewabilityTracker);
            controller.setTimer(timer);
            controller.attachView(playerView, getVastValue(tagId, "start"));
        }
    }

    @Override
    public void onConfig(BootstrapResponse response) {
        // The raw response is stored as JSON under a fixed preferences key, which is the data
        // onMessage falls back to after repeated failures.
        bootstrapData = response;

        SharedPreferences sharedPreferences = application.getSharedPreferences("DV_SHARED_PREFERENCES",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        Gson gson = new Gson();
        editor.putString("DV_BOOTSTRAP_DATA_KEY", gson.toJson(bootstrapData));
        editor.apply();
        onBootstrapSuccess();
    }

    /**
     * Parses VAST only when a stream is given and the bootstrap mode is AdvertiserMode. A
     * controller is created only when the tag has none yet and its parsed values have a non-empty
     * "DV_TAG", so in other modes no session exists unless an earlier call stored VAST values for
     * this tag.
     */
    public void adLoaded(AdStateListener stateListener,
                         View playerView,
                         InputStream vastStream,
                         String tagId) {
        logConfig.onLog("adLoaded call adid " + tagId, LogLevel.VERBOSE);
        if (isBootstrapped() && isAdIdValid(tagId)) {
            if (vastStream != null && bootstrapData.getMode() == ClientMode.AdvertiserMode) {
                Map<String, String> dict = VastParser.parse(vastStream);
                vastParams.put(tagId, dict);
            }
            // The loaded state is written even when no controller is created, and also when one
            // already exists, which moves a started ad back to loaded.
            adStates.put(tagId, AdState.adLoadedDef.ordinal());
            int adId = tagId.hashCode();
            if (!isVideoRegistered(tagId)) {


                // Each new session gets its own executor with three core threads.
                ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(3);
                WeakReference<View> weakPlayerViewRef = new WeakReference<>(playerView);

                String adUnitUrl = getVastValue(tagId, "DV_TAG");
                if (adUnitUrl != null && !adUnitUrl.isEmpty()) {

                    AdSessionController sessionController = new AdViewabilityTracker(application,
                            locationProvider,
                            requestHandler,
                            apiKey,
                            bootstrapData,
                            executor,
                            startTime,
                            weakPlayerViewRef,
                            activityRef,
                            urlBuilder,
                            percentBucketer,
                            stateProvider,
                            logConfig,
                            reportItem,
                            errorReporter,
                            1,
                            tagId);

                    // After registration, the request queue maps the tag to the app's state
                    // listener, and the controller receives the VAST "start" URL.
                    videoSessions.put(adId, sessionController);

                    requestQueue.setAdTracker(tagId, stateListener);
                    sessionController.setUrl(getVastValue(tagId, "start"));
                } else {
                    logConfig.onLog("Acme tag was not found in VAST", LogLevel.VERBOSE);
                }

            }

        }
    }

    @Override
    public void onMessage(String status) {
        // Retry the bootstrap request a few times, then fall back to the last stored bootstrap data
        bootstrapRetries += 1;
        if (bootstrapRetries < 5) {
            requestHandler.startBootstrapRequest(apiKey, this);
        } else {
            SharedPreferences sharedPreferences = application.getSharedPreferences("DV_SHARED_PREFERENCES",
                    Context.MODE_PRIVATE);
            Gson gson = new Gson();
            String data = sharedPreferences.getString("DV_BOOTSTRAP_DATA_KEY", "");
            if (!data.isEmpty()) {
                logConfig.onLog("TAKING LAST SUCCESSFUL BOOTSTRAP DATA", LogLevel.DEBUG);
                BootstrapResponse response = gson.fromJson(data, BootstrapResponse.class);
                // The stored string is parsed only when it is non-empty, and a null parse result
                // leaves bootstrapData unchanged.
                if(response!=null) {
                    bootstrapData = response;
                    onBootstrapSuccess();
                }

            } else {
                logConfig.onLog("NO PREVIOUS BOOTSTRAP DATA - BAILING", LogLevel.DEBUG);
            }

        }

    }

    public void adVideoEvent(String adXml, Dictionary attributes, String tagId) {
        logConfig.onLog("adVideoEvent call", LogLevel.VERBOSE);
        if (isBootstrapped() && isAdIdValid(tagId) && isVideoRegistered(tagId)) {
            int adId = tagId.hashCode();

            // Forwards the attributes under the hashed tag id.
            requestHandler.startVideoRequest(adId, attributes);
        }
    }

    /**
     * Acts only when bootstrap data is already held. It runs init if needed, then marks the SDK
     * bootstrapped without a new bootstrap request.
     */
    public void resumeTracking(Context context, String appId, AdCallback callback) {
        logConfig.onLog("resumeTracking call", LogLevel.VERBOSE);
        if (bootstrapData != null) {
            if (!initialized) {
                init(context, appId, callback);
            }
            if (!bootstrapped) {
                if (initialized) {


                    bootstrapped = true;

                }
            }

        }

    }

    public void adResumed(View playerView, String tagId) {
        logConfig.onLog("adResumed call", LogLevel.VERBOSE);
        // Requires started state. The controller's existing timer is reused when present, so time
        // already measured carries over, and a new ViewabilityTracker is built for the possibly
        // new view before resume.
        if (isBootstrapped() && isAdIdValid(tagId) && isVideoRegistered(tagId) && hasAdState(tagId) && isAdStarted(tagId)) {
            WeakReference<View> weakPlayerViewRef = new WeakReference<>(playerView);
            WeakViewRef weakView = new WeakViewRef(weakPlayerViewRef, false);
            int adId = tagId.hashCode();
            ViewTimer timer = videoSessions.get(adId).getTimer();
            if(timer==null){
                timer = new AdTrackingContext(activityRef, bootstrapData, requestHandler, percentBucketer, logConfig);
            }
            ViewabilityTracker tracker = new ViewabilityTracker(
                    bootstrapData,
                    activityRef,
                    weakView,
                    requestHandler,
                    timer,
                    stateProvider,
                    audioManager,
                    logConfig,
                    errorReporter,
                    2000,
                    tagId);
            videoSessions.get(adId).setViewabilityInspector(tracker);
            videoSessions.get(adId).setTimer(timer);
            videoSessions.get(adId).resume();
        }
    }

    public void adStopped(String tagId) {
        logConfig.onLog("adStopped call", LogLevel.VERBOSE);
        // After stop, both the controller and the state entry are removed, so later events for
        // this tag fail the registration check until adLoaded registers it again.
        if (isBootstrapped() && isAdIdValid(tagId) && isVideoRegistered(tagId) && (hasAdState(tagId)) && isAdStarted(tagId)) {
            int adId = tagId.hashCode();
            videoSessions.get(adId).stop();
            videoSessions.remove(adId);
            adStates.remove(tagId);
        }
    }

    // endregion

    public void adImpression(String tagId) {
        logConfig.onLog("adImpression call", LogLevel.VERBOSE);
        if (isBootstrapped() && isAdIdValid(tagId) && isVideoRegistered(tagId) && hasAdState(tagId)) {

            // Only counted while the ad is still in loaded state, so an impression reported after
            // adStarted is ignored.
            if (isAdLoaded(tagId)) {
                int adId = tagId.hashCode();
                videoSessions.get(adId).impression();
            }
        }
    }

    public void adLinearChange(String tagId) {
        logConfig.onLog("adLinearChange call", LogLevel.VERBOSE);
        // Unlike the quartile methods, this needs only a registered controller and checks no
        // lifecycle state.
        if (isBootstrapped() && isAdIdValid(tagId) && isVideoRegistered(tagId)) {
            int adId = tagId.hashCode();
            videoSessions.get(adId).linearChange();
        }
    }

    public void adPaused(String tagId) {
        logConfig.onLog("adPaused call", LogLevel.VERBOSE);
        if (isBootstrapped() && isAdIdValid(tagId) && isVideoRegistered(tagId) && hasAdState(tagId) && isAdStarted(tagId)) {
            // The pause URL comes from the VAST "pause" value, or "" if there is none.
            String url = getVastValue(tagId, "pause");
            videoSessions.get(tagId.hashCode()).pause(url);
        }
    }

    public void adMute(String tagId) {
        logConfig.onLog("adMute call", LogLevel.VERBOSE);
        // Needs only a registered controller; the URL comes from the VAST "mute" value.
        if (isBootstrapped() && isAdIdValid(tagId) && isVideoRegistered(tagId)) {
            String url = getVastValue(tagId, "mute");
            videoSessions.get(tagId.hashCode()).mute(url);
        }
    }

    public void adPlaying(String tagId) {
        logConfig.onLog("adPlaying call", LogLevel.VERBOSE);
        if (isBootstrapped() && isAdIdValid(tagId) && isVideoRegistered(tagId)) {

        }
    }

    public void adVideoFirstQuartile(String tagId) {
        logConfig.onLog("adVideoFirstQuartile call", LogLevel.VERBOSE);
        // Each quartile method passes the matching VAST key ("firstQuartile", "midpoint",
        // "thirdQuartile") and requires started state.
        if (isBootstrapped() && isAdIdValid(tagId) && isVideoRegistered(tagId) && hasAdState(tagId) && isAdStarted(tagId)) {
            String url = getVastValue(tagId, "firstQuartile");
            videoSessions.get(tagId.hashCode()).firstQuartile(url);
        }
    }

    public void adVideoMidpoint(String tagId) {
        logConfig.onLog("adVideoMidpoint call", LogLevel.VERBOSE);
        if (isBootstrapped() && isAdIdValid(tagId) && isVideoRegistered(tagId) && hasAdState(tagId) && isAdStarted(tagId)) {
            String url = getVastValue(tagId, "midpoint");
            videoSessions.get(tagId.hashCode()).midpoint(url);
        }
    }

    public void adVideoThirdQuartile(String tagId) {
        logConfig.onLog("adVideoThirdQuartile call", LogLevel.VERBOSE);
        if (isBootstrapped() && isAdIdValid(tagId) && isVideoRegistered(tagId) && hasAdState(tagId) && isAdStarted(tagId)) {
            String url = getVastValue(tagId, "thirdQuartile");
            videoSessions.get(tagId.hashCode()).thirdQuartile(url);
        }
    }

    public void adVideoComplete(String tagId) {
        logConfig.onLog("adVideoComplete call", LogLevel.VERBOSE);
        if (isBootstrapped() && isAdIdValid(tagId) && isVideoRegistered(tagId) && hasAdState(tagId) && isAdStarted(tagId)) {
            String url = getVastValue(tagId, "complete");
            // adStopped runs its own checks again, which still pass here, and then stops the
            // controller and removes the tag.
            videoSessions.get(tagId.hashCode()).complete(url);
            adStopped(tagId);
        }
    }

    public void adVolumeChange(String tagId) {
        logConfig.onLog("adVolumeChange call", LogLevel.VERBOSE);
        // Needs only a registered controller; no URL is passed.
        if (isBootstrapped() && isAdIdValid(tagId) && isVideoRegistered(tagId)) {
            videoSessions.get(tagId.hashCode()).volumeChange();
        }
    }

    public void adDurationChange(String tagId) {
        logConfig.onLog("adDurationChange call", LogLevel.VERBOSE);
        // Needs only a registered controller; no URL is passed.
        if (isBootstrapped() && isAdIdValid(tagId) && isVideoRegistered(tagId)) {
            videoSessions.get(tagId.hashCode()).durationChange();
        }
    }

    // region application lifecycle delegate methods

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        Log.e("Acme", " onActivityStarted " + activity.getClass().getSimpleName());
        // Trackers built from now on get the new reference; trackers built earlier keep the
        // WeakReference they were given.
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    // endregion

    // region inner classes

    public class NetworkStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs for each connectivity broadcast and requests bootstrap only while the network
            // is connected.
            if (NetworkUtils.isConnected(application)) {
                requestHandler.startBootstrapRequest(apiKey, DVSDKServiceImpl.this);
            }
        }
    }

    // endregion
}
