/*
 * Injects a series of scripts into one WebView and reports progress through a WebViewBridge. Each
 * run is one pass: it posts the rendered script and the bootstrap script to the main looper, and
 * once bootstrapping has succeeded it posts the tag info and companion scripts. Replies come back
 * later in evaluateJavascript callbacks that set the volatile flags, so a pass only sees results
 * from earlier passes. setImpression must have been called before the rendered and companion steps
 * do anything. Below KitKat, each pass instead loads one combined script with loadUrl and reports
 * nothing back.
 */
package com.valsalor.dvsdk.termor.viewability;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.valsalor.dvsdk.termor.managers.ExceptionHandler;
import com.valsalor.dvsdk.termor.report.ViewabilityListener;
import com.valsalor.dvsdk.termor.response.BootstrapResponse;
import com.valsalor.dvsdk.termor.response.ImpressionInfo;
import com.valsalor.dvsdk.termor.response.LogLevel;

import java.lang.ref.WeakReference;

public class WebViewScriptInjector extends Thread {

    private final WebViewBridge listener;
    private final ExceptionHandler errorHandler;
    private final ViewabilityListener logger;
    private final BootstrapResponse session;
    // Shared by the main-thread callbacks and the passes on the worker thread.
    private volatile int retryCount;
    /**
     * Each flag only goes from false to true. tagInjected and bootstrapped are set in script
     * callbacks on a valid reply, while renderedInjected and companionInjected are set when their
     * script is posted.
     */
    private volatile boolean tagInjected;
    private volatile boolean bootstrapped;
    private volatile boolean renderedInjected;
    private volatile boolean companionInjected;
    /**
     * The bootstrap reply as received, quotes included; injectTagInfo strips them.
     */
    private volatile String tagInfo;
    private final WeakReference<WebView> webViewRef;

    /**
     * Null until setImpression; while it is null, the rendered, companion and pre-KitKat steps do
     * nothing.
     */
    private volatile ImpressionInfo impression;

    public WebViewScriptInjector(final BootstrapResponse session,
                                 final WeakReference<WebView> webViewRef,
                                 final WebViewBridge listener,
                                 final ViewabilityListener logger,
                                 final ExceptionHandler errorHandler){

        this.session = session;
        this.webViewRef = webViewRef;
        this.listener = listener;
        this.errorHandler = errorHandler;
        this.retryCount = 0;
        this.logger = logger;
    }

    /**
     * Pre-KitKat path: joins the session's JS URL text, the rendered script and the companion
     * script with "; " and loads them in one loadUrl call on the main thread. No flag is set, so
     * every pass loads it again.
     */
    private void loadSdkScript(final WebView webView){

        if (impression != null) {

            // Placeholders are replaced by single-quoted values so the script sees string
            // literals: an impression id of 42 becomes '42'.
            final String renderedScript = session
                    .getSdkInfo()
                    .getRenderedScript()
                    .replace("{SDKImpId}", "\'"+ impression.getImpressionId()+"\'")
                    .replace("{tpsServerAddress}", "\'"+ session.getUrl()+"\'");

            final String companionScript = session
                    .getSdkInfo()
                    .getCompanionScript()
                    .replace("{SDKImpId}", "\'"+ impression.getImpressionId()+"\'");

            final String script = session
                    .getJsUrl()
                    .concat("; ")
                    .concat(renderedScript)
                    .concat("; ")
                    .concat(companionScript);

            Handler thisHandler = new Handler(Looper.getMainLooper());

            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(script);
                }
            };
            thisHandler.post(myRunnable);
        }

    }

    @SuppressLint("NewApi")
    private void injectTagInfo(final WebView webView, final String tagInfo) {

        // tagInfo is the JSON-encoded bootstrap reply, so its quotes are stripped before it is
        // single-quoted: "123" becomes 123, then '123' in the script.
        final String cleanTagId = tagInfo.replace("\"", "");
        final String script = session.getSdkInfo().getTagInfoScript().replace("{TagImpId}", "\'"+cleanTagId+"\'");
        logger.onLog("injectGetTagInfo request: "+script+" "+cleanTagId, LogLevel.DEBUG);

        Handler thisHandler = new Handler(Looper.getMainLooper());

        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                // Evaluates only while the view is attached; otherwise nothing runs and
                // tagInjected stays false, so a later pass posts the step again.
                if (webView != null
                        && (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT
                            || webView.isAttachedToWindow())
                ) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        webView.evaluateJavascript(script,
                                new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String value) {

                                        final String cleanResponse = value.replace("\"", "");
                                        // Only the first valid reply counts, and the listener gets
                                        // the tag with its quotes removed. An invalid reply leaves
                                        // the flag false for a later pass.
                                        if (isValidTag(cleanResponse) && !tagInjected) {
                                            tagInjected = true;

                                            if (listener != null) {
                                                listener.onTagFound(webViewRef, cleanResponse);
                                            }

                                        }

                                    }
                                });

                    }
                }
            }
        };
        thisHandler.post(myRunnable);
    }

    /**
     * Rejects null, empty and "-1" in any letter case. Callers strip quotes first, so a reply of
     * -1, quoted or not, is also rejected.
     */
    private boolean isValidTag(final String tag) {
        return tag != null && !tag.isEmpty() && !tag.equalsIgnoreCase("-1");
    }

    private void injectBootstrap(final WebView webView) {

        // An invalid result counts against the retry limit. A valid one resets retryCount and stores
        // tagInfo for the tag info step.
        final String script = session.getJsUrl().concat(" ").concat(session
                .getSdkInfo()
                .getBootstrapScript()+";");

        Handler thisHandler = new Handler(Looper.getMainLooper());

        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                // Posted whether or not the view is attached; only the KitKat check and a null
                // view stop it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && webView != null) {
                    webView.evaluateJavascript(script,
                            new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String value) {

                                    logger.onLog("Bootstrap response JS: "+value, LogLevel.DEBUG);

                                    // JSON-encoded, so a string answer keeps its quotes
                                    if (isValidTag(value.replace("\"", "")) && !bootstrapped) {

                                        // The bootstrapped check lets only the first valid reply
                                        // through, even if several posted evaluations answer.
                                        retryCount = 0;
                                        bootstrapped = true;
                                        // Stored with its quotes; the next pass hands it to
                                        // injectTagInfo.
                                        WebViewScriptInjector.this.tagInfo = value;

                                        if (listener != null) {
                                            listener.onBootstrapped(webViewRef, value);
                                        }

                                    } else {
                                        retryCount++;
                                    }

                                }
                            });

                }
            }
        };
        thisHandler.post(myRunnable);

    }

    @SuppressLint("NewApi")
    private void injectCompanionId(final WebView webView) {

        // The flag is set before posting, not on the script's answer, so the companion script is
        // posted at most once per injector.
        if (impression != null && !companionInjected) {

            companionInjected = true;


            final String script = session
                    .getSdkInfo()
                    .getCompanionScript()
                    .replace("{SDKImpId}", "\'" + impression.getImpressionId() + "\'");

            Handler thisHandler = new Handler(Looper.getMainLooper());

            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    if (webView != null
                            && (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT
                                || webView.isAttachedToWindow())
                            ) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            webView.evaluateJavascript(script,
                                    new ValueCallback<String>() {
                                        @Override
                                        public void onReceiveValue(String value) {
                                            // The reply itself is ignored; only the script is
                                            // logged.
                                            logger.onLog("injectSDKCompanionIdToJs request: " +script,
                                                    LogLevel.DEBUG);
                                        }
                                    });

                        }
                    }
                }
            };
            thisHandler.post(myRunnable);
        }

    }

    @SuppressLint("NewApi")
    private void injectRendered(final WebView webView) {

        // As with the companion step, the flag is set at posting, so this runs at most once per
        // injector.
        if (impression != null && !renderedInjected) {

            renderedInjected = true;

            // Same substitutions as in loadSdkScript.
            final String script = session
                    .getSdkInfo()
                    .getRenderedScript()
                    .replace("{SDKImpId}", "\'" + impression.getImpressionId() + "\'")
                    .replace("{tpsServerAddress}", "\'" + session.getUrl() + "\'");

            Handler thisHandler = new Handler(Looper.getMainLooper());

            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {

                    if (webView != null
                            && (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT
                            || webView.isAttachedToWindow())
                            ) {

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            webView.evaluateJavascript(script,
                                    new ValueCallback<String>() {

                                        @Override
                                        public void onReceiveValue(String value) {

                                            logger.onLog("injectSDKRendered request: "+script,
                                                    LogLevel.DEBUG);
                                        }
                                    });

                        }
                    }
                }
            };
            thisHandler.post(myRunnable);
        }

    }

    public void setImpression(ImpressionInfo impression) {
        this.impression = impression;
    }

    @Override
    public void run() {

        try {

            // A missing or collected view aborts the pass.
            if (webViewRef != null && webViewRef.get() != null) {
                // retryCount grows only on invalid bootstrap replies. With a retry limit of 3, the
                // third failure makes the next pass abort.
                if (retryCount < session.getBootstrapRetryLimit()) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        // inject rendered script
                        if (!renderedInjected) {
                            injectRendered(webViewRef.get());
                        }
                        // inject bootstrap script
                        if (!bootstrapped) {
                            injectBootstrap(webViewRef.get());
                        }
                        // inject tag info script
                        if (bootstrapped && !tagInjected) {
                            injectTagInfo(webViewRef.get(), tagInfo);
                        }
                        // inject companion id script
                        if (bootstrapped && !companionInjected) {
                            injectCompanionId(webViewRef.get());
                        }

                        // No flag records that onCompleted fired, so each further pass with all
                        // four flags set calls it again.
                        if (renderedInjected && bootstrapped && companionInjected && tagInjected
                                && listener != null) {
                            listener.onCompleted(webViewRef);
                        }
                    } else {
                        // Below KitKat, no flag or retry count changes, so this branch neither
                        // completes nor aborts on its own.
                        loadSdkScript(webViewRef.get());
                    }

                } else {
                    listener.onAborted(webViewRef);
                }
            } else {
                listener.onAborted(webViewRef);
            }

        } catch (Exception e) {
            errorHandler.handle(e);
        }
    }
}
