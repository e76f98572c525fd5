package com.valsalor.dvsdk.termor.managers;

import android.view.View;

/**
 * Receives the fraction (0 to 1) of a view that is visible in its window.
 */
public interface ViewportListener {
    void onViewportChanged(View view, float fraction);
}
