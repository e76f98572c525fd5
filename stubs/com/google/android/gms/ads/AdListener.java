// Stand-in for AdMob's old AdListener: the ad events the wrappers listen to.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
