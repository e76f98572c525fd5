/*
 * Maps a visibility percentage to an integer bucket index.
 */
package com.valsalor.dvsdk.termor.report;

public interface PercentBucketer {
    int bucketOf(float percent);
}
