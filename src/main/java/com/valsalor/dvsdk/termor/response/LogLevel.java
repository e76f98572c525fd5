/*
 * Severity levels for log lines, from ERROR down to VERBOSE.
 */
package com.valsalor.dvsdk.termor.response;

public enum  LogLevel {
    ERROR, WARNING, INFO, DEBUG, VERBOSE
}
