package com.valsalor.dvsdk.termor;

/**
 * Set through registerLogListener; with DEBUG the SDK's messages also go to logcat.
 */
public enum LogMode {
    DEBUG
}
