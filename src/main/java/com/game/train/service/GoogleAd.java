/*
 * Implements a game state that shows an interstitial ad when it is activated and switches to
 * EGameStateGame once that ad is closed, playing the button sound first. paint draws nothing.
 * Activation depends on MainActivity.instance.ad: if that is null, no ad is shown and this state
 * never moves on by itself.
 */
package com.game.train.service;

import com.game.train.EStates;
import com.game.train.GameCore;
import com.game.train.GameState;
import com.game.train.MainActivity;
import com.game.train.Painter;
import com.elrilio.util.DefaultFactory;
import com.elrilio.util.IInterstitialAd;

/**
 * desc: 谷歌广告界面
 */
public class GoogleAd extends GameState {
    private static final String TAG = GoogleAd.class.getSimpleName();
    private boolean firstPaint;
    private int result;
    IInterstitialAd ad;

    public GoogleAd(GameCore parent) {
        super.initState(parent);
        ad = new DefaultFactory().createInterstitialAd();
    }


    @Override
    public void paint(Painter g) {


    }

    @Override
    public void activateState() {
        firstPaint = true;
        if (MainActivity.instance.ad != null) {
            MainActivity.instance.ad.showAd();
            MainActivity.instance.ad.setAdCloseListener(new IInterstitialAd.AdCloseListener() {
                @Override
                public void onAdCloseListener() {
                    game.doButtonPressSound();
                    game.changeState(EStates.EGameStateGame);
                }

                @Override
                public void onAdLoadedListener() {
                }
            });
        }
    }

}
