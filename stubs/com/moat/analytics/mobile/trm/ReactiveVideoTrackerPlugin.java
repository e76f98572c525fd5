// Stand-in for the Moat analytics SDK's ReactiveVideoTrackerPlugin: holds the partner code.
package com.moat.analytics.mobile.trm;

public class ReactiveVideoTrackerPlugin {

	public final String partnerCode;

	public ReactiveVideoTrackerPlugin(String partnerCode) {
		this.partnerCode = partnerCode;
	}
}
