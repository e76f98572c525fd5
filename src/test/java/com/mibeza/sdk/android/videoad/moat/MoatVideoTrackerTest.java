/*
 * Tests MoatVideoTracker against the Moat trackers that MoatFactory records. The tests cover which
 * conditions let init make a tracker, how trackStart starts once and then switches views, and
 * which events fireEvent passes on or drops. Each recorded tracker keeps its partner code, ids,
 * start position, view and events, and events() renders the newest tracker's events as
 * TYPE@position. The static flags and the recorded trackers persist between tests, so setUp resets
 * them.
 */
package com.mibeza.sdk.android.videoad.moat;

import static com.moat.analytics.mobile.trm.MoatAdEventType.AD_EVT_COMPLETE;
import static com.moat.analytics.mobile.trm.MoatAdEventType.AD_EVT_PAUSED;
import static com.moat.analytics.mobile.trm.MoatAdEventType.AD_EVT_PLAYING;
import static com.moat.analytics.mobile.trm.MoatAdEventType.AD_EVT_SKIPPED;
import static com.moat.analytics.mobile.trm.MoatAdEventType.AD_EVT_START;
import static com.moat.analytics.mobile.trm.MoatAdEventType.AD_EVT_STOPPED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.mibeza.sdk.android.videoad.AdRequestManager;
import com.mibeza.sdk.android.videoad.AdSdk;
import com.moat.analytics.mobile.trm.MoatAdEvent;
import com.moat.analytics.mobile.trm.MoatAdEventType;
import com.moat.analytics.mobile.trm.MoatFactory;
import com.moat.analytics.mobile.trm.ReactiveVideoTracker;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MoatVideoTrackerTest {
	private Activity activity;
	private AdRequestManager.Ad ad;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		AdSdk.moatPreconfigEnabled = true;
		AdSdk.moatTrackingFlag = true;
		ad = new AdRequestManager.Ad();
		ad.moatEnabled = true;
		ad.moatAdIds = Map.of("level1", "adv-7");
		ad.moatPartnerCode = "partner";
		// Without this, trackers from earlier tests would be counted, and moat() could return an
		// old one.
		MoatFactory.trackers.clear();
	}

	private MoatVideoTracker started(View view) {
		MoatVideoTracker t = new MoatVideoTracker(activity, new AdRequestManager.AdRequest(ad));
		t.init();
		// Start position 250 with the player at 0, so the checks can tell the start position from
		// event positions.
		t.trackStart(view, 250, 0);
		return t;
	}

	private static ReactiveVideoTracker moat() {
		// The newest tracker, the one made by the last started(...).
		return MoatFactory.trackers.get(MoatFactory.trackers.size() - 1);
	}

	private static String events() {
		List<String> out = new ArrayList<>();
		for (MoatAdEvent e : moat().events) out.add(e.type + "@" + e.position);
		return out.toString();
	}

	@Test
	public void videoAdIsTrackedFromStartToCompleteThenReleased() {
		View view = new View(activity);
		MoatVideoTracker t = started(view);
		t.fireEvent(0, AD_EVT_START);
		t.fireEvent(1500, AD_EVT_PAUSED);
		t.fireEvent(5000, AD_EVT_COMPLETE);

		assertEquals("partner", moat().partnerCode);
		assertEquals(ad.moatAdIds, moat().adIds);
		assertEquals(Integer.valueOf(250), moat().startPosition);
		assertSame(view, moat().view);
		// Starting the tracking marks the ad itself as tracked.
		assertTrue(ad.moatTracking);
		// complete is reported at the start position
		assertEquals("[AD_EVT_START@0, AD_EVT_PAUSED@1500, AD_EVT_COMPLETE@250]", events());

		// release clears the tracker's references to the activity and the request.
		t.release();
		assertNull(t.activity);
		assertNull(t.adRequest);
	}

	@Test
	public void initMakesATrackerOnlyWhenAllConditionsAllow() {
		for (int off = 0; off < 3; off++) {
			// Called again in each round to reset the flags and clear the recorded trackers.
			setUp();
			// Case 0 turns off the preconfig flag, case 1 the ad's own flag, and case 2 removes
			// the ad ids; each alone is enough for no tracker.
			AdSdk.moatPreconfigEnabled = off != 0;
			ad.moatEnabled = off != 1;
			ad.moatAdIds = off == 2 ? null : ad.moatAdIds;
			MoatVideoTracker t = started(new View(activity));
			t.fireEvent(0, AD_EVT_START);
			assertEquals("case " + off, 0, MoatFactory.trackers.size());
		}
	}

	@Test
	public void trackStartStartsOnceThenSwitchesViewAndReportsPlaying() {
		View first = new View(activity), second = new View(activity), third = new View(activity);
		MoatVideoTracker t = started(first);
		// A second trackStart keeps the first start position, 250, ignores 900, moves to the new
		// view and reports playing at 2000.
		t.trackStart(second, 900, 2000);
		assertEquals(1, MoatFactory.trackers.size());
		assertEquals(Integer.valueOf(250), moat().startPosition);
		assertSame(second, moat().view);
		assertEquals("[AD_EVT_PLAYING@2000]", events());

		// the playing it reports falls under the 1000 ms window
		t.trackStart(third, 900, 2100);
		assertSame(third, moat().view);
		assertEquals("[AD_EVT_PLAYING@2000]", events());
	}

	@Test
	public void fireEventDropsEarlyRepeatedAndLateEvents() throws Exception {
		MoatVideoTracker t = new MoatVideoTracker(activity, new AdRequestManager.AdRequest(ad));
		t.init();
		// init has made the Moat tracker, so events() can read it; it holds nothing yet.
		t.fireEvent(0, AD_EVT_START);
		assertEquals("before start", "[]", events());

		t.trackStart(new View(activity), 0, 0);
		t.fireEvent(10, AD_EVT_START);
		t.fireEvent(20, AD_EVT_PAUSED);
		t.fireEvent(30, AD_EVT_PLAYING);
		// These three repeat the ones just sent, within their windows, and are dropped.
		t.fireEvent(40, AD_EVT_START);
		t.fireEvent(50, AD_EVT_PAUSED);
		t.fireEvent(60, AD_EVT_PLAYING);
		assertEquals("[AD_EVT_START@10, AD_EVT_PAUSED@20, AD_EVT_PLAYING@30]", events());

		// Wall-clock sleeps, because the windows are measured in real time, not from positions.
		// PAUSED@70 comes 600 ms after PAUSED@20, past 500, so it passes; PLAYING@80 is about 600
		// ms after PLAYING@30, under 1000, so it is dropped.
		Thread.sleep(600);
		t.fireEvent(70, AD_EVT_PAUSED);
		t.fireEvent(80, AD_EVT_PLAYING);
		// About 1100 ms after PLAYING@30, past the 1000 ms window, PLAYING@90 passes.
		Thread.sleep(500);
		t.fireEvent(90, AD_EVT_PLAYING);
		assertEquals("[AD_EVT_START@10, AD_EVT_PAUSED@20, AD_EVT_PLAYING@30, AD_EVT_PAUSED@70, AD_EVT_PLAYING@90]", events());

		// Each end event is passed on and ends the tracking, so the pause and start after it are
		// dropped; each round uses a new tracker, read through moat().
		for (MoatAdEventType end : new MoatAdEventType[] {AD_EVT_COMPLETE, AD_EVT_SKIPPED, AD_EVT_STOPPED}) {
			t = started(new View(activity));
			t.fireEvent(100, end);
			t.fireEvent(110, AD_EVT_PAUSED);
			t.fireEvent(120, AD_EVT_START);
			assertEquals(1, moat().events.size());
			assertEquals(end, moat().events.get(0).type);
		}
	}
}
