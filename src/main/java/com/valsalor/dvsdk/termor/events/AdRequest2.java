/*
 * Holds one tracking event as a mutable, serializable record. Event builders such as
 * MeasureRequest create a fresh one in createEvent, set sendStatus to NotSent and pick a
 * RequestType. Most accessors copy a value in or out unchanged, but two do more work.
 * setBucketType turns a ViewTimer bucket type into a small bucketIndex number. setMessage keeps a
 * value only when it is non-null and differs, ignoring case, from the last one it kept. Fields
 * that are never set keep Java defaults: null, 0 or false.
 */
package com.valsalor.dvsdk.termor.events;

import com.valsalor.dvsdk.termor.managers.ViewTimer;
import com.valsalor.dvsdk.termor.viewability.ViewabilityTracker;

import java.io.Serializable;

public class AdRequest2 implements Serializable {

    private String syncToken;
    private String adId;
    private String sessionId;
    private String placementId;
    private String deviceId;
    private int attempt;
    private boolean viewable;
    /**
     * Tells a consumer which fields matter, and each builder sets it once; for example
     * ErrorRequest sets ErrorRequest, while MeasureDictionaryRequest sets MeasureRequest.
     */
    private RequestType requestType;
    private boolean aboveFold;
    /**
     * Last value accepted by setMessage; lastMessage below is assigned at the same moment, so the
     * two are always equal once either is set.
     */
    private String message;
    /**
     * Timing values in milliseconds, copied as given by the builders; this class does no
     * conversion or range check, so the caller decides whether each is a point in time or a
     * duration.
     */
    private long durationMillis;
    private long dwellMillis;
    private long startMillis;
    private long minVisibleMillis;
    private long maxVisibleMillis;
    private long firstVisibleMillis;
    /**
     * From 1 to 4, derived by setBucketType; it stays 0 until that method runs.
     */
    private int bucketIndex;
    private float adWidth;
    private float adHeight;
    private String mediaUrl;
    /**
     * Delivery state of this record; the builders always start it at NotSent.
     */
    private SendStatus sendStatus;
    /**
     * Degrees from the last known location, or 0 when BaseRequest.fillLocation found none, so 0,0
     * can also mean unknown.
     */
    private double longitude;
    private double latitude;
    private int counter;
    private int eventIndex;
    private int retryCount;
    private String errorMessage;
    private ViewabilityTracker.Quartile quartile;

    public String getMediaUrl() {
        return mediaUrl;
    }

    public boolean isViewable() {
        return viewable;
    }

    public ViewabilityTracker.Quartile getQuartile() {
        return quartile;
    }

    private long lastVisibleMillis;
    /**
     * Stored by reference in setBuckets and returned the same way by getBuckets, so later changes
     * to the caller's array show up here and in anything serialized afterward.
     */
    private long[] buckets;
    /**
     * Case-insensitive duplicate filter for setMessage; it starts null, and equalsIgnoreCase(null)
     * is false, so the first non-null message is always accepted.
     */
    private String lastMessage;

    public long getStartMillis() {
        return startMillis;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setAdWidth(float adWidth) {
        this.adWidth = adWidth;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setStartMillis(long startMillis) {
        this.startMillis = startMillis;
    }

    public void setSendStatus(SendStatus sendStatus) {
        this.sendStatus = sendStatus;
    }

    public void setRequestType(RequestType requestType) {
        this.requestType = requestType;
    }

    public void setQuartile(ViewabilityTracker.Quartile quartile) {
        this.quartile = quartile;
    }

    /**
     * Maps the tracked bucket type to a number: CompleteVideoBuckets gives 4, ThirdQuartile 3, Mid
     * 2, and FirstQuartile or any other constant 1; for example, a MidQuartileVideoBuckets
     * argument leaves bucketIndex at 2.
     */
    public void setBucketType(ViewTimer.BucketType bucketType) {

        // Switching on a null enum throws NullPointerException, so bucketType must be non-null.
        switch (bucketType) {
            case CompleteVideoBuckets:
                bucketIndex = 4;
                break;
            case ThirdQuartileVideoBuckets:
                bucketIndex = 3;
                break;
            case MidQuartileVideoBuckets:
                bucketIndex = 2;
                break;
            case FirstQuartileVideoBuckets:
                bucketIndex = 1;
            default:
                bucketIndex = 1;
                break;
        }
    }

    /**
     * A null message is ignored and the previous one is kept; for example, setting "Start" then
     * "START" leaves message as "Start", while "Stop" after that replaces it.
     */
    public void setMessage(String message) {
        // a message equal to the last one is ignored
        if (message != null && !message.equalsIgnoreCase(lastMessage)) {
            this.message = message;
            lastMessage = message;
        }
    }

    public void setAboveFold(boolean aboveFold) {
        this.aboveFold = aboveFold;
    }

    public void setBuckets(long[] buckets) {
        this.buckets = buckets;
    }

    public long getMinVisibleMillis() {
        return minVisibleMillis;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setAdHeight(float adHeight) {
        this.adHeight = adHeight;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }

    public void setMinVisibleMillis(long minVisibleMillis) {
        this.minVisibleMillis = minVisibleMillis;
    }

    public void setSyncToken(String syncToken) {
        this.syncToken = syncToken;
    }

    public void setViewable(boolean viewable) {
        this.viewable = viewable;
    }

    public void setAttempt(int attempt) {
        this.attempt = attempt;
    }

    public long getMaxVisibleMillis() {
        return maxVisibleMillis;
    }

    public void setMaxVisibleMillis(long maxVisibleMillis) {
        this.maxVisibleMillis = maxVisibleMillis;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setEventIndex(int eventIndex) {
        this.eventIndex = eventIndex;
    }

    public long getDurationMillis() {
        return durationMillis;
    }

    public void setDurationMillis(long durationMillis) {
        this.durationMillis = durationMillis;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setDwellMillis(long dwellMillis) {
        this.dwellMillis = dwellMillis;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setFirstVisibleMillis(long firstVisibleMillis) {
        this.firstVisibleMillis = firstVisibleMillis;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setLastVisibleMillis(long lastVisibleMillis) {
        this.lastVisibleMillis = lastVisibleMillis;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public String getSyncToken() {
        return syncToken;
    }

    public String getAdId() {
        return adId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public int getAttempt() {
        return attempt;
    }

    public boolean isAboveFold() {
        return aboveFold;
    }

    public int getEventIndex() {
        return eventIndex;
    }

    public float getAdWidth() {
        return adWidth;
    }

    public float getAdHeight() {
        return adHeight;
    }

    public long getFirstVisibleMillis() {
        return firstVisibleMillis;
    }

    public long getLastVisibleMillis() {
        return lastVisibleMillis;
    }

    public RequestType getRequestType() {
        return requestType;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public long[] getBuckets() {
        return buckets;
    }

    public int getBucketIndex() {
        return bucketIndex;
    }

    public SendStatus getSendStatus() {
        return sendStatus;
    }

    public int getCounter() {
        return counter;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public long getDwellMillis() {
        return dwellMillis;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Values that no other field holds: the impression id from the visit answer, the URL the
     * request is sent to, and the visit's own values.
     */
    private String impressionId;
    private String url;
    private String apiKey;
    private String pageUrl;
    private String activityName;
    private int sequence;
    private boolean javaScriptEnabled;
    private String eventName;
    private int orientation;
    private int audioBucket;
    private boolean isNative;

    public String getImpressionId() {
        return impressionId;
    }

    public void setImpressionId(String impressionId) {
        this.impressionId = impressionId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public boolean isJavaScriptEnabled() {
        return javaScriptEnabled;
    }

    public void setJavaScriptEnabled(boolean javaScriptEnabled) {
        this.javaScriptEnabled = javaScriptEnabled;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setAudioBucket(int audioBucket) {
        this.audioBucket = audioBucket;
    }

    public void setNative(boolean isNative) {
        this.isNative = isNative;
    }

    /**
     * Delivery states; builders create records as NotSent, and setSendStatus accepts any value at
     * any time, so moving through Sending to Sent is up to the caller.
     */
    public enum SendStatus {
        NotSent,
        Sending,
        Sent
    }
}
