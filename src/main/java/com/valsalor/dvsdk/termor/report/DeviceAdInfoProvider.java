package com.valsalor.dvsdk.termor.report;

/**
 * The AdInfoProvider the SDK makes for this device.
 */
public class DeviceAdInfoProvider implements AdInfoProvider {
}
