/*
 * Checks the SDK's start-up against a VerificationServer that SdkHost starts. A successful init
 * fetches mobinit.json once, broadcasts bootstrap_received, stores the configuration in shared
 * preferences and calls the host callback, which counts in host.bootstraps. Without a network the
 * fetch waits for a connectivity broadcast. A failing server is asked five times, and then the
 * stored configuration is used or init gives up. Each test builds its own SdkHost, which resets
 * the SDK's process-wide state, and tearDown closes it.
 */
package com.valsalor.dvsdk.termor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;

import com.valsalor.dvsdk.termor.managers.DVSDKServiceImpl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Init against the stand-in server, and the SDK's logging. */
@RunWith(RobolectricTestRunner.class)
public class DvsdkInitTest {

    /**
     * Assigned inside each test because the SdkHost constructor takes that test's server mode,
     * inspection period and error limit.
     */
    private SdkHost host;

    @After
    public void tearDown() {
        // Stops the server and each ad session's inspection thread, so events from this test
        // cannot reach a later one.
        host.close();
    }

    /**
     * Gives the shadow ConnectivityManager a connected Wi-Fi network when up, or no active network
     * at all when down.
     */
    private void network(boolean up) {
        ConnectivityManager manager = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(up ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    @Test
    public void initFetchesAndStoresTheConfiguration() throws Exception {
        host = new SdkHost("3", 100, 0);
        // A one-element array, so the anonymous receiver can increment a value the test method
        // reads.
        final int[] received = {0};
        LocalBroadcastManager.getInstance(host.app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received[0]++;
            }
        }, new IntentFilter("bootstrap_received"));
        // SdkHost's reset has cleared the static flag, so nothing is initialized yet.
        assertFalse(DVSDKServiceImpl.isInitialized());
        try {
            // init with an Application instead of an Activity must throw InvalidContextException
            // and leave the SDK uninitialized.
            host.sdk.init(host.app, "key1", host.callback);
            fail("an Application is not an Activity");
        } catch (InvalidContextException expected) {
            assertFalse(DVSDKServiceImpl.isInitialized());
        }

        // host.init calls init with the Activity and pumps until the callback has fired.
        host.init();

        assertTrue(DVSDKServiceImpl.isInitialized());
        assertEquals(1, received[0]);
        // A prefix match on the path: the key passed to init arrives as the apikey parameter.
        assertEquals(1, host.received("mobinit.json?apikey=key1&").size());
        String stored = host.app.getSharedPreferences("DV_SHARED_PREFERENCES", Context.MODE_PRIVATE)
                .getString("DV_BOOTSTRAP_DATA_KEY", "");
        // The stored JSON is the failure message. It must hold the session id and the server's
        // address.
        assertTrue(stored, stored.contains("\"sessid\":\"sess-1\"") && stored.contains(host.server.address()));
        assertEquals(1.58f, DVSDKServiceImpl.getSdkVersion(), 0);
        // Already configured: neither a second init nor resumeTracking fetches again.
        host.sdk.init(host.activity, "key1", host.callback);
        host.sdk.resumeTracking(host.activity, "key1", host.callback);
        // settle runs about 300 ms, so a second fetch would have time to show up.
        host.settle();
        assertEquals(1, host.received("mobinit.json").size());
        assertEquals(1, host.bootstraps);
    }

    @Test
    public void withoutNetworkInitWaitsForTheConnectivityBroadcast() throws Exception {
        host = new SdkHost("3", 100, 0);
        network(false);
        host.sdk.init(host.activity, "key1", host.callback);
        // While offline, the connectivity broadcast still leads to no request.
        host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.settle();
        assertTrue(host.server.requests().isEmpty());

        network(true);
        host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // With a network up, the same broadcast starts the fetch.
        host.pump(() -> host.bootstraps == 1);
        assertEquals(1, host.received("mobinit.json").size());
    }

    @Test
    public void failedFetchIsTriedFourTimesMoreThenTheStoredConfigurationIsUsed() throws Exception {
        host = new SdkHost("3", 100, 0);
        host.init();
        // The reset clears the SDK's in-memory state but not the shared preferences, so the
        // configuration stored by the first init is still there.
        SdkHost.resetSdk();
        host.server.setFailing(true);
        DVSDKServiceImpl sdk = DVSDKServiceImpl.getInstance();

        sdk.init(host.activity, "key1", host.callback);
        // A second callback shows the stored configuration was used after the fetches failed.
        host.pump(() -> host.bootstraps == 2);
        // One request from the first init, plus five failed ones: the first try and four retries.
        assertEquals(1 + 5, host.received("mobinit.json").size());
    }

    @Test
    public void failedFetchWithoutStoredConfigurationGivesUp() throws Exception {
        host = new SdkHost("3", 100, 0);
        host.server.setFailing(true);
        // DEBUG logging is needed for SdkHost.logged to find the bail-out message in logcat.
        DVSDKServiceImpl.registerLogListener(LogMode.DEBUG);
        host.sdk.init(host.activity, "key1", host.callback);
        host.pump(() -> SdkHost.logged("NO PREVIOUS BOOTSTRAP DATA - BAILING"));
        // Five failed requests and no callback, because there is nothing stored to fall back on.
        assertEquals(5, host.received("mobinit.json").size());
        assertEquals(0, host.bootstraps);
    }

    @Test
    public void debugModeWritesToLogcatAndErrorWarningInfoAreBroadcast() throws Exception {
        host = new SdkHost("3", 100, 0);
        // Offline, init cannot finish, so the following adLoaded counts as an early ad call.
        network(false);
        host.sdk.init(host.activity, "key1", host.callback);
        host.sdk.adLoaded(null, host.player, SdkHost.vast(), "ad1");
        host.settle();
        // Without a log listener nothing reaches logcat, yet the message is still broadcast and
        // lands in host.messages.
        assertFalse(SdkHost.logged("adLoaded call adid ad1"));
        assertEquals("[Ad actions called before SDK initialization finished]", host.messages.toString());

        DVSDKServiceImpl.registerLogListener(LogMode.DEBUG);
        host.sdk.adLoaded(null, host.player, SdkHost.vast(), "ad1");
        host.settle();
        // With DEBUG, both the call trace and the message go to logcat. The broadcast is made
        // again, giving two messages.
        assertTrue(SdkHost.logged("adLoaded call adid ad1"));
        assertTrue(SdkHost.logged("Ad actions called before SDK initialization finished"));
        assertEquals(2, host.messages.size());
    }
}
