package com.valsalor.dvsdk.termor.events;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.valsalor.dvsdk.termor.report.UrlBuilder;
import com.valsalor.dvsdk.termor.response.BootstrapResponse;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * Visit event for a tag. It carries the page URL, JavaScript setting and activity name, read
 * through weak references that may already be cleared.
 */
public class VisitRequest extends BaseRequest {

    private final int sequence;
    private final WeakReference<WebView> webViewRef;
    private final WeakReference<Activity> activityRef;
    private final String apiKey;
    private final String tagInfo;

    public VisitRequest(Context context, Integer eventIndex, BootstrapResponse response,
                        String apiKey, WeakReference<WebView> webViewRef,
                        WeakReference<Activity> activityRef, UrlBuilder urlBuilder, int sequence,
                        String tagInfo) {
        super(context);


        this.eventIndex = eventIndex;
        this.activityRef = activityRef;
        this.response = response;
        this.apiKey = apiKey;
        this.webViewRef = webViewRef;
        this.urlBuilder = urlBuilder;
        this.sequence = sequence;
        this.tagInfo = tagInfo;
    }

    @Override
    public AdRequest2 createEvent() {
        AdRequest2 request = new AdRequest2();

        // One-element arrays let the anonymous Runnable write back into these effectively final
        // locals. They start as an empty URL and false.
        final String[] urls = {""};
        final boolean[] isJsEnabled = new boolean[1];

        // WebView state is read on the main thread
        if (webViewRef != null && webViewRef.get() != null) {
            // WebView getters must run on the main thread: there (as from the page's answer) they
            // run here; elsewhere the read is posted to the main looper and this event waits for it.
            Handler mainHandler = new Handler(context.getMainLooper());

            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    // The view may have been collected since the check above.
                    WebView webView = webViewRef.get();
                    if (webView != null) {
                        urls[0] = webView.getUrl();
                        isJsEnabled[0] = webView.getSettings().getJavaScriptEnabled();
                    }
                }
            };
            if (Looper.myLooper() == context.getMainLooper()) {
                myRunnable.run();
            } else {
                FutureTask<Void> read = new FutureTask<>(myRunnable, null);
                mainHandler.post(read);
                try {
                    read.get();
                } catch (InterruptedException | ExecutionException e) {
                    e.printStackTrace();
                }
            }
        }

        fillLocation(request);

        // Stays null when there is no activity or it has been collected.
        String activityClassName = null;
        if (activityRef != null && activityRef.get() != null) {
            activityClassName = activityRef.get().getLocalClassName();
        }

        request.setApiKey(apiKey);
        request.setPageUrl(urls[0]);
        request.setActivityName(activityClassName);
        request.setSequence(sequence);
        request.setJavaScriptEnabled(isJsEnabled[0]);
        request.setCounter(counter);
        request.setEventIndex(eventIndex);
        request.setSendStatus(AdRequest2.SendStatus.NotSent);
        request.setRequestType(RequestType.VisitRequest);
        request.setEventName("visit");
        // The URL is built from the same values stored on the request, so both agree. The location
        // and session ID are read back from the request just created.
        request.setUrl(urlBuilder.buildVisitUrl(apiKey, urls[0], activityClassName, sequence,
                isJsEnabled[0],
                request.getLongitude(), request.getLatitude(), request.getSessionId()));
        request.setMessage(tagInfo);

        return request;
    }
}
