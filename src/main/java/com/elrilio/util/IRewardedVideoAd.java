/*
 * Drives one rewarded-video ad shared through getIns and acts as its listener. init initializes
 * the ads SDK with app_id, takes the rewarded-video instance, registers itself and starts loading.
 * showAd plays a loaded video and marks ConstantUtil.isOpenAd, and closing the video clears that
 * flag and loads the next one. A granted reward refills health and updates a per-day counter kept
 * in SpUtils, calling AdWardListener while the day's count is under the cap. Settings.isShowAd is
 * cleared on each call to loadRewardedVideoAd and on load failure, and is set only when a reward
 * is granted.
 */
package com.elrilio.util;

import android.app.Activity;

import com.game.train.MainActivity;
import com.game.train.Settings;
import com.game.train.service.LogUtil;
import com.game.train.service.SpUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import loon.ll.ConstantUtil;

public class IRewardedVideoAd implements RewardedVideoAdListener {
    private static final String TAG = IRewardedVideoAd.class.getSimpleName();
    RewardedVideoAd mRewardedVideoAd;
    static IRewardedVideoAd mIRewardedVideoAd;
    Activity mActivity;
    private final Object mLock = new Object();
    private boolean mIsRewardedVideoLoading;
    AdWardListener adWardListener;

    private IRewardedVideoAd() {

    }

    public static IRewardedVideoAd getIns() {
        if (null == mIRewardedVideoAd) {
            mIRewardedVideoAd = new IRewardedVideoAd();
        }
        return mIRewardedVideoAd;
    }

    /**
     * 初始化奖励视频
     *
     * @param act
     *
     */
    public void init(Activity act) {
        mActivity = act;
        MobileAds.initialize(act, IAdUtil.app_id);
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(act);
        mRewardedVideoAd.setRewardedVideoAdListener(this);
        loadRewardedVideoAd();
    }

    String TEST_DEVICE_ID = "D7FED55EB2D403BB27A3ED070DE22CAD";

    /**
     * 开始实现请求广告
     */
    private void loadRewardedVideoAd() {
        // Cleared even when an ad is already loaded and no request is sent.
        Settings.isShowAd = false;
        if (!mRewardedVideoAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mRewardedVideoAd.loadAd(IAdUtil.reward_id, adRequest);
            LogUtil.e(TAG, ">>>>loadRewardedVideoAd>>>执行了");
        }
    }

    /**
     * 显示奖励视频
     */
    public void showAd() {
        // Requires init to have run, since mRewardedVideoAd is created there; when no video is
        // loaded nothing happens and isOpenAd stays unchanged.
        if (mRewardedVideoAd.isLoaded()) {
            mRewardedVideoAd.show();
            ConstantUtil.isOpenAd = true;
        }

    }

    @Override
    public void onRewardedVideoAdLoaded() {
        synchronized (mLock) {
            mIsRewardedVideoLoading = false;
        }
        LogUtil.e(TAG, ">>>>onRewardedVideoAdLoaded>>>执行了");
    }

    @Override
    public void onRewardedVideoAdOpened() {
        LogUtil.e(TAG, ">>>>onRewardedVideoAdOpened>>>执行了");
    }

    @Override
    public void onRewardedVideoStarted() {
        LogUtil.e(TAG, ">>>>onRewardedVideoStarted>>>执行了");
    }

    @Override
    public void onRewardedVideoAdClosed() {
        // Reloading on close is how the next video is prepared; a failed load is not retried here.
        loadRewardedVideoAd();
        LogUtil.e(TAG, ">>>>onRewardedVideoAdClosed>>>执行了");
        ConstantUtil.isOpenAd = false;
        ConstantUtil.flag = -1;
    }

    /**
     * @param rewardItem 通过奖励广告后进行奖励实现
     */
    @Override
    public void onRewarded(RewardItem rewardItem) {
        Settings.isShowAd = true;
        // Health is refilled on every reward, even when the daily count is already at its cap.
        SpUtils.saveHealthPoints(Settings.healthFull, MainActivity.instance);
        Settings.healthPoints = Settings.healthFull;
        long preTime = SpUtils.loadAdShowVideoTime(MainActivity.instance);
        long todayZeroTime = Settings.getTodayZero();
        int showAdNum = SpUtils.loadAdShowVideoNum(MainActivity.instance);
        // A saved time earlier than today's zero point starts a new day: for example, a count of 3
        // saved yesterday becomes 1 and the listener is called.
        if (todayZeroTime > preTime) {   //说明还不是今天,恢复初始值
            showAdNum = 1;
            SpUtils.saveAdShowVideoNum(showAdNum, MainActivity.instance);
            SpUtils.saveAdShowVideoTime(System.currentTimeMillis(), MainActivity.instance);
            if (adWardListener != null) {
                adWardListener.onAdWardListener();
            }
        } else {      //是今天，累加
            // The count stops at 3. From 2 it rises to 3 and notifies, but at 3 neither the count
            // nor the time is saved and the listener is skipped, so once the count reaches 3
            // further rewards that day do not notify.
            if (showAdNum < 3) {
                showAdNum++;
                SpUtils.saveAdShowVideoNum(showAdNum, MainActivity.instance);
                SpUtils.saveAdShowVideoTime(System.currentTimeMillis(), MainActivity.instance);
                if (adWardListener != null) {
                    adWardListener.onAdWardListener();
                }
            }
        }
        LogUtil.e(TAG, ">>>>onRewarded>>>执行了>>>num>>>" + showAdNum);
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        LogUtil.e(TAG, ">>>>onRewardedVideoAdLeftApplication>>>执行了");
    }

    public void setAdWardListener(AdWardListener adWardListener) {
        this.adWardListener = adWardListener;
    }

    public interface AdWardListener {
        void onAdWardListener();
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        synchronized (mLock) {
            mIsRewardedVideoLoading = false;
        }
        Settings.isShowAd = false;
        LogUtil.e(TAG, ">>>>onRewardedVideoAdFailedToLoad>>>执行了>>>errorCode>>>" + errorCode);
    }

    public void onPause() {
        if (mRewardedVideoAd != null) {
            mRewardedVideoAd.pause(mActivity);
        }
    }

    public void onResume() {
        if (mRewardedVideoAd != null) {
            mRewardedVideoAd.resume(mActivity);
        }
    }

    public void onDestroy() {
        if (mRewardedVideoAd != null) {
            mRewardedVideoAd.destroy(mActivity);
        }
        // Clears the stored activity; init sets it again.
        mActivity = null;
    }
}
