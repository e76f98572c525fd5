/*
 * Checks the rules that measurement rests on, without a server. It covers the index-to-enum
 * lookups and their fallbacks, the client mode codes, BootstrapResponse and SdkInfo parsing from
 * JSON, and the query strings DefaultUrlBuilder writes. It runs under Robolectric because
 * DefaultUrlBuilder is built from the application context and writes the app's package id and
 * label into its URLs.
 */
package com.valsalor.dvsdk.termor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.valsalor.dvsdk.termor.events.RequestType;
import com.valsalor.dvsdk.termor.managers.ViewTimer;
import com.valsalor.dvsdk.termor.report.AdState;
import com.valsalor.dvsdk.termor.report.DefaultUrlBuilder;
import com.valsalor.dvsdk.termor.response.BootstrapResponse;
import com.valsalor.dvsdk.termor.response.ClientMode;
import com.valsalor.dvsdk.termor.response.SdkInfo;
import com.valsalor.dvsdk.termor.viewability.ViewabilityTracker;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules measurement rests on: indexes, modes, the configuration and the query strings. */
@RunWith(RobolectricTestRunner.class)
public class SdkRulesTest {

    /**
     * A configuration holding every key BootstrapResponse reads, in the lenient syntax org.json
     * accepts (unquoted keys, single-quoted strings). The tests derive variants from it by string
     * replacement. Of the jse keys, inf is read by none of the getters checked here.
     */
    private static final String CONFIG = "{js:'javascript:',a:'srv.test',sessid:'s-1',vi:200,hi:50,hir:3,lmrm:7,"
            + "fb:['errfb'],err:2,mod:'2',set:9,jse:{infq:'i',gimp:'g',comp:'c',inf:'n',fipx:'f'},cd:['d.test']}";

    @Test
    public void indexesMapInDeclarationOrderAndFallBackOutsideTheirRange() {
        // AdState indexes 0 to 3 follow declaration order, and 4 and -1 both fall back to
        // adStoppedDef.
        for (int i = 0; i < 4; i++) assertEquals(AdState.values()[i], AdState.fromIndex(i));
        assertEquals(AdState.adStoppedDef, AdState.fromIndex(4));
        assertEquals(AdState.adStoppedDef, AdState.fromIndex(-1));
        // Seven BucketType values map by index, and anything outside 0 to 6 falls back to
        // DisplayBuckets.
        for (int i = 0; i < 7; i++) assertEquals(ViewTimer.BucketType.values()[i], ViewTimer.BucketType.fromIndex(i));
        assertEquals(ViewTimer.BucketType.DisplayBuckets, ViewTimer.BucketType.fromIndex(7));
        assertEquals(ViewTimer.BucketType.DisplayBuckets, ViewTimer.BucketType.fromIndex(-1));
        // RequestType indexes start at 1. Index 0 and index 9 both give VisitRequest.
        for (int i = 1; i <= 7; i++) assertEquals(RequestType.values()[i], RequestType.fromIndex(i));
        assertEquals(RequestType.VisitRequest, RequestType.fromIndex(0));
        assertEquals(RequestType.VisitRequest, RequestType.fromIndex(9));
    }

    @Test
    public void clientModeIsReadFromItsCode() {
        assertEquals(ClientMode.PublisherMode, ClientMode.fromValue("1"));
        assertEquals(ClientMode.AgencyMode, ClientMode.fromValue("2"));
        assertEquals(ClientMode.AdvertiserMode, ClientMode.fromValue("3"));
        // An unknown code and a null code both give null rather than an exception, so callers of
        // fromValue must allow for a null mode.
        assertNull(ClientMode.fromValue("4"));
        assertNull(ClientMode.fromValue(null));
        // toString gives back the code, the inverse of fromValue.
        assertEquals("3", ClientMode.AdvertiserMode.toString());
    }

    @Test
    public void configurationParsesItsKeysAndFailsOnAMissingOne() throws Exception {
        BootstrapResponse full = new BootstrapResponse(new JSONObject(CONFIG));
        assertEquals("srv.test", full.getUrl());
        assertEquals("s-1", full.getSessionId());
        assertEquals(200, full.getViewabilityPeriod());
        assertEquals(50, full.getTagInspectionPeriod());
        // hir is read as the bootstrap retry limit, lmrm as location refresh minutes, and err as
        // the error report limit.
        assertEquals(3, full.getBootstrapRetryLimit());
        assertEquals(7, full.getLocationRefreshMinutes());
        assertEquals(2, full.getErrorReportLimit());
        assertEquals(ClientMode.AgencyMode, full.getMode());
        assertTrue(full.containsFeedback("errfb"));
        SdkInfo scripts = full.getSdkInfo();
        // Joined into one string so one assertion covers four scripts: infq, gimp, comp and fipx,
        // in that order.
        assertEquals("i g c f", scripts.getTagInfoScript() + " " + scripts.getBootstrapScript() + " " + scripts.getCompanionScript()
                + " " + scripts.getRenderedScript());

        // hir is required: without it the constructor throws JSONException instead of using a
        // default.
        assertThrows(JSONException.class, () -> new BootstrapResponse(new JSONObject(CONFIG.replace("hir:3,", ""))));
        // Replacing the entry leaves fb:[], an empty feedback list that contains nothing.
        assertFalse(new BootstrapResponse(new JSONObject(CONFIG.replace("'errfb'", ""))).containsFeedback("errfb"));
        // An unknown mode code parses without error and leaves the mode null.
        assertNull(new BootstrapResponse(new JSONObject(CONFIG.replace("mod:'2'", "mod:'7'"))).getMode());

        // comp and fipx are optional in SdkInfo and read as null when absent, while gimp is still
        // read.
        SdkInfo noCompanionScript = new SdkInfo(new JSONObject("{infq:'i',gimp:'g',inf:'n',fipx:'f'}"));
        assertEquals("g", noCompanionScript.getBootstrapScript());
        assertNull(noCompanionScript.getCompanionScript());
        assertNull(noCompanionScript.getRenderedScript());
    }

    @Test
    public void urlBuildersWriteTheirQueryStrings() throws Exception {
        DefaultUrlBuilder builder = new DefaultUrlBuilder(RuntimeEnvironment.getApplication());
        // The space in "key 1" is removed, so apikey=key1. The SDK version 1.58 follows the app
        // ids, and the cbust number may be negative.
        assertTrue(builder.buildInitUrl("key 1").matches(
                "https://[^/]+/mobinit.json\\?apikey=key1&naid=com.buzzstudio.game.FTC&nan=FTC&abc=com.buzzstudio.game.FTC&dsv=1.58&cbust=-?\\d+"));
        // The session supplies the host srv.test and sessid s-1 used by every URL below.
        builder.setSession(new BootstrapResponse(new JSONObject(CONFIG)));

        // Buckets {0,500,0,200,50} work out as follows. The zero buckets are left out, so only
        // q2b1=500 and q2b3=200 appear with the quartile-2 prefix. isbxdms=700 sums all entries
        // but the last, and that last entry goes out as napt=50. The 7 goes out as q2ad, and 1.5
        // and 2.5 as lo and la.
        String quartile = builder.buildQuartileEventUrl("imp", 2, 900, new long[]{0, 500, 0, 200, 50}, 7, "x=1", 1.5, 2.5, 1, 2, 3, 4);
        assertTrue(quartile, quartile.startsWith("https://srv.test/event.gif?impid=imp&sessid=s-1&dsv=1.58&ismms=900&isavmms=900&vit=4&x=1"
                + "&q2b1=500&q2b3=200&q2ad=7&isbxdms=700&napt=50&lo=1.5&la=2.5&cbust="));
        // The last four numbers go out as vmsp, vmsl, tmsp and tmsl, after cbust.
        assertTrue(quartile, quartile.endsWith("&vmsp=1&vmsl=2&tmsp=3&tmsl=4"));

        String buckets = builder.buildBucketsEventUrl("imp", 900, new long[]{0, 500, 50}, 0, 2.5, 1, 2, 3, 4);
        // Unlike the quartile form, b0=0 is kept here. Buckets {0,500,50} give isbxdms=500 and
        // napt=50, and the longitude of 0 removes la=2.5 as well.
        assertTrue(buckets, buckets.contains("&b0=0&b1=500&isbxdms=500&napt=50&cbust=")); // a 0 coordinate drops both

        // With a null impression id there is no impid. The 5 goes out as ishems and the trace as
        // napr.
        assertTrue(builder.buildErrorEventUrl(null, 5, "trace", 0, 0)
                .startsWith("https://srv.test/event.gif?sessid=s-1&dsv=1.58&ishems=5&napr=trace&cbust="));

        // viewed=true with ThirdQuartile writes ispvms=true and a quartile-prefixed q3iabvms key
        // beside isiabvms.
        String viewed = builder.buildQuartilePlaybackEventUrl("imp", System.currentTimeMillis(), 900, 0, 0, 1, 2, 3, 4, true,
                ViewabilityTracker.Quartile.ThirdQuartile);
        assertTrue(viewed, viewed.contains("&ispvms=true&vit=4&isiabvms=") && viewed.contains("&q3iabvms="));

        // The page URL is percent-encoded, with a space as %20, and the trailing extra query dom=x
        // comes after cbust.
        String visit = builder.buildVisitUrl("key", "https://page.test/a b", null, 2, false, 0, 0, "dom=x");
        assertTrue(visit, visit.matches("https://srv.test/mobVisit.json\\?apikey=key&nan=FTC&naid=com.buzzstudio.game.FTC"
                + "&abc=com.buzzstudio.game.FTC&dsv=1.58&sessid=s-1&awvu=https%3A%2F%2Fpage.test%2Fa%20b&dwvs=2&vit=4&jse=false"
                + "&cbust=-?\\d+&dom=x&origin=2"));
        // With the boolean argument true, no jse key is written at all; jse=false above comes from
        // passing false.
        assertFalse(builder.buildVisitUrl("key", "u", "win", 1, true, 0, 0, null).contains("jse="));
    }
}
