package com.valsalor.dvsdk.termor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.valsalor.dvsdk.termor.managers.DVSDKServiceImpl;
import com.valsalor.dvsdk.termor.managers.ExceptionHandler;
import com.valsalor.dvsdk.termor.report.PayloadCompressor;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 6, job 4: exceptions caught inside the SDK become error events, within the configuration's limits. */
@RunWith(RobolectricTestRunner.class)
public class DvsdkErrorTest {

    private SdkHost host;

    @After
    public void tearDown() {
        if (host != null) {
            host.close();
        }
    }

    /** The SDK's own handler of caught exceptions, as init joined it, handles three. */
    private int errorEventsFor(String... feedback) throws Exception {
        host = new SdkHost("3", 100, 2, feedback);
        DVSDKServiceImpl.registerLogListener(LogMode.DEBUG);
        host.init();
        ExceptionHandler handler = (ExceptionHandler) SdkHost.field(DVSDKServiceImpl.class, "sessionManager").get(host.sdk);
        for (int i = 0; i < 3; i++) {
            handler.handle(new IllegalStateException("caught " + i));
        }
        host.settle();
        return SdkHost.count("ADDING REQUEST TYPE ErrorRequest");
    }

    @Test
    public void caughtExceptionsBecomeErrorEventsUpToTheLimitWhileErrfbIsListed() throws Exception {
        assertEquals(2, errorEventsFor("errfb"));
    }

    @Test
    public void withoutErrfbCaughtExceptionsSendNothing() throws Exception {
        assertEquals(0, errorEventsFor("other"));
    }

    @Test
    public void payloadIsTheLittleEndianLengthThenGzip() throws Exception {
        char[] text = new char[300];
        Arrays.fill(text, 'e');
        byte[] payload = new PayloadCompressor().compress(new String(text));
        assertArrayEquals(new byte[]{0x2C, 0x01, 0, 0}, Arrays.copyOf(payload, 4));
        byte[] unzipped = new GZIPInputStream(new ByteArrayInputStream(payload, 4, payload.length - 4)).readAllBytes();
        assertEquals(new String(text), new String(unzipped));
    }
}
