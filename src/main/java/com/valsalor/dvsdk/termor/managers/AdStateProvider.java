package com.valsalor.dvsdk.termor.managers;

import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Works out how much of an ad view is on screen and hands the fraction to the listener.
 */
public interface AdStateProvider {
    void inspect(WeakReference<View> viewRef, boolean windowFocused, ViewportListener listener);
}
