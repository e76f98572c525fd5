package com.valsalor.dvsdk.termor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.valsalor.dvsdk.termor.managers.DVSDKServiceImpl;
import com.valsalor.dvsdk.termor.managers.ErrorReporter;
import com.valsalor.dvsdk.termor.managers.RequestService;
import com.valsalor.dvsdk.termor.response.LogMessage;
import com.valsalor.dvsdk.termor.stub.VerificationServer;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Plays Android's and the page's part for the SDK in tests and the example: an activity holding a
 * WebView player, the RequestService intents the SDK starts, the main looper, and the page's
 * answers to the scripts the SDK evaluates. The SDK's https requests go to the stand-in server.
 */
public class SdkHost {

    /** A VAST with the tracking URLs the SDK keeps and a verification script, the DV tag. */
    public static final String VAST = "<VAST version=\"4.1\"><Ad><InLine><AdVerifications><Verification>"
            + "<JavaScriptResource>https://tag.example/dv.js</JavaScriptResource></Verification></AdVerifications>"
            + "<Creatives><Creative><Linear><TrackingEvents>"
            + "<Tracking event=\"start\">vast=start</Tracking><Tracking event=\"pause\">vast=pause</Tracking>"
            + "<Tracking event=\"mute\">vast=mute</Tracking><Tracking event=\"firstQuartile\">vast=q1</Tracking>"
            + "<Tracking event=\"midpoint\">vast=q2</Tracking><Tracking event=\"thirdQuartile\">vast=q3</Tracking>"
            + "<Tracking event=\"complete\">vast=q4</Tracking>"
            + "</TrackingEvents></Linear></Creative></Creatives></InLine></Ad></VAST>";

    public final VerificationServer server;
    public final DVSDKServiceImpl sdk;
    public final Application app;
    public final ActivityController<Activity> controller;
    public final Activity activity;
    public final WebView player;
    private ValueCallback<String> answered;
    /** The host app's callback (the SDK holds it weakly) and what it and the SDK's broadcasts told. */
    public int bootstraps;
    public final AdCallback callback = () -> bootstraps++;
    public final List<String> messages = new ArrayList<>();
    /** When set, the player throws it each time it is inspected (isShown), counted in faults. */
    public volatile RuntimeException fault;
    public volatile int faults;

    /** Starts the stand-in with these settings, and an activity whose player is 640x360 px. */
    public SdkHost(String mode, long inspectionPeriod, int errorLimit, String... feedback) throws Exception {
        resetSdk();
        sdk = DVSDKServiceImpl.getInstance();
        server = new VerificationServer(mode, inspectionPeriod, inspectionPeriod, 3, errorLimit, feedback).start().routeHttpsHere();
        app = RuntimeEnvironment.getApplication();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                messages.add(((LogMessage) intent.getSerializableExtra("log")).getMessage());
            }
        }, new IntentFilter("MESSAGE_SENT_NOTIFICATION"));
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        player = new WebView(activity) {
            @Override
            protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
                // Robolectric's WebView has no engine to take its frame: it takes the one it is given.
                super.onLayout(changed, left, top, right, bottom);
                setLeft(left);
                setTop(top);
                setRight(right);
                setBottom(bottom);
            }

            @Override
            public boolean isShown() {
                if (fault != null) {
                    faults++;
                    throw fault;
                }
                return super.isShown();
            }
        };
        FrameLayout root = new FrameLayout(activity);
        root.addView(player, new FrameLayout.LayoutParams(640, 360));
        activity.setContentView(root);
        controller.windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The host app's init with an Activity, run until the SDK has its configuration. */
    public void init() throws InterruptedException {
        sdk.init(activity, "key1", callback);
        pump(() -> bootstraps > 0);
    }

    /** Whether the SDK wrote this message to logcat (LogMode.DEBUG). */
    public static boolean logged(String message) {
        return count(message) > 0;
    }

    /** How often the SDK wrote this message to logcat. */
    public static int count(String message) {
        shadowOf(Looper.getMainLooper()).idle();
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DVLOG")) {
            count += item.msg.equals(message) ? 1 : 0;
        }
        return count;
    }

    public static InputStream vast() {
        return new ByteArrayInputStream(VAST.getBytes(StandardCharsets.UTF_8));
    }

    /** Runs the host at least once and until done() holds, for at most about 10 s; the SDK's clock keeps pace. */
    public void pump(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i == 0 || !done.getAsBoolean(); i++) {
            if (i == 1000) {
                throw new AssertionError("timed out; the server received " + server.requests());
            }
            Thread.sleep(10);
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            idle();
        }
    }

    /** Runs the host for about 300 ms, for what must not happen. */
    public void settle() throws InterruptedException {
        int[] rounds = {0};
        pump(() -> ++rounds[0] > 30);
    }

    /** Main looper tasks (answering the page's scripts as they come) and started RequestService intents. */
    public void idle() {
        boolean ran = true;
        while (ran) {
            ran = false;
            while (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).runOneTask();
                answerPage();
                ran = true;
            }
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                if (RequestService.class.getName().equals(intent.getComponent().getClassName())) {
                    Robolectric.buildIntentService(RequestService.class, intent).create().handleIntent().destroy();
                }
                ran = true;
            }
        }
    }

    /** The page: its tag answers the bootstrap script with the page URL and the info script with the tag's domain. */
    private void answerPage() {
        ValueCallback<String> callback = shadowOf(player).getLastEvaluatedJavascriptCallback();
        if (callback == null || callback == answered) {
            return;
        }
        answered = callback;
        String script = shadowOf(player).getLastEvaluatedJavascript();
        callback.onReceiveValue(script.contains("dvTag.bootstrap()") ? "\"https://pub.example/page\""
                : script.contains("dvTag.info(") ? "\"dvdomain=pub.example\"" : "true");
    }

    /** The requests the stand-in received whose path ends with this name. */
    public List<String> received(String name) {
        List<String> result = new ArrayList<>();
        for (String request : server.requests()) {
            if (request.startsWith("/" + name)) {
                result.add(request);
            }
        }
        return result;
    }

    /** Events of one kind: event.gif requests carrying this query key. */
    public List<String> events(String key) {
        List<String> result = new ArrayList<>();
        for (String request : received("event.gif")) {
            if (request.contains("&" + key + "=") || request.contains("?" + key + "=")) {
                result.add(request);
            }
        }
        return result;
    }

    /**
     * Stops the stand-in and each ad session's inspection thread: the SDK never ends them, and an
     * ad the test left in view would add its events to the services of a later test.
     */
    public void close() {
        try {
            for (Object session : ((Map<?, ?>) field(DVSDKServiceImpl.class, "videoSessions").get(sdk)).values()) {
                ExecutorService executor = (ExecutorService) field(session.getClass(), "viewabilityExecutor").get(session);
                executor.shutdownNow();
                executor.awaitTermination(10, TimeUnit.SECONDS);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        } finally {
            server.stop();
        }
    }

    /** The SDK keeps process-wide state; each test starts from a process that has not run it. */
    static void resetSdk() throws Exception {
        set(DVSDKServiceImpl.class, "instance", null);
        set(DVSDKServiceImpl.class, "initialized", false);
        set(DVSDKServiceImpl.class, "bootstrapped", false);
        set(ErrorReporter.class, "reportCount", 0);
        set(LocalBroadcastManager.class, "mInstance", null);
        ((Map<?, ?>) get(RequestService.class, "impressionIdsByViewId")).clear();
        DVSDKServiceImpl.registerLogListener(null);
    }

    static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static Object get(Class<?> type, String name) throws Exception {
        return field(type, name).get(null);
    }

    private static void set(Class<?> type, String name, Object value) throws Exception {
        field(type, name).set(null, value);
    }
}
