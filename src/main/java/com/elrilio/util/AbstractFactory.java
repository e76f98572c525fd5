/*
 * Declares factory methods that produce the banner, interstitial and rewarded-video ad wrappers.
 */
package com.elrilio.util;

public abstract class AbstractFactory {

    public abstract IBannerAd createBannerAd();

    public abstract IInterstitialAd createInterstitialAd();

    public abstract IRewardedVideoAd createRewardedVideoAd();
}
