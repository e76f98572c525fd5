/*
 * Holds constant ad identifier strings; the interstitial wrapper reads interstitial_id, the
 * rewarded-video wrappers read reward_id, and IRewardedVideoAd passes app_id to
 * MobileAds.initialize.
 */
package com.elrilio.util;

public class IAdUtil {
    /**
     * 横幅广告
     */
    public static final String banner_id = "ca-app-pub-3940256099942544/6300978111";//测试横幅
    /**
     * 插屏广告
     */
    public static final String interstitial_id = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    /**
     * 奖励广告
     */
    public static final String reward_id = "YOUR_REWARDED_AD_UNIT_ID";

    /**
     * app_id_android
     */
    public static final String app_id = "YOUR_ADMOB_APP_ID";

}
