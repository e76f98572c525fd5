/*
 * Declares the builders for the init request, the visit request and each event URL kind, plus the
 * two calls that prepare them: setSession supplies the host and session id, and ensureAdIdFetched
 * starts the ad id lookup. DefaultUrlBuilder implements it, adding refreshAdId for the ad id
 * callback.
 */
package com.valsalor.dvsdk.termor.report;

import com.valsalor.dvsdk.termor.response.BootstrapResponse;
import com.valsalor.dvsdk.termor.viewability.ViewabilityTracker;

public interface UrlBuilder {
    String buildInitUrl(String apiKey);
    String buildEventUrl(String impId, String adIdParam, double longitude, double latitude, long visiblePeriod, long visibleDuration, long totalPeriod, long totalDuration);
    String buildSizeEventUrl(String impId, float adWidth, float adHeight, String adIdParam, long videoDurationMillis, double longitude, double latitude,
                             long visiblePeriod,long visibleDuration,long totalPeriod,long totalDuration);
    /**
     * In DefaultUrlBuilder the last element of buckets is reported on its own and the rest are
     * summed, so buckets needs at least one element.
     */
    String buildQuartileEventUrl(String impId, int quartile, long adDurationWithoutSkippedTime, long[] buckets,
                                 long skippedTime, String adIdParam, double longitude, double latitude,
                                 long visiblePeriod,long visibleDuration,long totalPeriod,long totalDuration);
    String buildPlaybackEventUrl(String impId, long creationTimeStamp, long videoDuration, double longitude, double latitude,
                                 long visiblePeriod,long visibleDuration,long totalPeriod,long totalDuration, boolean percent50);

    /**
     * Adds a quartile to the plain playback event so the elapsed time can be repeated under a
     * quartile-specific key.
     */
    String buildQuartilePlaybackEventUrl(String impId, long creationTimeStamp, long videoDuration,
                                         double longitude, double latitude, long visiblePeriod,
                                         long visibleDuration, long totalPeriod, long totalDuration,
                                         boolean percent50, ViewabilityTracker.Quartile quartile);
    /**
     * impId may be null here; DefaultUrlBuilder then sends sessid as the first query parameter.
     */
    String buildErrorEventUrl(String impId,long videoDuration,String errorMessage,double longitude,double latitude);
    String buildBucketsEventUrl(String impId, long videoDuration, long[] buckets, double longitude, double latitude,
                                long visiblePeriod,long visibleDuration,long totalPeriod,long totalDuration);
    String buildCompanionEventUrl(String impId, String companionId, double longitude, double latitude);
    String buildTimingEventUrl(String impId, String adIdParam, double longitude, double latitude,
                               long visiblePeriod,long visibleDuration,long totalPeriod,long totalDuration);
    /**
     * jsEnabled only adds a parameter when false in DefaultUrlBuilder.
     */
    String buildVisitUrl(String apiKey,String pageUrl, String windowName, int windowCount, boolean jsEnabled, double longitude, double latitude, String adIdParam);

    void ensureAdIdFetched();
    /**
     * Implementations read the host and session id from this for every builder except
     * buildInitUrl, so it has to run first.
     */
    void setSession(BootstrapResponse session);
}
