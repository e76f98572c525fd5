/*
 * Callback for a bootstrap request: receives the configuration or a message.
 */
package com.valsalor.dvsdk.termor.managers;

import com.valsalor.dvsdk.termor.response.BootstrapResponse;

public interface StatusListener {
    public void onConfig(BootstrapResponse response);

    public void onMessage(String message);
}
