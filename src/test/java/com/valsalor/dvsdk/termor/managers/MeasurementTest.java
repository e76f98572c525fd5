/*
 * Drives the SDK's measurement classes directly, joined as start() joins them: an
 * AdViewabilityTracker session, an AdTrackingContext timer and a ViewabilityTracker inspector over
 * real views in a Robolectric activity. The session's executor records each fixed-rate task
 * instead of running it. A test therefore runs an inspection pass by calling tasks.get(i).run()
 * and idles the main looper itself. Requests either go to recorder, which keeps each event in
 * order, or go through RequestManager and RequestService to a VerificationServer that awaitRequest
 * polls. Percent, continuous-time and bucket broadcasts are collected in order for assertions.
 */
package com.valsalor.dvsdk.termor.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.valsalor.dvsdk.termor.AdStateListener;
import com.valsalor.dvsdk.termor.events.AdRequest2;
import com.valsalor.dvsdk.termor.events.BaseRequest;
import com.valsalor.dvsdk.termor.events.BeaconEvent;
import com.valsalor.dvsdk.termor.events.RequestType;
import com.valsalor.dvsdk.termor.report.DefaultUrlBuilder;
import com.valsalor.dvsdk.termor.report.DeviceAdInfoProvider;
import com.valsalor.dvsdk.termor.report.LocalBroadcastSender;
import com.valsalor.dvsdk.termor.report.PayloadCompressor;
import com.valsalor.dvsdk.termor.report.PercentBucketerImpl;
import com.valsalor.dvsdk.termor.report.ReportItemImpl;
import com.valsalor.dvsdk.termor.response.BootstrapResponse;
import com.valsalor.dvsdk.termor.response.ImpressionInfo;
import com.valsalor.dvsdk.termor.response.WeakViewRef;
import com.valsalor.dvsdk.termor.stub.VerificationServer;
import com.valsalor.dvsdk.termor.viewability.ViewabilityTracker;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** Measurement, with the SDK's classes joined as DVSDKServiceImpl joins them. */
@RunWith(RobolectricTestRunner.class)
public class MeasurementTest {

    /**
     * The application context; the URL builder, sender and services are all built on it.
     */
    private Context app;
    private Activity activity;
    private FrameLayout root;
    private LocalBroadcastSender logger;
    private DefaultUrlBuilder urlBuilder;
    private VerificationServer server;
    /**
     * Events in the order recorder received them. Tests check them by index.
     */
    private final List<AdRequest2> events = new ArrayList<>();
    /**
     * Every collected viewability broadcast, in order of delivery.
     */
    private final List<Intent> broadcasts = new ArrayList<>();
    /** The session's executor: inspections are recorded and run one pass at a time by the test. */
    private final List<Runnable> tasks = new ArrayList<>();
    /**
     * Parallel to tasks: futures.get(i) belongs to tasks.get(i).
     */
    private final List<ScheduledFuture<?>> futures = new ArrayList<>();
    /**
     * A real executor whose fixed-rate tasks never run on their own. Each is scheduled once a day
     * ahead, so the session gets a genuine future it can cancel and the test can check with
     * isCancelled.
     */
    private final ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1) {
        @Override
        public ScheduledFuture<?> scheduleAtFixedRate(Runnable task, long delay, long period, TimeUnit unit) {
            tasks.add(task);
            // The one-day delay keeps the real copy from firing during a test; tearDown's
            // shutdownNow drops it.
            futures.add(schedule(task, 1, TimeUnit.DAYS));
            return futures.get(futures.size() - 1);
        }
    };
    /** The request queue's part, keeping each event as RequestManager would receive it. */
    private final TrackerCallback recorder = new TrackerCallback() {
        // The event is created when the request is added, and List.add's true becomes the result.
        public boolean addRequest(BaseRequest request) { return events.add(request.createEvent()); }
        // The other queue calls are no-ops, because these tests only need the added requests.
        public void onBootstrap() { }
        public void onVisitReceived(Integer counter, String impressionId) { }
        public void enqueueBeacon(BeaconEvent beacon) { }
        public void setRequestListener(RequestListener listener) { }
        public void setAdTracker(String adKey, AdStateListener tracker) { }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // setup brings the activity to the resumed state, and window focus is given so inspections
        // see a focused window.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        controller.windowFocusChanged(true);
        activity = controller.get();
        root = new FrameLayout(activity);
        activity.setContentView(root);
        // One sender shared by the handler, trackers and location provider; its broadcasts reach
        // the receiver below.
        logger = new LocalBroadcastSender(app);
        urlBuilder = new DefaultUrlBuilder(app);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        };
        // The three actions the assertions read: percent in view, continuous milliseconds, and the
        // bucket array.
        IntentFilter filter = new IntentFilter("VIEWABILITY_PCT_CHANGED_NOTIFICATION");
        filter.addAction("VIEWABILITY_STATE_CHANGED_NOTIFICATION");
        filter.addAction("BUCKETS_ARRAY_CHANGED_NOTIFICATION");
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);
    }

    @After
    public void tearDown() {
        executor.shutdownNow();
        // Only tests that call serverHandler start a server.
        if (server != null) server.stop();
    }

    private static BootstrapResponse config(String address, String mode) throws Exception {
        return new BootstrapResponse(new JSONObject("{js:'javascript:void(0);',a:'" + address
                + "',sessid:'sess-1',vi:100,hi:50,hir:2,lmrm:0,fb:[],err:0,mod:'" + mode + "',jse:{infq:'info({TagImpId})',"
                + "gimp:'imp()',comp:'comp({SDKImpId})',inf:'page()',fipx:'rendered({SDKImpId},{tpsServerAddress})'}}"));
    }

    private RequestHandlerImpl handler(BootstrapResponse config, TrackerCallback queue) {
        // The start time is now, and the queue is either recorder or a RequestManager.
        RequestHandlerImpl handler = new RequestHandlerImpl(app, null, System.currentTimeMillis(), urlBuilder, logger, queue);
        // URLs are built from the configuration set here.
        handler.setConfig(config);
        return handler;
    }

    /** adLoaded's session, then adStarted's tracker, timer and attachView. */
    private AdViewabilityTracker start(BootstrapResponse config, RequestHandler handler, View view) {
        // One activity reference shared by the session, the timer and the inspector.
        WeakReference<Activity> activityRef = new WeakReference<>(activity);
        ExceptionHandler errors = new ErrorReporter(handler, new PayloadCompressor());
        AdStateProviderImpl stateProvider = new AdStateProviderImpl(new DeviceAdInfoProvider());
        AdViewabilityTracker session = new AdViewabilityTracker(app, new LocationProvider(logger), handler, "key-1", config,
                executor, 0L, new WeakReference<>(view), activityRef, urlBuilder, new PercentBucketerImpl(), stateProvider, logger,
                new ReportItemImpl(), errors, 1, "tag-1");
        AdTrackingContext timer = new AdTrackingContext(activityRef, config, handler, new PercentBucketerImpl(), logger);
        session.setViewabilityInspector(new ViewabilityTracker(config, activityRef, new WeakViewRef(new WeakReference<>(view), false),
                handler, timer, stateProvider, (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE), logger, errors, 300, "tag-1"));
        session.setTimer(timer);
        // attachView adds the MeasureRequest that every test sees first; "start=1" is its extra
        // query.
        session.attachView(view, "start=1");
        return session;
    }

    /**
     * Adds a 100x100 view at this left margin. A margin of -50 puts half of it left of the window.
     */
    private View add(View view, int leftMargin) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(100, 100);
        params.leftMargin = leftMargin;
        root.addView(view, params);
        // Idling runs layout, so the view has its frame before it is inspected.
        idle();
        return view;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<RequestType> types() {
        List<RequestType> types = new ArrayList<>();
        for (AdRequest2 event : events) types.add(event.getRequestType());
        return types;
    }

    /** Plays the host's part for the request queue until the stand-in has a request containing part. */
    private String awaitRequest(String part) throws Exception {
        for (int i = 0; i < 500; i++) {
            for (String request : server.requests()) {
                if (request.contains(part)) return request;
            }
            Intent intent;
            while ((intent = shadowOf((android.app.Application) app).getNextStartedService()) != null) {
                new RequestService().onHandleIntent(intent);
            }
            idle();
            Thread.sleep(10);
        }
        // fail throws, so the return below only satisfies the compiler.
        fail("no request with " + part + " in " + server.requests());
        return null;
    }

    private RequestHandlerImpl serverHandler() throws Exception {
        // The server runs in mode "3" with periods 100 and 50, retry limit 2 and error limit 0;
        // routeHttpsHere sends the SDK's https requests to it.
        server = new VerificationServer("3", 100, 50, 2, 0).start().routeHttpsHere();
        RequestManager manager = new RequestManager(app, logger, urlBuilder, "agent");
        manager.onBootstrap();
        // The handler builds its URLs with the server's address, so real requests arrive there.
        return handler(config(server.address(), "3"), manager);
    }

    @Test
    public void stateProviderGivesTheFractionOfTheViewInItsWindow() {
        // Fully inside the window, so the fraction is 1.
        View whole = add(new View(activity), 0);
        // The -50 margin leaves half the view in the window, so the fraction is 0.5.
        View half = add(new View(activity), -50);
        View hidden = add(new View(activity), 0);
        // An INVISIBLE view counts as 0 even though its frame is inside the window.
        hidden.setVisibility(View.INVISIBLE);
        List<Float> fractions = new ArrayList<>();
        AdStateProviderImpl provider = new AdStateProviderImpl(new DeviceAdInfoProvider());
        // The fourth view was never attached to the window and also gives 0.
        for (View view : Arrays.asList(whole, half, hidden, new View(activity))) {
            provider.inspect(new WeakReference<>(view), activity.hasWindowFocus(), (v, fraction) -> fractions.add(fraction));
        }
        assertEquals(Arrays.asList(1f, 0.5f, 0f, 0f), fractions);
    }

    @Test
    public void viewabilityTrackerSendsViewedOnceAfterContinuousTimeAndEachQuartile() throws Exception {
        View ad = add(new View(activity), 0);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ad.getLayoutParams();
        // The address is never contacted, because recorder only keeps the events. Mode "1" is
        // PublisherMode.
        AdViewabilityTracker session = start(config("127.0.0.1:9", "1"), handler(config("127.0.0.1:9", "1"), recorder), ad);
        // Before any inspection, attachView's MeasureRequest is the only event.
        assertEquals(Arrays.asList(RequestType.MeasureRequest), types());
        Runnable inspection = tasks.get(0); // PublisherMode starts viewability inspection at once
        // Three passes in full view: the continuous time reaches 100, 200 and 300 ms.
        for (int i = 0; i < 3; i++) inspection.run();
        params.leftMargin = -50; // half out of the window: the count starts again
        ad.requestLayout();
        idle();
        // One pass at 50% resets the continuous time to 0.
        inspection.run();
        params.leftMargin = 0;
        ad.requestLayout();
        idle();
        // Back in full view, three passes bring it to 300 ms again, yet no viewed event follows.
        for (int i = 0; i < 3; i++) inspection.run();
        assertFalse(types().contains(RequestType.ViewedRequest));
        inspection.run(); // 300 ms of continuous time at 100%
        // The following passes and quartile calls produce the expected order below. The quartile
        // events at indexes 2 and 4 carry the first and second quartile.
        for (int i = 0; i < 5; i++) inspection.run();
        session.firstQuartile("q1=1"); // adVideoFirstQuartile
        for (int i = 0; i < 4; i++) inspection.run();
        session.pause("pause=1"); // adPaused
        session.mute("mute=1"); // adMute
        assertEquals(Arrays.asList(RequestType.MeasureRequest, RequestType.ViewedRequest, RequestType.ViewedQuartileRequest,
                RequestType.BucketsVideoRequest, RequestType.ViewedQuartileRequest, RequestType.PauseRequest,
                RequestType.MuteRequest), types());
        assertEquals(ViewabilityTracker.Quartile.FirstQuartile, events.get(2).getQuartile());
        assertEquals(ViewabilityTracker.Quartile.SecondQuartile, events.get(4).getQuartile());
        // The query string given to pause becomes the event's message.
        assertEquals("pause=1", events.get(5).getMessage());
        // Queued local broadcasts are delivered only when the looper idles.
        idle();
        List<String> seen = new ArrayList<>();
        for (Intent intent : broadcasts) {
            if (intent.getAction().equals("VIEWABILITY_PCT_CHANGED_NOTIFICATION")) {
                seen.add("pct " + intent.getFloatExtra("pct", -1));
            } else if (intent.getAction().equals("VIEWABILITY_STATE_CHANGED_NOTIFICATION")) {
                seen.add("ms " + intent.getLongExtra("milliseconds", -1));
            }
        }
        // The first ten broadcasts alternate percent and milliseconds: 100, 200 and 300 ms in full
        // view, then 0 at 50%, then 100 again.
        assertEquals(Arrays.asList("pct 100.0", "ms 100", "pct 100.0", "ms 200", "pct 100.0", "ms 300", "pct 50.0", "ms 0",
                "pct 100.0", "ms 100"), seen.subList(0, 10));
    }

    @Test
    public void trackingContextAddsTimeToThePercentBucketAndSendsTheBuckets() throws Exception {
        RequestHandlerImpl handler = serverHandler();
        // This timer is built with a null configuration.
        AdTrackingContext timer = new AdTrackingContext(new WeakReference<>(activity), null, handler, new PercentBucketerImpl(), logger);
        // Each sleep puts about 30 ms between calls. The asserts below show that the three calls
        // fill buckets 11, 3 and 12.
        Thread.sleep(30);
        assertTrue(timer.shouldRecordBuckets(100f, false, 7));
        Thread.sleep(30);
        assertTrue(timer.shouldRecordBuckets(25f, false, 7));
        Thread.sleep(30);
        assertFalse(timer.shouldRecordBuckets(50f, false, 7)); // the last bucket: not counted
        idle();
        long[] buckets = broadcasts.get(broadcasts.size() - 1).getLongArrayExtra("buckets");
        // The adview id passed to shouldRecordBuckets, 7, is broadcast with the bucket array.
        assertEquals(7, broadcasts.get(broadcasts.size() - 1).getIntExtra("adview", 0));
        assertTrue(buckets[11] >= 30 && buckets[3] >= 30 && buckets[12] >= 30);
        // The position is the sum of the three buckets, and the duration is bucket 11 alone.
        assertEquals(buckets[11] + buckets[3] + buckets[12], timer.getPosition());
        assertEquals(buckets[11], timer.getDuration());
        // A visit is sent first. The bucket request that follows is expected to carry an impid
        // starting with imp-.
        handler.startVisitRequest("key-1", null, 7, new WeakReference<>(activity), null, 1, null);
        // The bucket type gives the q1 prefix on the bucket keys, and "q1=1" is appended to the
        // query.
        timer.recordBuckets(7, ViewTimer.BucketType.FirstQuartileVideoBuckets, "q1=1");
        String sent = awaitRequest("q1b11=");
        // This checks the same rules as the quartile URL form: q1b3 holds bucket 3, napt holds the
        // last bucket, isbxdms sums the other two, and vmsp is the timer's position.
        assertTrue(sent, sent.contains("impid=imp-") && sent.contains("&q1b3=" + buckets[3] + "&")
                && sent.contains("&napt=" + buckets[12]) && sent.contains("&isbxdms=" + (buckets[11] + buckets[3]))
                && sent.contains("&q1=1") && sent.contains("&vmsp=" + timer.getPosition()));
    }

    /**
     * Answers a recorded evaluateJavascript call the way the page would, and returns the value for
     * convenience.
     */
    private String answer(List<ValueCallback<String>> callbacks, int index, String value) {
        callbacks.get(index).onReceiveValue(value);
        return value;
    }

    @Test
    public void scriptInjectorTakesThePageStepsAndSendsTheVisit() throws Exception {
        List<String> scripts = new ArrayList<>();
        List<ValueCallback<String>> answers = new ArrayList<>();
        // The override records each script and its callback instead of running them, so the test
        // chooses each answer.
        WebView page = (WebView) add(new WebView(activity) { // the page: its answers are the test's
            @Override
            public void evaluateJavascript(String script, ValueCallback<String> callback) {
                scripts.add(script);
                answers.add(callback);
            }
        }, 0);
        // A query with & and = shows the percent-encoding checked in pageUrl.
        page.loadUrl("https://page.test/ad?a=1&b=2");
        // With JavaScript enabled, the visit carries no jse=false.
        page.getSettings().setJavaScriptEnabled(true);
        BootstrapResponse config = config("127.0.0.1:9", "3");
        RequestHandlerImpl handler = handler(config, recorder);
        AdViewabilityTracker session = start(config, handler, page);
        Runnable injector = tasks.get(0); // AdvertiserMode starts tag inspection
        // The first pass evaluates the js prefix followed by the gimp script.
        injector.run();
        idle();
        assertEquals(Arrays.asList("javascript:void(0); imp();"), scripts);
        // "-1" is a not-found answer, so the next pass asks again.
        answer(answers, 0, "-1");
        injector.run();
        idle();
        // The JSON string answer is unquoted and becomes the tag id, which fills {TagImpId} in the
        // info script.
        answer(answers, 1, "\"pg.example\"");
        injector.run();
        idle();
        assertEquals("info('pg.example')", scripts.get(2));
        answer(answers, 2, "\"dom.example\"");
        // Answering the same callback a second time adds no second visit.
        answer(answers, 2, "\"dom.example\"");
        assertEquals(Arrays.asList(RequestType.MeasureRequest, RequestType.VisitRequest), types());
        // The info answer, unquoted, becomes the visit's message.
        assertEquals("dom.example", events.get(1).getMessage());
        String visit = events.get(1).getUrl();
        String pageUrl = "&awvu=https%3A%2F%2Fpage.test%2Fad%3Fa%3D1%26b%3D2&";
        assertTrue(visit, visit.contains(pageUrl) && !visit.contains("jse=false"));
        assertEquals(2, tasks.size()); // the tag found starts viewability inspection
        // Plays the server's answer to the visit, which gives the session its impression id imp-7.
        session.onResponse(new ImpressionInfo(new JSONObject("{impid:'imp-7'}"))); // the visit's answer
        // The third event carries the tag id taken from the first answer as its sync token.
        assertEquals("pg.example", events.get(2).getSyncToken());
        injector.run();
        idle();
        // The next pass fills in imp-7 and the configured address in the rendered and companion
        // scripts.
        assertEquals(Arrays.asList("rendered('imp-7','127.0.0.1:9')", "comp('imp-7')"), scripts.subList(3, 5));
        assertTrue(futures.get(0).isCancelled()); // onCompleted

        // A visit built off the main thread waits there for the page's values.
        Thread worker = new Thread(() -> handler.startVisitRequest("key-1", new WeakReference<>(page), 1,
                new WeakReference<>(activity), null, 2, null));
        worker.start();
        // The worker waits for the page's answers from the main thread, so the looper is idled
        // here until the worker ends.
        while (worker.isAlive()) {
            idle();
            Thread.sleep(5);
        }
        // The page URL and JavaScript state are still read from the WebView when the visit is
        // built off the main thread.
        visit = events.get(events.size() - 1).getUrl();
        assertTrue(visit, visit.contains(pageUrl) && !visit.contains("jse=false"));
    }

    @Test
    public void scriptInjectorAbortsPastTheRetryLimit() throws Exception {
        List<ValueCallback<String>> answers = new ArrayList<>();
        WebView page = (WebView) add(new WebView(activity) {
            @Override
            public void evaluateJavascript(String script, ValueCallback<String> callback) {
                answers.add(callback);
            }
        }, 0);
        // Mode "2" is AgencyMode, with retry limit 2.
        BootstrapResponse config = config("127.0.0.1:9", "2");
        start(config, handler(config, recorder), page);
        // Each round runs a pass and answers its one script with a not-found value.
        for (String reply : new String[]{"\"-1\"", "\"\""}) { // JSON-encoded strings
            tasks.get(0).run();
            idle();
            answer(answers, answers.size() - 1, reply);
        }
        // Past the retry limit, the third pass evaluates nothing more and cancels the session's
        // first future.
        tasks.get(0).run();
        idle();
        assertEquals(2, answers.size());
        assertTrue(futures.get(0).isCancelled());
    }

    @Test
    public void adStartTakesTheLocationOncePerIntervalWithPermissionAndTheEventsCarryIt() throws Exception {
        RequestHandlerImpl handler = serverHandler();
        BootstrapResponse config = config(server.address(), "3");
        View ad = add(new View(activity), 0);
        // lastLocationTime is static. Zeroing it keeps a location read by an earlier test from
        // making the interval look unexpired.
        java.lang.reflect.Field time = LocationProvider.class.getDeclaredField("lastLocationTime");
        time.setAccessible(true);
        time.setLong(null, 0);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // An enabled GPS provider with a known fix at longitude 12.5, latitude 41.25.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(12.5);
        fix.setLatitude(41.25);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        start(config, handler, ad);
        // Without fine location permission nothing is read, so the time stays 0.
        assertEquals(0, time.getLong(null)); // no permission: nothing read
        shadowOf((android.app.Application) app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // With the permission granted, the next start reads the fix.
        start(config, handler, ad);
        assertEquals(12.5, LocationProvider.getLastLocation().getLongitude(), 0);
        // A new fix at 0,0 is offered, but the last read is only 4 minutes old.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, new Location(LocationManager.GPS_PROVIDER));
        time.setLong(null, System.currentTimeMillis() - 4 * 60000L);
        start(config, handler, ad); // within 5 minutes, though the configuration asks for 0
        assertEquals(12.5, LocationProvider.getLastLocation().getLongitude(), 0);
        handler.startVisitRequest("key-1", null, 8, new WeakReference<>(activity), null, 1, null);
        // The visit carries the stored fix as lo and la.
        assertTrue(awaitRequest("mobVisit.json").contains("&lo=12.5&la=41.25&"));
        // Six minutes is past the interval, so the next start reads the new fix, whose longitude
        // is 0.
        time.setLong(null, System.currentTimeMillis() - 6 * 60000L);
        start(config, handler, ad);
        assertEquals(0.0, LocationProvider.getLastLocation().getLongitude(), 0);
    }
}
