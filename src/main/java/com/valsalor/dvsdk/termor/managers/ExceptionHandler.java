/*
 * Single-method callback taking a caught exception; ErrorReporter implements it.
 */
package com.valsalor.dvsdk.termor.managers;

public interface ExceptionHandler {
    void handle(Exception ex);
}
