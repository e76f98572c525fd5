package com.valsalor.dvsdk.termor.report.adid;

import android.content.Context;

/**
 * Asks AdIdProvider for the id once per process and calls back when it is known.
 */
public class AdIdHelper {

    public interface AdIdCallback {
        void refreshAdId();
    }

    private static boolean requested;

    public static boolean isAdIdRequested(Context context) {
        return requested;
    }

    public static void requestAdId(Context context, AdIdCallback callback) {
        requested = true;
        AdIdProvider.getInstance(context);
        callback.refreshAdId();
    }
}
