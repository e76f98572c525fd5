/*
 * Manages one interstitial ad shared through getIns. init must run first: it keeps the activity,
 * creates the ad with interstitial_id, registers a listener and starts the first load. showAd
 * displays a loaded ad. Closing that ad triggers a reload, resets the show counters, clears the
 * ConstantUtil flags and notifies the single registered AdCloseListener, which is also told of
 * each successful load.
 */
package com.elrilio.util;

import android.app.Activity;
import android.widget.Toast;

import com.game.train.service.LogUtil;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import loon.ll.ConstantUtil;

public class IInterstitialAd {
    final String TAG = "IInterstitialAd";
    private InterstitialAd mInterstitialAd;
    private static IInterstitialAd mIInterstitialAd = null;
    int returnNum;
    int showCount;
    public AdCloseListener closeListener;
    private Activity mActivity;


    private IInterstitialAd() {
    }

    public static IInterstitialAd getIns() {

        if (null == mIInterstitialAd) {
            mIInterstitialAd = new IInterstitialAd();
        }
        return mIInterstitialAd;
    }

    // Toast
    private void showToast(final String data) {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(mActivity, data, Toast.LENGTH_SHORT)
                        .show();
            }
        });
    }

    /**
     * 初始化广告view
     *
     */
    public int init(Activity act) {
        mActivity = act;
        mInterstitialAd = new InterstitialAd(mActivity);
        mInterstitialAd.setAdUnitId(IAdUtil.interstitial_id);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                LogUtil.e(TAG,"---------------onAdClosed****************");
                // Requesting the next ad right away lets a later showAd find one already loaded.
                loadAdRequest();
                // Both counters return to their idle values: showCount to 0 so the next show
                // counts as the first again, and returnNum to -1 after a close.
                showCount = 0;
                returnNum = -1;
                ConstantUtil.isOpenAd = false;
                ConstantUtil.flag = -1;
                if(closeListener != null){
                    closeListener.onAdCloseListener();
                }
            }

            @Override
            public void onAdLoaded() {
                LogUtil.e(TAG,"---------------onAdLoaded****************");
                if(closeListener != null){
                    closeListener.onAdLoadedListener();
                }
            }


        });
        // returnNum holds 1 when a request was sent and 0 when one was already loading or loaded.
        returnNum = loadAdRequest();
        return returnNum;
    }

    /**
     * 后显示实现广告是否加载完成了
     */

    public void showAd() {
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
            returnNum = -2;
            showCount++;
            // Only the first show since init or the last close sets ConstantUtil.isOpenAd; for
            // example, two shows without a close raise showCount to 2 and skip this branch.
            if(showCount == 1){
                ConstantUtil.isOpenAd = true;
                LogUtil.e(TAG,"声音被打开了>>>");
            }
        }
    }

    public void hideAd() {
    }

    public void onPause() {
    }

    /**
     * onResume时重新连接广告服务器获取广告
     */
    public void onResume() {
        loadAdRequest();
    }

    public void onDestroy() {
    }

    public int loadAdRequest() {
        int flag = 0;
        // Skips the request while one is in flight or an ad is waiting, so repeated calls from
        // onResume do not stack loads; before init the ad is null and 0 is returned.
        if (mInterstitialAd != null && !mInterstitialAd.isLoading() && !mInterstitialAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(adRequest);
            flag = 1;
        }
        return flag;
    }

    public void setAdCloseListener(AdCloseListener listener){
        closeListener = listener;
    }
    public interface AdCloseListener{
        void onAdCloseListener();
        void onAdLoadedListener();
    }
}
