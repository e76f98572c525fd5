package com.mibeza.sdk.android.videoad;

import android.util.Log;

public class AdSdk {

	private static final String TAG = "AdSdk";

	// Set from the SDK's configuration: Moat may be used at all, and the value each ad records
	// when its Moat tracking starts.
	public static boolean moatPreconfigEnabled = false;
	public static boolean moatTrackingFlag = false;

	public static void log(String message) {
		Log.d(TAG, message);
	}
}
