package com.valsalor.dvsdk.termor;

import com.valsalor.dvsdk.termor.managers.DVSDKServiceImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * README example: a host app's calls to the viewability SDK against the stand-in server, with
 * Robolectric as Android. Prints what the server received. Run alone:
 * mvn -B test -Dtest=DvsdkExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class DvsdkExample {

    @Test
    public void run() throws Exception {
        // The stand-in server in advertiser mode ("3"), inspecting every 100 ms; an activity with a video player.
        SdkHost host = new SdkHost("3", 100, 0);
        AdStateListener listener = new AdStateListener() {
            public void onMeasured(String adKey) { System.out.println("host app: " + adKey + " measured"); }
            public void onViewed(String adKey) { System.out.println("host app: " + adKey + " viewed"); }
            public void onVisited(String adKey) { System.out.println("host app: " + adKey + " visited"); }
        };

        DVSDKServiceImpl sdk = DVSDKServiceImpl.getInstance();
        sdk.init(host.activity, "example-key", host.callback);
        host.pump(() -> host.bootstraps == 1);
        sdk.adLoaded(listener, host.player, SdkHost.vast(), "ad-1");
        sdk.adStarted(host.player, "ad-1");
        // The ad counts as viewed after 2 s at 50% or more in view.
        host.pump(() -> !host.events("ispvms").isEmpty());
        sdk.adStopped("ad-1");
        host.settle();

        System.out.println("The stand-in server received:");
        for (String request : host.server.requests()) {
            System.out.println("  " + request);
        }
        host.close();
    }
}
