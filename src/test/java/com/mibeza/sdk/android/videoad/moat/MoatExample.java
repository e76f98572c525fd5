/*
 * Runs one video ad through MoatVideoTracker from init to release, feeding it events it passes on
 * and events it drops. It then prints what the Moat tracker recorded: the partner code, the ad
 * ids, the start position, whether tracking ended on the full-screen view, and each event with its
 * position. Nothing is asserted; the output shows the result.
 */
package com.mibeza.sdk.android.videoad.moat;

import android.app.Activity;
import android.view.View;

import com.mibeza.sdk.android.videoad.AdRequestManager;
import com.mibeza.sdk.android.videoad.AdSdk;
import com.moat.analytics.mobile.trm.MoatAdEvent;
import com.moat.analytics.mobile.trm.MoatAdEventType;
import com.moat.analytics.mobile.trm.MoatFactory;
import com.moat.analytics.mobile.trm.ReactiveVideoTracker;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** README example: a video ad's calls to MoatVideoTracker, and what the Moat stand-in received. */
@RunWith(RobolectricTestRunner.class)
public class MoatExample {

	@Test
	public void run() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Without the preconfig flag, init makes no tracker.
		AdSdk.moatPreconfigEnabled = true;
		AdRequestManager.Ad ad = new AdRequestManager.Ad();
		ad.moatEnabled = true;
		ad.moatAdIds = Map.of("level1", "advertiser-7");
		ad.moatPartnerCode = "examplepartner";

		MoatVideoTracker tracker = new MoatVideoTracker(activity, new AdRequestManager.AdRequest(ad));
		// init creates the Moat tracker from the ad's partner code and ids.
		tracker.init();
		tracker.fireEvent(0, MoatAdEventType.AD_EVT_START);      // dropped: not started yet
		// First trackStart: start position 0 on this view, the position printed below.
		tracker.trackStart(new View(activity), 0, 0);
		tracker.fireEvent(0, MoatAdEventType.AD_EVT_START);
		tracker.fireEvent(4000, MoatAdEventType.AD_EVT_PAUSED);
		tracker.fireEvent(4100, MoatAdEventType.AD_EVT_PAUSED);  // dropped: within 500 ms
		View fullScreen = new View(activity);
		tracker.trackStart(fullScreen, 0, 4200);                 // new view, reports playing
		// Complete is passed on at the start position, so it prints at 0 ms rather than 15000.
		tracker.fireEvent(15000, MoatAdEventType.AD_EVT_COMPLETE);
		tracker.fireEvent(15000, MoatAdEventType.AD_EVT_STOPPED); // dropped: finished
		// release drops the tracker's activity and request; the Moat tracker stays in
		// MoatFactory.trackers for printing.
		tracker.release();

		// Index 0: this run makes one tracker, and MoatFactory.trackers is not cleared here.
		ReactiveVideoTracker moat = MoatFactory.trackers.get(0);
		System.out.println("Moat partner " + moat.partnerCode + ", ids " + moat.adIds
				+ ", start position " + moat.startPosition + ", on the full-screen view " + (moat.view == fullScreen));
		for (MoatAdEvent event : moat.events) {
			System.out.println("Moat event " + event.type + " at " + event.position + " ms");
		}
	}
}
