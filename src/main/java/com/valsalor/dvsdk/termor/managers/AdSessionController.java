package com.valsalor.dvsdk.termor.managers;

import android.view.View;

import com.valsalor.dvsdk.termor.viewability.ViewabilityTracker;

/**
 * Controls one ad session's lifecycle (start/stop, pause/resume, mute/unmute) and the per-session
 * values set on it.
 */
interface AdSessionController {

    void start();

    void attachView(View webView, String appAdSessionId);

    void setViewabilityInspector(ViewabilityTracker tracker);

    void setTimer(ViewTimer timer);

    void setUrl(String urlString);

    void stop();

    void setAdUnit(String adUnitId);

    ViewTimer getTimer();

    void setPageUrl(String pageUrl);

    void pause();

    void setAdditionalParams(String additionalParams);

    void resume();

    void setMainWindowName(String mainWindowName);

    void mute();

    void setApiKey(String apiKey);

    void unmute();

    void setRequestId(String requestId);
}
