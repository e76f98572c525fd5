/*
 * Receives the script injector's outcomes for one WebView: bootstrap reply, tag found, all steps
 * done, or abort.
 */
package com.valsalor.dvsdk.termor.viewability;

import android.webkit.WebView;

import java.lang.ref.WeakReference;

public interface WebViewBridge {
    void onAborted(WeakReference<WebView> webViewRef);

    void onCompleted(WeakReference<WebView> webViewRef);

    void onTagFound(WeakReference<WebView> webViewRef, String tagInfo);

    void onBootstrapped(WeakReference<WebView> webViewRef, String tagInfo);
}
