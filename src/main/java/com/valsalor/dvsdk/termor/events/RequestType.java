/*
 * Lists the kinds of events; each AdRequest2 carries one in requestType, and fromIndex turns a
 * number into a kind.
 */
package com.valsalor.dvsdk.termor.events;

public enum RequestType {
    BootstrapRequest,
    VisitRequest,
    MeasureRequest,
    ViewedRequest,
    MuteRequest,
    PauseRequest,
    BucketsRequest,
    ErrorRequest,
    SyncOperation,
    BucketsVideoRequest,
    VideoRequest,
    ViewedQuartileRequest;

    // only indices 1..7 are looked up, anything else maps to VisitRequest
    public static RequestType fromIndex(int index) {
        if (index > 0 && index <= 7) {
            RequestType[] types = values();
            int length = types.length;
            for (int i = 0; i < length; ++i) {
                RequestType value = types[i];
                // Matched by ordinal, so reordering constants changes the mapping; for example, 2
                // gives MeasureRequest, 7 gives ErrorRequest, and 0 or 8 gives VisitRequest.
                if (index == value.ordinal()) {
                    return value;
                }
            }
        }
        return VisitRequest;
    }
}
