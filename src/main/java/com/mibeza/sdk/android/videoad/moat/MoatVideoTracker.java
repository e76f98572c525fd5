/*
 * Wraps a Moat reactive video tracker for one ad request and gates every call on the global
 * preconfig flag and the ad's own Moat settings. init builds the factory and tracker. The first
 * trackStart begins tracking on a view, and later calls only switch the target view and report
 * playing. fireEvent filters playback events and forwards them to the tracker on the UI thread.
 * Events are dropped before tracking starts and after a complete, skip or stop event, and release
 * clears the activity and request references.
 */
package com.mibeza.sdk.android.videoad.moat;

import android.app.Activity;
import android.view.View;

import com.moat.analytics.mobile.trm.MoatAdEvent;
import com.moat.analytics.mobile.trm.MoatAdEventType;
import com.moat.analytics.mobile.trm.MoatFactory;
import com.moat.analytics.mobile.trm.ReactiveVideoTracker;
import com.moat.analytics.mobile.trm.ReactiveVideoTrackerPlugin;
import com.mibeza.sdk.android.videoad.AdRequestManager;
import com.mibeza.sdk.android.videoad.AdSdk;

public class MoatVideoTracker {

	protected Activity activity;
	protected AdRequestManager.AdRequest adRequest;

	private MoatFactory moatFactory;
	private ReactiveVideoTracker videoTracker;

	private boolean trackingStarted = false;
	private boolean trackingFinished = false;
	private boolean startFired = false;
	/**
	 * Holds the video view position from the first trackStart; the complete event reports this
	 * value instead of the player position.
	 */
	private int startPosition = 0;

	// To block the duplicate Pause event
	private long lastPauseTime = 0;
	// To block the duplicate Play event
	private long lastPlayTime = 0;

	public MoatVideoTracker(Activity activity, AdRequestManager.AdRequest adRequest) {
		this.activity = activity;

		this.adRequest = adRequest;
	}

	public void init() {
		AdSdk.log("Moat: init :: Preconfig= " + AdSdk.moatPreconfigEnabled + " :: AdRequest= " + (adRequest.getAd().moatEnabled && adRequest.getAd().moatAdIds != null));
		// If any check fails, moatFactory and videoTracker stay null, so trackStart returns early
		// and tracking never starts.
		if (!AdSdk.moatPreconfigEnabled || !adRequest.getAd().moatEnabled || adRequest.getAd().moatAdIds == null) {
			AdSdk.log("Moat in Action: disabled, skipping init");
			return;
		}
		AdSdk.log("Moat: initializing");
		moatFactory = MoatFactory.create(activity);
		videoTracker = moatFactory.createCustomTracker(new ReactiveVideoTrackerPlugin(adRequest.getAd().moatPartnerCode));
	}

	public void fireEvent(final int playerPosition, MoatAdEventType moatAdEventType) {
		if (trackingFinished) {
			AdSdk.log("Moat: Tracking finished. Skipping: " + moatAdEventType.name());
			return;
		}

		if (!trackingStarted) {
			AdSdk.log("Moat: Tracking not started. Skipping: " + moatAdEventType.name());
			return;
		}

		if (!AdSdk.moatPreconfigEnabled || !adRequest.getAd().moatEnabled || adRequest.getAd().moatAdIds == null || videoTracker == null) {
			AdSdk.log("Moat in Action: disabled, skipping event: "
					+ moatAdEventType.name() + " :: " + playerPosition);
			return;
		}

		// A pause within 500 ms of the last accepted pause is dropped, as is a playing event
		// within 1000 ms of the last accepted one. For example, pauses at 0 and 300 ms keep only
		// the first. Timestamps update only when an event is accepted.
		if (moatAdEventType == MoatAdEventType.AD_EVT_PAUSED) {
			long currTime = System.currentTimeMillis();
			if (currTime - lastPauseTime < 500) return;
			lastPauseTime = currTime;
		} else if (moatAdEventType == MoatAdEventType.AD_EVT_PLAYING) {
			long currTime = System.currentTimeMillis();
			if (currTime - lastPlayTime < 1000) return;
			lastPlayTime = currTime;
		}

		// Start is forwarded at most once for the life of this tracker.
		if (moatAdEventType == MoatAdEventType.AD_EVT_START) {
			if (startFired) {
				AdSdk.log("Moat start already fired skipping event: " + moatAdEventType.name() + " :: " + playerPosition);
				return;
			} else {
				startFired = true;
			}
		}

		int calculatedPlayerPosition = playerPosition;
		// Complete, skipped and stopped end tracking, so later calls return at the first check.
		// Complete is sent with startPosition, e.g. 0 if tracking began at 0, whatever
		// playerPosition was passed.
		if (moatAdEventType == MoatAdEventType.AD_EVT_COMPLETE) {
			calculatedPlayerPosition = startPosition;
			trackingFinished = true;
		} else if (moatAdEventType == MoatAdEventType.AD_EVT_SKIPPED
				|| moatAdEventType == MoatAdEventType.AD_EVT_STOPPED) {
			trackingFinished = true;
		}
		AdSdk.log("Moat: Fire Tracking for: " + moatAdEventType.name() + " :: " + calculatedPlayerPosition);
		// The event is built now from the current values and dispatched later on the UI thread.
		activity.runOnUiThread(new Runnable() {
			MoatAdEvent event;

			public Runnable withEvent(MoatAdEventType eventType, final int positionMsec) {
				this.event = new MoatAdEvent(eventType, positionMsec);
				return this;
			}

			@Override
			public void run() {
				videoTracker.dispatchEvent(event);
			}
		}.withEvent(moatAdEventType, calculatedPlayerPosition));
	}

	public void trackStart(View targetView, int videoViewPosition, final int playerPosition) {
		AdSdk.log("Moat: TrackStart :: Preconfig= " + AdSdk.moatPreconfigEnabled + " :: AdRequest= " + (adRequest.getAd().moatEnabled && adRequest.getAd().moatAdIds != null));
		if (!AdSdk.moatPreconfigEnabled
				|| !adRequest.getAd().moatEnabled
				|| adRequest.getAd().moatAdIds == null
				|| videoTracker == null
		) {
			AdSdk.log("Moat in Action: disabled, skipping TrackStart");
			return;
		}

		if (!trackingStarted) {
			AdSdk.log("Moat:: start tracking on mediaPlayer/view with");
			adRequest.getAd().setMoatTracking(AdSdk.moatTrackingFlag);
			activity.runOnUiThread(new Runnable() {
				View view;
				int startPos;

				public Runnable setArgs(View view, final int startPos) {
					this.view = view;
					this.startPos = startPos;
					return this;
				}

				@Override
				public void run() {
					videoTracker.trackVideoAd(adRequest.getAd().moatAdIds, startPos, view);
				}
			}.setArgs(targetView, videoViewPosition));
			// Set right after posting, so any later call takes the retarget branch instead of
			// tracking again.
			trackingStarted = true;
			startPosition = videoViewPosition;
		} else {
			AdSdk.log("Moat: switching target view");
			videoTracker.changeTargetView(targetView);
			// This playing event goes through fireEvent's one-second throttle, so a retarget soon
			// after an accepted play sends nothing.
			this.fireEvent(playerPosition, MoatAdEventType.AD_EVT_PLAYING);
		}
	}

	public void release() {
		// init and trackStart read adRequest, so neither may be called after this.
		activity = null;
		adRequest = null;
	}

}
