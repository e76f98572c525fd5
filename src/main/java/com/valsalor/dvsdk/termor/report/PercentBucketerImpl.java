/*
 * Implements PercentBucketer as one ternary chain over fixed ten-point ranges, with no state.
 */
package com.valsalor.dvsdk.termor.report;

public class PercentBucketerImpl implements PercentBucketer {
    // 0 for exactly 0, 1..10 for each open ten-percent range, 11 for exactly 100, 12 for anything else
    @Override
    public int bucketOf(float percent) {
        // Exact boundaries other than 0 and 100 fall through to 12: 10, 50.0 and 90 all give 12,
        // as do negatives, values above 100 and NaN.
        return percent == 0 ?
                0 : 0 < percent && percent < 10 ?
                1 : 10 < percent && percent < 20 ?
                2 : 20 < percent && percent < 30 ?
                3 : 30 < percent && percent < 40 ?
                4 : 40 < percent && percent < 50 ?
                5 : 50 < percent && percent < 60 ?
                6 : 60 < percent && percent < 70 ?
                7 : 70 < percent && percent < 80 ?
                8 : 80 < percent && percent < 90 ?
                9 : 90 < percent && percent < 100 ?
                10 : percent == 100 ?
                11 : 12;
    }
}
