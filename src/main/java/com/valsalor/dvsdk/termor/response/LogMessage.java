package com.valsalor.dvsdk.termor.response;

import java.io.Serializable;

/**
 * An immutable log entry. Level and tag have no getters but are part of the serialized form.
 */
public class LogMessage implements Serializable {

    private final String message;
    private final LogLevel level;
    private final String tag;

    public LogMessage(String message, LogLevel level, String tag) {
        this.message = message;
        this.level = level;
        this.tag = tag;
    }

    public String getMessage() {
        return message;
    }
}
