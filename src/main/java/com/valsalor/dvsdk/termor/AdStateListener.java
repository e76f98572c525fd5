package com.valsalor.dvsdk.termor;

/**
 * Implemented by the host app: told, with the ad's key, when that ad's events go out.
 */
public interface AdStateListener {
    void onMeasured(String adKey);

    void onViewed(String adKey);

    void onVisited(String adKey);
}
