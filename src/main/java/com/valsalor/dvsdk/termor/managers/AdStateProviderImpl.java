package com.valsalor.dvsdk.termor.managers;

import android.graphics.Rect;
import android.view.View;

import com.valsalor.dvsdk.termor.report.AdInfoProvider;

import java.lang.ref.WeakReference;

/**
 * The visible fraction is the part of the view's area inside its window. A collected, detached or
 * hidden view, an empty one, or one in a window without focus gives 0.
 */
class AdStateProviderImpl implements AdStateProvider {

    private final AdInfoProvider adInfoProvider;

    AdStateProviderImpl(AdInfoProvider adInfoProvider) {
        this.adInfoProvider = adInfoProvider;
    }

    @Override
    public void inspect(WeakReference<View> viewRef, boolean windowFocused, ViewportListener listener) {
        View view = viewRef == null ? null : viewRef.get();
        float fraction = 0;
        Rect visible = new Rect();
        if (view != null && windowFocused && view.isShown() && view.getWidth() > 0 && view.getHeight() > 0
                && view.getGlobalVisibleRect(visible)) {
            fraction = (float) visible.width() * visible.height() / ((float) view.getWidth() * view.getHeight());
        }
        listener.onViewportChanged(view, fraction);
    }
}
