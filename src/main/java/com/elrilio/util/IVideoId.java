/*
 * Wraps a rewarded-video ad as a singleton listener. init keeps the activity, initializes the ads
 * SDK, registers itself and loads an ad with reward_id, and it always returns 0. After each close
 * another ad is loaded, and a granted reward only logs its amount through addCoins. The remaining
 * listener callbacks do nothing.
 */
package com.elrilio.util;

import android.app.Activity;

import com.game.train.service.LogUtil;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class IVideoId implements RewardedVideoAdListener{
    final String TAG = "IVideoId";
    private RewardedVideoAd mRewardedVideoAd;
    private static IVideoId mIVideoId = null;
    private Activity mActivity;

    private IVideoId(){

    }

    public static IVideoId getIns(){
        if(null == mIVideoId){
            mIVideoId = new IVideoId();
        }
        return mIVideoId;
    }
    /**
     * 初始化奖励视频
     * @return
     */
    public int init(Activity act){
        mActivity = act;
        MobileAds.initialize(mActivity,"");
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(mActivity);
        mRewardedVideoAd.setRewardedVideoAdListener(this);
        loadRewardedVideoAd();
        return 0;
    }

    /**
     * 开始实现请求广告
     */
    private void loadRewardedVideoAd(){
        // Requesting only when no video is loaded keeps init and the close callback from replacing
        // one that is ready.
        if(!mRewardedVideoAd.isLoaded()){
            mRewardedVideoAd.loadAd(IAdUtil.reward_id,
                    new AdRequest.Builder().build());
        }
    }

    /**
     * 显示奖励视频
     */

    private void showRewardedVideo(){
        // Plays only a loaded video; otherwise the call does nothing.
        if(mRewardedVideoAd.isLoaded()){
            mRewardedVideoAd.show();
        }
    }


    @Override
    public void onRewardedVideoAdLoaded() {
    }

    @Override
    public void onRewardedVideoAdOpened() {
    }

    @Override
    public void onRewardedVideoStarted() {
    }

    @Override
    public void onRewardedVideoAdClosed() {
        loadRewardedVideoAd();
    }
    /**
     * 通过奖励广告后进行奖励实现
     * @param rewardItem
     */
    @Override
    public void onRewarded(RewardItem rewardItem) {
        // The reward's amount from the SDK is passed on as the coin count, which addCoins only
        // logs.
        this.addCoins(rewardItem.getAmount());
    }

    private void addCoins(int coins){
        LogUtil.e(TAG,"获得的奖励值是>>>"+"coins>>>"+coins);
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
    }
}
