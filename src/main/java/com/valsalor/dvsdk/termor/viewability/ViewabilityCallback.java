/*
 * Receives the tracked ad view after each processed viewport change.
 */
package com.valsalor.dvsdk.termor.viewability;

import android.view.View;

import java.lang.ref.WeakReference;

public interface ViewabilityCallback {
    void onProgress(WeakReference<View> ref);
}
