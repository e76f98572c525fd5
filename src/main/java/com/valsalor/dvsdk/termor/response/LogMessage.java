package com.valsalor.dvsdk.termor.response;

import java.io.Serializable;

/**
 * An immutable log entry. Level and time have no getters but are part of the serialized form.
 */
public class LogMessage implements Serializable {

    private final String message;
    private final LogLevel level;
    private final String time;

    public LogMessage(String message, LogLevel level, String time) {
        this.message = message;
        this.level = level;
        this.time = time;
    }

    public String getMessage() {
        return message;
    }
}
