package com.valsalor.dvsdk.termor.report.adid;

import android.content.Context;
import android.provider.Settings;

/**
 * Keeps the id the device gives this app (Settings.Secure.ANDROID_ID), read once; Play services'
 * advertising id is not available here.
 */
public class AdIdProvider {

    private static AdIdProvider instance;
    private final String adId;

    private AdIdProvider(Context context) {
        adId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static synchronized AdIdProvider getInstance(Context context) {
        if (instance == null) {
            instance = new AdIdProvider(context.getApplicationContext());
        }
        return instance;
    }

    public String getAdId() {
        return adId;
    }
}
