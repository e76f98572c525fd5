// Stand-in for the Moat analytics SDK's ReactiveVideoTracker: keeps what it is given, sends nothing.
package com.moat.analytics.mobile.trm;

import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReactiveVideoTracker {

	public final String partnerCode;
	public Map<String, String> adIds;
	public Integer startPosition;
	public View view;
	/** Each dispatched event, in order. */
	public final List<MoatAdEvent> events = new ArrayList<>();

	ReactiveVideoTracker(String partnerCode) {
		this.partnerCode = partnerCode;
	}

	public void trackVideoAd(Map<String, String> adIds, Integer startPosition, View view) {
		this.adIds = adIds;
		this.startPosition = startPosition;
		this.view = view;
	}

	public void changeTargetView(View view) {
		this.view = view;
	}

	public void dispatchEvent(MoatAdEvent event) {
		events.add(event);
	}
}
