package com.valsalor.dvsdk.termor.report;

/**
 * The device's ad information, handed to the params provider.
 */
public interface AdInfoProvider {
}
