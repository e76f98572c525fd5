package com.valsalor.dvsdk.termor.managers;

import android.view.View;

import com.valsalor.dvsdk.termor.viewability.ViewabilityTracker;

/**
 * Controls one ad session: the host app's ad calls, each with the ad's VAST value for that event, and the
 * per-session values set on it.
 */
interface AdSessionController {

    void stop();

    void attachView(View webView, String vastValue);

    void setViewabilityInspector(ViewabilityTracker tracker);

    void setTimer(ViewTimer timer);

    void setUrl(String urlString);

    void resume();

    void pause(String vastValue);

    ViewTimer getTimer();

    void mute(String vastValue);

    void volumeChange();

    void firstQuartile(String vastValue);

    void durationChange();

    void midpoint(String vastValue);

    void linearChange();

    void thirdQuartile(String vastValue);

    void impression();

    void complete(String vastValue);
}
