/*
 * Assembles the tracking URLs the SDK sends: an init URL built from the API key and app identity,
 * a visit URL, and a family of event.gif URLs for size, quartile, playback, error, bucket,
 * companion, timing and generic events of one impression. Every URL built after init takes its
 * host and session id from the BootstrapResponse handed to setSession, and each URL gets a random
 * cbust integer. The idfa field starts null and is filled only when refreshAdId runs, which
 * ensureAdIdFetched arranges by registering this object with AdIdHelper; URLs built before then
 * leave idfa out.
 */
package com.valsalor.dvsdk.termor.report;

import android.content.Context;
import android.net.Uri;
import android.util.DisplayMetrics;

import com.valsalor.dvsdk.termor.report.adid.AdIdHelper;
import com.valsalor.dvsdk.termor.report.adid.AdIdProvider;
import com.valsalor.dvsdk.termor.response.BootstrapResponse;
import com.valsalor.dvsdk.termor.viewability.ViewabilityTracker;

import java.net.URLEncoder;
import java.util.Random;

/**
 * Query strings are built by plain concatenation. Only the location values and a visit's page URL
 * and window name are URL-encoded, and every result has all spaces stripped. Every builder except
 * buildInitUrl dereferences session, so setSession must come first.
 */
public class DefaultUrlBuilder implements AdIdHelper.AdIdCallback, UrlBuilder {

    /**
     * Null or empty until refreshAdId copies the ad id in; every builder appends &idfa only when
     * this is non-empty, so early URLs lack the key entirely.
     */
    private String idfa;
    /**
     * Supplies the application label, package name and display metrics read by the init, visit and
     * size builders.
     */
    private Context context;
    /**
     * Host and session id for every URL except the init URL; null until setSession runs.
     */
    private BootstrapResponse session;

    public DefaultUrlBuilder(Context context) {
        this.context = context;
    }

    /**
     * Appends both coordinates only when both are non-zero, so a point on the equator or prime
     * meridian is dropped whole: longitude 13.4 with latitude 0.0 adds neither lo nor la.
     */
    private void appendLocation(double longitude, double latitude, StringBuilder strBuilder) {
        if (longitude != 0.0 && latitude != 0.0) {
            try {
                strBuilder.append("&lo=").append(URLEncoder.encode(String.valueOf(longitude),"utf-8"));
                strBuilder.append("&la=").append(URLEncoder.encode(String.valueOf(latitude),"utf-8"));
            } catch (Exception e) {
            }
        }
    }

    /**
     * Does not read session, so it can run before any bootstrap response exists; the host is fixed
     * and the app name is resolved from the application label resource.
     */
    public String buildInitUrl(String apiKey){

        int stringId = context.getApplicationInfo().labelRes;
        String appName = context.getString(stringId);
        String packageName = context.getPackageName();

        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append("https://tracking.example/mobinit.json");
        strBuilder.append("?apikey=").append(apiKey);
        strBuilder.append("&naid=").append(packageName);
        strBuilder.append("&nan=").append(appName);
        strBuilder.append("&abc=").append(packageName);
        strBuilder.append("&dsv=").append("1.58");
        if(!(idfa == null || idfa.isEmpty()))
            strBuilder.append("&idfa=").append(idfa);
        // A fresh Random per call gives each URL its own cbust value, which can be negative, e.g.
        // cbust=-182734.
        strBuilder.append("&cbust=").append(new Random().nextInt());
        // The space strip also hits the unencoded app name, so a label of "My App" is sent as
        // nan=MyApp.
        return strBuilder.toString().replace(" ", "");
    }
    /**
     * Reports the ad size against a viewport that is measured here from the device display rather
     * than passed in by the caller.
     */
    public String buildSizeEventUrl(String impId,float adWidth, float adHeight, String adIdParam, long videoDurationMillis, double longitude, double latitude
            , long visiblePeriod,long visibleDuration,long totalPeriod,long totalDuration) {

        StringBuilder eventUrl = new StringBuilder();
        // session.getUrl() is used as a bare host, with the scheme prepended here; every
        // session-based builder does the same.
        eventUrl.append("https://").append(session.getUrl());
        eventUrl.append("/event.gif");
        eventUrl.append("?impid=").append(impId);
        eventUrl.append("&sessid=").append(session.getSessionId());
        eventUrl.append("&dsv=").append("1.58");

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        // Converts pixels to density-independent units: a 1080-pixel-wide screen at density 3.0
        // gives vpwdth=360.0, appended in float form.
        float vpWidth = (float)metrics.widthPixels/metrics.density;
        float vpHeight = (float)metrics.heightPixels/metrics.density;

        eventUrl.append("&vpwdth=").append(vpWidth);
        eventUrl.append("&vphgt=").append(vpHeight);

        eventUrl.append("&adwdth=").append(adWidth);
        eventUrl.append("&adhgt=").append(adHeight);
        eventUrl.append("&ismms=").append(videoDurationMillis);
        if(!(idfa == null || idfa.isEmpty())) {
            eventUrl.append("&idfa=").append(idfa);
        }
        appendLocation(longitude, latitude,eventUrl);
        eventUrl.append("&cbust=").append(new Random().nextInt());
        eventUrl.append("&vmsp=").append(visiblePeriod);
        eventUrl.append("&vmsl=").append(visibleDuration);
        eventUrl.append("&tmsp=").append(totalPeriod);
        eventUrl.append("&tmsl=").append(totalDuration);
        eventUrl.append("&vit=").append("4");
        // adIdParam is appended raw after an ampersand, so the caller supplies it already in
        // key=value form; null or empty adds nothing.
        if (adIdParam != null && !adIdParam.isEmpty()) {
            eventUrl.append("&").append(adIdParam);
        }
        return eventUrl.toString().replace(" ", "");
    }

    /**
     * Reports one quartile: ismms and isavmms both carry adDurationWithoutSkippedTime, and buckets
     * is read as per-bucket values followed by one trailing element that goes to napt.
     */
    @Override
    public String buildQuartileEventUrl(String impId, int quartile, long adDurationWithoutSkippedTime, long[] buckets,
                                        long skippedTime, String adIdParam, double longitude, double latitude,
                                        long visiblePeriod,long visibleDuration,long totalPeriod,long totalDuration) {
        StringBuilder eventUrl = new StringBuilder();
        eventUrl.append("https://").append(session.getUrl());
        eventUrl.append("/event.gif");
        eventUrl.append("?impid=").append(impId);
        eventUrl.append("&sessid=").append(session.getSessionId());
        eventUrl.append("&dsv=").append("1.58");
        eventUrl.append("&ismms=").append(adDurationWithoutSkippedTime);
        eventUrl.append("&isavmms=").append(adDurationWithoutSkippedTime);
        eventUrl.append("&vit=").append("4");
        if (adIdParam != null && !adIdParam.isEmpty()) {
            eventUrl.append("&").append(adIdParam);
        }

        long pixelsVisibleInBucketsSum = 0;
        // Scans all but the last bucket and omits zeros, so quartile 2 with buckets {0, 40, 0, 7}
        // yields only q2b1=40, then isbxdms=40 and napt=7.
        for (int bucketIndex = 0; bucketIndex < buckets.length - 1; bucketIndex++) {
            if (buckets[bucketIndex] != 0) {
                eventUrl.append("&").append("q").append(quartile).append("b").append(bucketIndex).append("=").append(buckets[bucketIndex]);
                pixelsVisibleInBucketsSum += buckets[bucketIndex];
            }
        }

        // The skipped time is keyed by quartile number, e.g. q3ad=1200 for quartile 3 with 1200
        // skipped.
        eventUrl.append("&").append("q").append(quartile).append("ad").append("=").append(skippedTime);

        eventUrl.append("&isbxdms=").append(pixelsVisibleInBucketsSum);
        // buckets needs at least one element; an empty array throws ArrayIndexOutOfBoundsException
        // at this read.
        eventUrl.append("&napt=").append(buckets[buckets.length-1]);

        if (idfa != null && !idfa.isEmpty()) eventUrl.append("&idfa=").append(idfa);
        appendLocation(longitude,latitude,eventUrl);
        eventUrl.append("&cbust=").append(new Random().nextInt());
        eventUrl.append("&vmsp=").append(visiblePeriod);
        eventUrl.append("&vmsl=").append(visibleDuration);
        eventUrl.append("&tmsp=").append(totalPeriod);
        eventUrl.append("&tmsl=").append(totalDuration);

        return eventUrl.toString().replace(" ", "");
    }

    /**
     * Builds a playback event whose elapsed time is computed here from creationTimeStamp against
     * the current clock.
     */
    @Override
    public String buildPlaybackEventUrl(String impId, long creationTimeStamp, long videoDurationMillis, double longitude,
                                        double latitude, long visiblePeriod,long visibleDuration,long totalPeriod,long totalDuration, boolean percent50) {
        // Math.abs keeps the elapsed time non-negative even for a timestamp ahead of the clock:
        // created at 1000 with now at 4500 gives isiabvms=3500, as does created at 8000.
        long creationTimeMillis = Math.abs(System.currentTimeMillis() - creationTimeStamp);

        StringBuilder eventUrl = new StringBuilder();
        eventUrl.append("https://").append(session.getUrl());
        eventUrl.append("/event.gif");
        eventUrl.append("?impid=").append(impId);
        eventUrl.append("&sessid=").append(session.getSessionId());
        eventUrl.append("&dsv=").append("1.58");
        // The boolean is written literally as true or false.
        eventUrl.append("&ispvms=").append(percent50);
        eventUrl.append("&vit=").append("4");
        eventUrl.append("&isiabvms=").append(creationTimeMillis);
        eventUrl.append("&ismms=").append(videoDurationMillis);
        if (idfa != null && !idfa.isEmpty()) {
            eventUrl.append("&idfa=").append(idfa);
        }
        appendLocation(longitude, latitude, eventUrl);
        eventUrl.append("&cbust=").append(new Random().nextInt());
        eventUrl.append("&vmsp=").append(visiblePeriod);
        eventUrl.append("&vmsl=").append(visibleDuration);
        eventUrl.append("&tmsp=").append(totalPeriod);
        eventUrl.append("&tmsl=").append(totalDuration);
        return eventUrl.toString().replace(" ", "");
    }

    /**
     * Sends the same parameters as buildPlaybackEventUrl, then repeats the elapsed time under a
     * key chosen by the quartile.
     */
    @Override
    public String buildQuartilePlaybackEventUrl(String impId, long creationTimeStamp,
                                                long videoDurationMillis, double longitude,
                                                double latitude, long visiblePeriod, long visibleDuration,
                                                long totalPeriod, long totalDuration, boolean percent50,
                                                ViewabilityTracker.Quartile quartile) {
        long creationTimeMillis = Math.abs(System.currentTimeMillis() - creationTimeStamp);

        StringBuilder eventUrl = new StringBuilder();
        eventUrl.append("https://").append(session.getUrl());
        eventUrl.append("/event.gif");
        eventUrl.append("?impid=").append(impId);
        eventUrl.append("&sessid=").append(session.getSessionId());
        eventUrl.append("&dsv=").append("1.58");
        eventUrl.append("&ispvms=").append(percent50);
        eventUrl.append("&vit=").append("4");
        eventUrl.append("&isiabvms=").append(creationTimeMillis);
        eventUrl.append("&ismms=").append(videoDurationMillis);
        if (idfa != null && !idfa.isEmpty()) {
            eventUrl.append("&idfa=").append(idfa);
        }
        appendLocation(longitude, latitude, eventUrl);
        eventUrl.append("&cbust=").append(new Random().nextInt());
        eventUrl.append("&vmsp=").append(visiblePeriod);
        eventUrl.append("&vmsl=").append(visibleDuration);
        eventUrl.append("&tmsp=").append(totalPeriod);
        eventUrl.append("&tmsl=").append(totalDuration);
        // Each quartile maps to one q1 to q4 iabvms key, so ThirdQuartile with 3500 elapsed adds
        // q3iabvms=3500; a null quartile throws NullPointerException at the switch.
        switch (quartile) {
            case FirstQuartile:
                eventUrl.append("&q1iabvms=").append(creationTimeMillis);
                break;
            case SecondQuartile:
                eventUrl.append("&q2iabvms=").append(creationTimeMillis);
                break;
            case ThirdQuartile:
                eventUrl.append("&q3iabvms=").append(creationTimeMillis);
                break;
            case ForthQuartile:
                eventUrl.append("&q4iabvms=").append(creationTimeMillis);
                break;
        }

        return eventUrl.toString().replace(" ", "");

    }

    /**
     * Unlike the other event builders, impId may be null, in which case sessid becomes the first
     * query parameter.
     */
    @Override
    public String buildErrorEventUrl(String impId, long videoDurationMillis, String errorMessage, double longitude, double latitude) {
        StringBuilder eventUrl = new StringBuilder();
        eventUrl.append("https://").append(session.getUrl());
        eventUrl.append("/event.gif");
        if (impId != null) {
            eventUrl.append("?impid=").append(impId);
            eventUrl.append("&sessid=").append(session.getSessionId());
        } else {
            eventUrl.append("?sessid=").append(session.getSessionId());
        }
        eventUrl.append("&dsv=").append("1.58");

        eventUrl.append("&ishems=").append(videoDurationMillis);
        // errorMessage is appended unencoded, so the final space strip joins its words: "load
        // failed" arrives as napr=loadfailed.
        eventUrl.append("&napr=").append(errorMessage);

        if (idfa != null && !idfa.isEmpty()) {
            eventUrl.append("&idfa=").append(idfa);
        }
        // Here cbust comes before the location values, the reverse of the other event builders.
        eventUrl.append("&cbust=").append(new Random().nextInt());
        appendLocation(longitude, latitude, eventUrl);

        return eventUrl.toString().replace(" ", "");
    }

    /**
     * Unlike the quartile builder, this writes every bucket before the last, zeros included, as
     * plain b keys.
     */
    public String buildBucketsEventUrl(String impId, long videoDurationMillis, long[] buckets, double longitude, double latitude,
                                       long visiblePeriod,long visibleDuration,long totalPeriod,long totalDuration) {

        StringBuilder eventUrl = new StringBuilder();
        eventUrl.append("https://").append(session.getUrl());
        eventUrl.append("/event.gif");
        eventUrl.append("?impid=").append(impId);
        eventUrl.append("&sessid=").append(session.getSessionId());
        eventUrl.append("&dsv=").append("1.58");
        eventUrl.append("&ismms=").append(videoDurationMillis);
        eventUrl.append("&vit=").append("4");
        long pixelsVisibleInBucketsSum = 0;
        // For buckets {0, 40, 7} the loop writes b0=0 and b1=40, leaving isbxdms=40 and napt=7
        // from the lines below.
        for (int bucketIndex = 0; bucketIndex < buckets.length - 1; bucketIndex++) {
            eventUrl.append("&").append("b").append(bucketIndex).append("=").append(buckets[bucketIndex]);
            pixelsVisibleInBucketsSum += buckets[bucketIndex];
        }

        eventUrl.append("&isbxdms=").append(pixelsVisibleInBucketsSum);
        // As in the quartile builder, an empty buckets array throws at this read.
        eventUrl.append("&napt=").append(buckets[buckets.length-1]);

        if (idfa != null && !idfa.isEmpty()) eventUrl.append("&idfa=").append(idfa);
        appendLocation(longitude,latitude,eventUrl);
        eventUrl.append("&cbust=").append(new Random().nextInt());
        eventUrl.append("&vmsp=").append(visiblePeriod);
        eventUrl.append("&vmsl=").append(visibleDuration);
        eventUrl.append("&tmsp=").append(totalPeriod);
        eventUrl.append("&tmsl=").append(totalDuration);

        return eventUrl.toString().replace(" ", "");
    }

    /**
     * Carries no duration or timing values; compImpId is added only for a non-empty companionId.
     */
    @Override
    public String buildCompanionEventUrl(String impId, String companionId, double longitude, double latitude) {
        StringBuilder eventUrl = new StringBuilder();
        eventUrl.append("https://").append(session.getUrl());
        eventUrl.append("/event.gif");
        eventUrl.append("?impid=").append(impId);
        eventUrl.append("&sessid=").append(session.getSessionId());
        eventUrl.append("&dsv=").append("1.58");
        eventUrl.append("&vit=").append("4");

        if (idfa != null && !idfa.isEmpty()) {
            eventUrl.append("&idfa=").append(idfa);
        }

        if(companionId != null && !companionId.isEmpty()) {
            eventUrl.append("&compImpId=").append(companionId);
        }

        appendLocation(longitude, latitude, eventUrl);
        eventUrl.append("&cbust=").append(new Random().nextInt());
        return eventUrl.toString().replace(" ", "");
    }

    /**
     * Sends the same keys as buildEventUrl, differing only in order: adIdParam follows location
     * directly and vit comes last.
     */
    public String buildTimingEventUrl(String impId, String adIdParam, double longitude, double latitude,
                                      long visiblePeriod,long visibleDuration,long totalPeriod,long totalDuration) {
        StringBuilder eventUrl = new StringBuilder();
        eventUrl.append("https://").append(session.getUrl());
        eventUrl.append("/event.gif");
        eventUrl.append("?impid=").append(impId);
        eventUrl.append("&sessid=").append(session.getSessionId());
        eventUrl.append("&dsv=").append("1.58");
        appendLocation(longitude, latitude, eventUrl);
        if (adIdParam != null && !adIdParam.isEmpty()) {
            eventUrl.append("&").append(adIdParam);
        }
        eventUrl.append("&cbust=").append(new Random().nextInt());
        eventUrl.append("&vmsp=").append(visiblePeriod);
        eventUrl.append("&vmsl=").append(visibleDuration);
        eventUrl.append("&tmsp=").append(totalPeriod);
        eventUrl.append("&tmsl=").append(totalDuration);
        eventUrl.append("&vit=").append("4");
        return eventUrl.toString().replace(" ", "");
    }

    /**
     * Generic event with location, optional adIdParam and the four timing values; vit sits before
     * adIdParam here.
     */
    @Override
    public String buildEventUrl(String impId, String adIdParam, double longitude, double latitude,
                                long visiblePeriod, long visibleDuration, long totalPeriod, long totalDuration) {
        StringBuilder eventUrl = new StringBuilder();
        eventUrl.append("https://").append(session.getUrl());
        eventUrl.append("/event.gif");
        eventUrl.append("?impid=").append(impId);
        eventUrl.append("&sessid=").append(session.getSessionId());
        eventUrl.append("&dsv=").append("1.58");
        appendLocation(longitude, latitude, eventUrl);
        eventUrl.append("&vit=").append("4");
        if (adIdParam != null && !adIdParam.isEmpty()) {
            eventUrl.append("&").append(adIdParam);
        }
        eventUrl.append("&cbust=").append(new Random().nextInt());
        eventUrl.append("&vmsp=").append(visiblePeriod);
        eventUrl.append("&vmsl=").append(visibleDuration);
        eventUrl.append("&tmsp=").append(totalPeriod);
        eventUrl.append("&tmsl=").append(totalDuration);
        return eventUrl.toString().replace(" ", "");
    }

    /**
     * Targets mobVisit.json on the session host; pageUrl and windowName pass through Uri.encode,
     * which turns spaces into %20, so their spaces survive the final strip.
     */
    @Override
    public String buildVisitUrl(String apiKey,String pageUrl,String windowName,int windowCount,boolean javascriptEnabled,double longitude,double latitude,String adIdParam){
        int stringId = context.getApplicationInfo().labelRes;
        String appName = context.getString(stringId);
        String packageName = context.getPackageName();

        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append("https://").append(session.getUrl());
        strBuilder.append("/mobVisit.json");
        strBuilder.append("?apikey=").append(apiKey);
        strBuilder.append("&nan=").append(appName);
        strBuilder.append("&naid=").append(packageName);
        strBuilder.append("&abc=").append(packageName);
        strBuilder.append("&dsv=").append("1.58");
        strBuilder.append("&sessid=").append(session.getSessionId());
        strBuilder.append("&awvu=").append(Uri.encode(pageUrl));
        strBuilder.append("&dwvs=").append(windowCount);
        strBuilder.append("&vit=").append("4");
        // Only a null windowName is skipped; an empty one still adds an empty winname.
        if(windowName!=null){
            strBuilder.append("&winname=").append(Uri.encode(windowName));
        }
        // Only a false flag is sent; true adds no jse key.
        if(!javascriptEnabled)
            strBuilder.append("&jse=").append("false");
        if(!(idfa == null || idfa.isEmpty()))
            strBuilder.append("&idfa=").append(idfa);
        appendLocation(longitude, latitude,strBuilder);
        strBuilder.append("&cbust=").append(new Random().nextInt());
        if (adIdParam != null && !adIdParam.isEmpty()) strBuilder.append("&").append(adIdParam);
        strBuilder.append("&origin=").append("2");
        return strBuilder.toString().replace(" ","");

    }
    /**
     * Requests the ad id only if none was requested for this context before, passing this object
     * as the callback; idfa stays unset until refreshAdId runs.
     */
    @Override
    public void ensureAdIdFetched() {
        if (!AdIdHelper.isAdIdRequested(context)) {
            AdIdHelper.requestAdId(context, this);
        }
    }

    /**
     * Replacing the session switches host and session id for every URL built afterwards; URLs
     * already built keep the old values.
     */
    @Override
    public void setSession(BootstrapResponse session) {
        this.session = session;
    }

    /**
     * This is the one method not declared in UrlBuilder, so it serves AdIdCallback; it reads the
     * id from AdIdProvider.getInstance rather than taking it as an argument.
     */
    @Override
    public void refreshAdId() {
        this.idfa = AdIdProvider.getInstance(context).getAdId();
    }
}
