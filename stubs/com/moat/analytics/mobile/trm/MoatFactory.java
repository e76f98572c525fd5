// Stand-in for the Moat analytics SDK's MoatFactory: makes plain trackers and keeps them for the caller to see.
package com.moat.analytics.mobile.trm;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class MoatFactory {

	/** Every tracker made so far, oldest first. */
	public static final List<ReactiveVideoTracker> trackers = new ArrayList<>();

	public static MoatFactory create(Activity activity) {
		return new MoatFactory();
	}

	public ReactiveVideoTracker createCustomTracker(ReactiveVideoTrackerPlugin plugin) {
		ReactiveVideoTracker tracker = new ReactiveVideoTracker(plugin.partnerCode);
		trackers.add(tracker);
		return tracker;
	}
}
