/*
 * Tests the SDK's ad calls end to end through SdkHost. A host app loads a VAST ad, starts it and
 * reports playback, and the test server's received requests are searched by key for the visit and
 * event URLs those calls produced. pump is given the condition to wait for, and heard records the
 * listener's callbacks in order. Later tests make the server fail the visit or answer it without
 * JSON. They check that the visit goes again on the next queue refresh and that each held event
 * still goes once.
 */
package com.valsalor.dvsdk.termor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valsalor.dvsdk.termor.managers.DVSDKServiceImpl;

import java.io.ByteArrayInputStream;
import java.util.Hashtable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A host app's ad calls reach the stand-in server as events, through the request queue. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class DvsdkAdTest {

    private SdkHost host;
    /**
     * The listener callbacks in order of arrival, separated by spaces.
     */
    private final StringBuilder heard = new StringBuilder();
    private final AdStateListener listener = new AdStateListener() {
        @Override
        public void onMeasured(String adKey) {
            heard.append("measured ").append(adKey).append(' ');
        }

        @Override
        public void onViewed(String adKey) {
            heard.append("viewed ").append(adKey).append(' ');
        }

        @Override
        public void onVisited(String adKey) {
            heard.append("visited ").append(adKey).append(' ');
        }
    };

    @Before
    public void setUp() throws Exception {
        host = new SdkHost("3", 100, 0);
        DVSDKServiceImpl.registerLogListener(LogMode.DEBUG);
        host.init();
    }

    @After
    public void tearDown() {
        host.close();
    }

    private void assertOne(String key) {
        // The failure message lists every request the server received, to show what arrived
        // instead.
        assertEquals(host.server.requests().toString(), 1, host.events(key).size());
    }

    @Test
    public void advertiserAdIsMeasuredAndEachCallReachesItsEvent() throws Exception {
        host.sdk.adLoaded(listener, host.player, SdkHost.vast(), "ad1");
        host.sdk.adStarted(host.player, "ad1");
        // q1iabvms appears once the ad is measured; the checks below read the requests sent by
        // then.
        host.pump(() -> host.events("q1iabvms").size() == 1);

        // The visit carries the API key, the session id and the domain; the later events use
        // imp-1, the impression id from the visit.
        String visit = host.received("mobVisit.json").get(0);
        assertTrue(visit, visit.startsWith("/mobVisit.json?apikey=key1&") && visit.contains("&sessid=sess-1&")
                && visit.endsWith("&dvdomain=pub.example"));
        // The player is 640x360 px at density 2.
        String measured = host.events("adwdth").get(0);
        // 320 x 180 is 640 x 360 divided by density 2, so sizes are sent in dp.
        assertTrue(measured, measured.startsWith("/event.gif?impid=imp-1&sessid=sess-1&")
                && measured.contains("&adwdth=320.0&adhgt=180.0&") && measured.endsWith("&vast=start"));
        assertTrue(host.events("ispvms").get(0).startsWith("/event.gif?impid=imp-1&"));
        // The listener hears the visit, then the measurement, then the view, once each.
        assertEquals("visited ad1 measured ad1 viewed ad1 ", heard.toString());

        // Calls whose session call sends nothing leave the events as they are.
        host.sdk.adImpression("ad1");
        host.sdk.adLinearChange("ad1");
        host.sdk.adVolumeChange("ad1");
        host.sdk.adDurationChange("ad1");
        host.sdk.adVideoEvent("<VAST/>", new Hashtable<>(), "ad1");
        host.sdk.adPaused("ad1");
        host.sdk.adResumed(host.player, "ad1");
        host.sdk.adMute("ad1");
        host.sdk.adVideoFirstQuartile("ad1");
        host.sdk.adVideoMidpoint("ad1");
        host.sdk.adVideoThirdQuartile("ad1");
        host.sdk.adVideoComplete("ad1");
        // The VAST's tracking URLs: start (measured), pause, mute and the four quartiles.
        host.pump(() -> host.events("vast").size() == 7);
        // Pause and mute go once each, and each quartile event carries its own vast=q1 to q4.
        assertOne("vast=pause&cbust");
        assertOne("vast=mute&cbust");
        for (int quartile = 1; quartile <= 4; quartile++) {
            assertTrue(host.events("q" + quartile + "ad").get(0).contains("&vast=q" + quartile + "&"));
        }

        // Completion ended the session: later calls for it only log.
        host.sdk.adPaused("ad1");
        host.settle();
        assertOne("vast=pause&cbust");
        // The log shows the session for ad1 is gone after completion.
        assertTrue(SdkHost.logged("No video found for this AdId: ad1"));
    }

    @Test
    public void resumedAdIsMeasuredAtTheNextQuartile() throws Exception {
        host.sdk.adLoaded(listener, host.player, SdkHost.vast(), "ad1");
        host.sdk.adStarted(host.player, "ad1");
        host.pump(() -> host.events("q1iabvms").size() == 1);
        host.sdk.adPaused("ad1");
        host.sdk.adResumed(host.player, "ad1");
        host.sdk.adVideoFirstQuartile("ad1");
        // After pause and resume, the first-quartile call brings the q2 measurement: the resumed
        // ad is measured from the next quartile.
        host.pump(() -> host.events("q2iabvms").size() == 1);
    }

    @Test
    public void callsInTheWrongStateOrForNoSessionOnlyLog() throws Exception {
        // An empty ad id is rejected before any lookup.
        host.sdk.adStarted(host.player, "");
        assertTrue(SdkHost.logged("Empty AdId passed"));
        // A VAST without the tag the SDK looks for makes no session, so the start that follows
        // finds no video.
        host.sdk.adLoaded(listener, host.player,
                new ByteArrayInputStream("<VAST><Ad/></VAST>".getBytes()), "noTag");
        assertTrue(SdkHost.logged("Acme tag was not found in VAST"));
        host.sdk.adStarted(host.player, "noTag");
        assertTrue(SdkHost.logged("No video found for this AdId: noTag"));

        host.sdk.adLoaded(listener, host.player, SdkHost.vast(), "ad1");
        // A pause before start only logs.
        host.sdk.adPaused("ad1");
        assertTrue(SdkHost.logged("Ad associated to AdId ad1 was not started yet"));
        host.sdk.adStarted(host.player, "ad1");
        // The second start finds the ad no longer in the loaded state and logs.
        host.sdk.adStarted(host.player, "ad1");
        assertTrue(SdkHost.logged("Ad associated to AdId ad1 was not loaded yet"));
        host.sdk.adStopped("ad1");
        // The first stop ends the session, so the second finds no video; no pause event was ever
        // sent.
        host.sdk.adStopped("ad1");
        host.settle();
        assertTrue(SdkHost.logged("No video found for this AdId: ad1"));
        assertEquals(0, host.events("vast=pause&cbust").size());
    }

    @Test
    public void failedSendIsSentAgainOnTheNextRefreshAndEachEventOnce() throws Exception {
        // While this is set every visit fails, so the measured events wait for an impression id.
        host.server.setFailing(true);
        startAdWhileVisitsFail();
        host.server.setFailing(false);
        // No measured event yet: it waits for the impression id that a successful visit brings.
        assertEquals(0, host.events("adwdth").size());

        // Adding the pause event refreshes the queue: the visit goes again, and its impression id
        // releases the events held for it.
        host.sdk.adPaused("ad1");
        host.pump(() -> host.events("vast=pause&cbust").size() == 1);
        host.sdk.adMute("ad1");
        host.pump(() -> host.events("vast=mute&cbust").size() == 1);
        // Stop and settle before counting, so a late resend would show as a second visit or event.
        host.sdk.adStopped("ad1");
        host.settle();
        assertOneVisitAfterTheFailedOnes();
        assertOne("adwdth");
        // compImpId, like adwdth, goes once although the visit was tried several times.
        assertOne("compImpId");
        assertTrue(host.events("adwdth").get(0).startsWith("/event.gif?impid=imp-1&"));
    }

    @Test
    public void visitAnsweredWithoutJsonIsSentAgainOnTheNextRefresh() throws Exception {
        // An answer that is not JSON counts as a failed visit, just as a failing server does.
        host.server.setVisitAnswer("busy");
        startAdWhileVisitsFail();
        // After the answer is reset, the next refresh's visit succeeds.
        host.server.setVisitAnswer(null);
        host.sdk.adPaused("ad1");
        host.pump(() -> host.events("vast=pause&cbust").size() == 1);
        assertOneVisitAfterTheFailedOnes();
    }

    /**
     * Starts the ad while the server fails its visit. Each refresh of the queue may send the visit
     * again, as often as the machine's pace allows; returns once each visit the server got has been
     * reported failed.
     */
    private void startAdWhileVisitsFail() throws InterruptedException {
        host.sdk.adLoaded(listener, host.player, SdkHost.vast(), "ad1");
        host.sdk.adStarted(host.player, "ad1");
        // At least one visit must arrive before the failures are counted.
        host.pump(() -> host.received("mobVisit.json").size() == 1);
        host.settle();
        // Several visits may have gone out by now, so the VISIT FAILED count is matched to the
        // number received rather than to a fixed number.
        host.pump(() -> SdkHost.count("VISIT FAILED") == host.received("mobVisit.json").size());
    }

    /** Every visit the server got failed, but one: the visit went again and went once. */
    private void assertOneVisitAfterTheFailedOnes() {
        int failed = SdkHost.count("VISIT FAILED");
        // At least one failure, or the resend was never exercised.
        assertTrue(host.server.requests().toString(), failed > 0);
        // For example, three failed visits and one successful resend make four received.
        assertEquals(host.server.requests().toString(), failed + 1, host.received("mobVisit.json").size());
    }
}
