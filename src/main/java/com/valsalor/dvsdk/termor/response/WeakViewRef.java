/*
 * Pairs a weakly held view with a visibility flag fixed at construction; the view may be collected
 * meanwhile, so callers must null-check getView().get().
 */
package com.valsalor.dvsdk.termor.response;

import android.view.View;

import java.lang.ref.WeakReference;

public class WeakViewRef {

    private final WeakReference<View> viewRef;
    private final boolean visible;

    public WeakViewRef(WeakReference<View> viewRef, boolean visible) {
        this.viewRef = viewRef;
        this.visible = visible;
    }

    public WeakReference<View> getView() {
        return viewRef;
    }

    public boolean isVisible() {
        return visible;
    }
}
