/*
 * Tracks how long one ad view stays at least half visible, and sends a viewed event plus one event
 * per quartile once enough visible time builds up. Run as a thread, it checks the view is still
 * alive, reads the activity's window focus and hands the view to the AdStateProvider with itself
 * as listener. Each onViewportChanged fraction becomes a percentage that drives two counters: one
 * for the single viewed event and one for the current quartile's event. advanceQuartile, called
 * from outside, moves to the next quartile, clears its counter and rearms its event.
 */
package com.valsalor.dvsdk.termor.viewability;

import android.app.Activity;
import android.media.AudioManager;
import android.view.View;

import com.valsalor.dvsdk.termor.managers.AdStateProvider;
import com.valsalor.dvsdk.termor.managers.ExceptionHandler;
import com.valsalor.dvsdk.termor.managers.RequestHandler;
import com.valsalor.dvsdk.termor.managers.ViewTimer;
import com.valsalor.dvsdk.termor.managers.ViewportListener;
import com.valsalor.dvsdk.termor.response.BootstrapResponse;
import com.valsalor.dvsdk.termor.response.LogLevel;
import com.valsalor.dvsdk.termor.response.WeakViewRef;

import java.lang.ref.WeakReference;

public class ViewabilityTracker extends Thread implements ViewportListener {

    private final ViewTimer viewTimer;
    private final AdStateProvider inspector;

    private final WeakViewRef adView;
    private WeakReference<Activity> activityRef;
    private long visibleMillis;
    /**
     * Guards the viewed request so it goes out at most once for this tracker.
     */
    private boolean impressionSent;

    private final AudioManager audioManager;
    private final int durationThreshold;
    private final RequestHandler eventSender;
    private final com.valsalor.dvsdk.termor.report.ViewabilityListener logger;
    private final BootstrapResponse session;
    private final ExceptionHandler errorHandler;
    private final String tagId;
    private final int viewHash;
    /**
     * Sticky: set once any update sees a nonzero music volume, and never cleared here.
     */
    private boolean audible;

    /**
     * Quartile whose event is pending; quartileMillis and quartileSent count and guard only that
     * quartile.
     */
    private Quartile quartile;
    private long quartileMillis;
    private boolean quartileSent;

    private ViewabilityCallback callback;
    public enum Quartile {
        FirstQuartile,
        SecondQuartile,
        ThirdQuartile,
        ForthQuartile,
    }


    public ViewabilityTracker(BootstrapResponse session,
                              final WeakReference<Activity> activityRef,
                              final WeakViewRef adView,
                              final RequestHandler eventSender,
                              final ViewTimer viewTimer,
                              final AdStateProvider inspector,
                              final AudioManager audioManager,
                              final com.valsalor.dvsdk.termor.report.ViewabilityListener
                                      logger,
                              final ExceptionHandler errorHandler,
                              final int durationThreshold,
                              final String tagId) {

        this.session = session;
        this.activityRef = activityRef;
        this.adView = adView;
        this.eventSender = eventSender;
        this.viewTimer = viewTimer;
        this.inspector = inspector;
        this.audioManager = audioManager;
        this.durationThreshold = durationThreshold;
        this.visibleMillis = 0;
        this.impressionSent = false;
        this.logger = logger;
        this.errorHandler = errorHandler;
        this.tagId = tagId;

        // viewHash keys this view for ViewTimer and the logger. It is the tagId hash when a tagId
        // is given, else the view's own hashCode, so with a null tagId the view must still be
        // reachable here.
        this.viewHash = tagId == null ? adView.getView().get().hashCode() : tagId.hashCode();

        this.audible = false;
        this.quartile = Quartile.FirstQuartile;
        this.quartileMillis = 0;
        this.quartileSent = false;
    }

    /**
     * visibilityPercent is on a 0-100 scale. Counters grow by session.getViewabilityPeriod() per recorded
     * update and reset at 50 or below. An update above 50 that is not recorded leaves them
     * unchanged; exactly 50 counts only if shouldRecordBuckets agrees.
     */
    private void updateViewability(final float visibilityPercent) {

        // once audible, the ad stays marked as audible
        if (audioManager != null
                && audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) > 0) {
            this.audible = true;
        }

        if (viewTimer.shouldRecordBuckets(visibilityPercent, audible, viewHash)
                && visibilityPercent >= 50) {

            // Checked before this update's time is added. With a 200 ms viewability period and a 1000 ms
            // threshold, the event goes out on the sixth consecutive recorded update, with the
            // counter at 1000. It is sent at most once per tracker.
            if (visibleMillis >= durationThreshold && !impressionSent) {

                eventSender.startViewedRequest(viewHash,
                        viewTimer.getPosition(),
                        viewTimer.getStartTime(),
                        viewTimer.getDuration(),
                        viewTimer.getTimestamp(),
                        adView.isVisible());

                impressionSent = true;

            }

            visibleMillis += session.getViewabilityPeriod();

            // Same rule as the viewed event but on quartileMillis, which advanceQuartile clears,
            // so each quartile needs durationThreshold of recorded time counted from its own
            // start. The pending quartile is sent with the event.
            if (quartileMillis >= durationThreshold && !quartileSent) {

                eventSender.startViewedQuartileRequest(viewHash,
                        viewTimer.getPosition(),
                        viewTimer.getStartTime(),
                        viewTimer.getDuration(),
                        viewTimer.getTimestamp(),
                        adView.isVisible(),
                        quartile);

                quartileSent = true;
            }

            quartileMillis += session.getViewabilityPeriod();

        } else if (visibilityPercent <= 50) {
            visibleMillis = 0;
            quartileMillis = 0;
        }

        // Logged on every update, whichever branch ran, with the counter value after this update.
        logger.onPercentChanged(visibilityPercent, viewHash);
        logger.onStateChanged(visibleMillis, viewHash);
    }

    @Override
    public void onViewportChanged(View view, float fraction) {
        // fraction runs from 0 to 1; 0.6 becomes 60 percent here.
        updateViewability(fraction * 100);

        if (callback != null) {
            callback.onProgress(adView.getView());
        }
    }

    /**
     * Steps from the given quartile, not the stored one. FirstQuartile leads to SecondQuartile and
     * so on, each step rearming the event, while ForthQuartile stays put and marks its event sent,
     * which stops further quartile events. The counter is cleared in every case.
     */
    public void advanceQuartile(Quartile quartile) {
        this.quartileMillis = 0;

        if (quartile == Quartile.FirstQuartile) {
            this.quartile = Quartile.SecondQuartile;
            quartileSent = false;
        } else if (quartile == Quartile.SecondQuartile) {
            this.quartile = Quartile.ThirdQuartile;
            quartileSent = false;
        } else if (quartile == Quartile.ThirdQuartile) {
            this.quartile = Quartile.ForthQuartile;
            this.quartileSent = false;

        } else if (quartile == Quartile.ForthQuartile) {
            quartileSent = true;
        }

    }

    public void setCallback(ViewabilityCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            if (adView.getView().get() == null) {
                logger.onLog("inspectedView == null, aborting js inspection", LogLevel.ERROR);
                return;
            }

            // Focus stays false when there is no activity reference or the activity has been
            // collected.
            boolean focused = false;

            if (activityRef != null && activityRef.get() != null) {
                focused = activityRef.get().hasWindowFocus();
            }

            // Passing this as the listener lets the inspector report back through
            // onViewportChanged.
            inspector.inspect(adView.getView(), focused, this);
        } catch (Exception e) {
            errorHandler.handle(e);
        }
    }

}
