package com.valsalor.dvsdk.termor;

/**
 * Thrown when the SDK is given a Context that is not an Activity.
 */
public class InvalidContextException extends RuntimeException {
    public InvalidContextException(String message) {
        super(message);
    }
}
