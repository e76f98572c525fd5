package com.valsalor.dvsdk.termor.managers;

import com.valsalor.dvsdk.termor.response.ImpressionInfo;

/**
 * Receives the impression a visit request was answered with.
 */
public interface RequestListener {
    void onResponse(ImpressionInfo response);
}
