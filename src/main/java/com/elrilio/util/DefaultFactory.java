/*
 * Implements the ad factory by handing out each wrapper's shared instance from getIns, so repeated
 * factory calls return the same objects.
 */
package com.elrilio.util;

public class DefaultFactory extends AbstractFactory {

    @Override
    public IBannerAd createBannerAd() {
        return IBannerAd.getIns();
    }

    @Override
    public IInterstitialAd createInterstitialAd() {
        return IInterstitialAd.getIns();
    }

    @Override
    public IRewardedVideoAd createRewardedVideoAd() {
        return IRewardedVideoAd.getIns();
    }
}
