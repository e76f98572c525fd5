/*
 * Checks that exceptions the SDK catches while inspecting the player are sent to the server as
 * napr events, and only while the feedback list includes errfb. errorEventsFor starts an
 * advertiser ad, makes the player throw from then on, waits until it has thrown at least three
 * times and returns the events received. Each event's napr value is URL-safe Base64 of a 4-byte
 * little-endian trace length followed by the gzip-compressed stack trace, and the test decodes it
 * back.
 */
package com.valsalor.dvsdk.termor;

import static org.junit.Assert.assertEquals;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Base64;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Exceptions caught inside the SDK reach the stand-in as error events, within the configuration's limits. */
@RunWith(RobolectricTestRunner.class)
public class DvsdkErrorTest {

    private SdkHost host;

    @After
    public void tearDown() {
        // host stays null if building it in errorEventsFor threw.
        if (host != null) {
            host.close();
        }
    }

    /** An advertiser ad whose player throws while it is inspected, at least three times; the error events received. */
    private List<String> errorEventsFor(String... feedback) throws Exception {
        // Two error events are expected below, however many faults occur past the third.
        host = new SdkHost("3", 100, 2, feedback);
        host.init();
        host.sdk.adLoaded(null, host.player, SdkHost.vast(), "ad1");
        host.sdk.adStarted(host.player, "ad1");
        // Set only after start, so loading and starting run without the fault.
        host.fault = new IllegalStateException("inspected");
        host.pump(() -> host.faults >= 3);
        host.settle();
        return host.events("napr");
    }

    @Test
    public void caughtExceptionsReachTheServerUpToTheLimitWhileErrfbIsListed() throws Exception {
        List<String> events = errorEventsFor("errfb");
        // Two events although at least three exceptions were caught: the limit holds.
        assertEquals(host.server.requests().toString(), 2, events.size());
        for (String event : events) {
            // The regex keeps only the napr value; for /event.gif?x=1&napr=ABC&y=2 it yields ABC.
            byte[] payload = Base64.getUrlDecoder().decode(event.replaceAll(".*[?&]napr=([^&]*).*", "$1"));
            // Skips the 4-byte length prefix and unzips the rest into the trace text.
            String trace = new String(new GZIPInputStream(new ByteArrayInputStream(payload, 4, payload.length - 4)).readAllBytes());
            // Each event carries the full stack trace of the exception set on the host.
            assertEquals(Log.getStackTraceString(host.fault), trace);
            // The prefix is the trace's length, read as a little-endian int.
            assertEquals(trace.length(), ByteBuffer.wrap(payload, 0, 4).order(ByteOrder.LITTLE_ENDIAN).getInt());
        }
    }

    @Test
    public void withoutErrfbCaughtExceptionsSendNothing() throws Exception {
        // With only another entry listed, the same faults produce no error events.
        assertEquals(0, errorEventsFor("other").size());
    }
}
