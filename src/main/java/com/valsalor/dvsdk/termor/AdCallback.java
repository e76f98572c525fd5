package com.valsalor.dvsdk.termor;

/**
 * Implemented by the host app: told once the SDK has its configuration.
 */
public interface AdCallback {
    void onBootstrap();
}
