/*
 * Timer contract for one ad view. It reports player position, start time, timestamp and duration,
 * decides whether buckets should be recorded and records them under a BucketType.
 */
package com.valsalor.dvsdk.termor.managers;

public interface ViewTimer {

    public enum BucketType {
        DisplayBuckets,
        FirstQuartileVideoBuckets,
        MidQuartileVideoBuckets,
        ThirdQuartileVideoBuckets,
        CompleteVideoBuckets,
        VolumeChangedBuckets,
        DurationChangedBuckets;

        /**
         * Maps 0 to 6 to the constants in declaration order, matching ordinal(); any other index,
         * negative or too large, falls back to DisplayBuckets. Example: 4 gives
         * CompleteVideoBuckets, and 9 gives DisplayBuckets.
         */
        public static BucketType fromIndex(int index) {
            BucketType bucketType;
            switch (index) {
                case 0:
                    bucketType = BucketType.DisplayBuckets;
                    break;
                case 1:
                    bucketType = BucketType.FirstQuartileVideoBuckets;
                    break;
                case 2:
                    bucketType = BucketType.MidQuartileVideoBuckets;
                    break;
                case 3:
                    bucketType = BucketType.ThirdQuartileVideoBuckets;
                    break;
                case 4:
                    bucketType = BucketType.CompleteVideoBuckets;
                    break;
                case 5:
                    bucketType = BucketType.VolumeChangedBuckets;
                    break;
                case 6:
                    bucketType = BucketType.DurationChangedBuckets;
                    break;
                default:
                    bucketType = BucketType.DisplayBuckets;
                    break;
            }
            return bucketType;
        }
    }


    long getStartTime();

    long getPosition();

    long getTimestamp();


    long getDuration();

    boolean shouldRecordBuckets(float percentDec, boolean useVolume, int adViewId);

    void recordBuckets(int counter, BucketType bucketType, String vastValue);
}
