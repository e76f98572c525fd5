/*
 * Plain data holders: an AdRequest keeps a fixed Ad, and that Ad exposes its Moat fields publicly,
 * with a setter only for moatTracking.
 */
package com.mibeza.sdk.android.videoad;

import java.util.Map;

public class AdRequestManager {

	public static class AdRequest {
		private final Ad ad;

		public AdRequest(Ad ad) {
			this.ad = ad;
		}

		public Ad getAd() {
			return ad;
		}
	}

	/** The ad an AdRequest was answered with: its Moat settings. */
	public static class Ad {
		public boolean moatEnabled;
		public Map<String, String> moatAdIds;
		public String moatPartnerCode;
		public boolean moatTracking;

		public void setMoatTracking(boolean moatTracking) {
			this.moatTracking = moatTracking;
		}
	}
}
