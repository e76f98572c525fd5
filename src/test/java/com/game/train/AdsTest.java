/*
 * Robolectric tests of the ad wrappers, each starting the activity through Host's start() and
 * calling idle(0) before checking callbacks. They check the flags in ConstantUtil and Settings
 * that ads set and reset, the reward's health refill and daily cap kept in preferences, the
 * banner's forwarding to its AdView, and that DefaultFactory returns the activity's own instances.
 */
package com.game.train;

import static com.game.train.Host.*;
import static org.junit.Assert.*;

import android.view.View;
import com.elrilio.util.DefaultFactory;
import com.elrilio.util.IBannerAd;
import com.elrilio.util.IInterstitialAd;
import com.elrilio.util.IRewardedVideoAd;
import com.elrilio.util.IVideoId;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import loon.ll.ConstantUtil;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Test
    public void interstitialLoadsShowsOnceClosesAndReloads() {
        IInterstitialAd ad = start().get().ad;
        List<String> events = new ArrayList<>();
        ad.setAdCloseListener(new IInterstitialAd.AdCloseListener() {
            @Override
            public void onAdCloseListener() {
                events.add("closed " + ConstantUtil.isOpenAd + " " + ConstantUtil.flag);
            }

            @Override
            public void onAdLoadedListener() {
                events.add("loaded");
            }
        });
        assertEquals("loaded at start: no request", 0, ad.loadAdRequest());
        // A value other than the default, so the close resetting flag to -1 shows in the recorded
        // events.
        ConstantUtil.flag = 2;
        ad.showAd();
        assertTrue(ConstantUtil.isOpenAd);
        idle(0);
        assertEquals(Arrays.asList("closed false -1", "loaded"), events);
        ad.showAd();
        // Cleared so the next showAd reveals whether it opens anything; the ad just shown is
        // spent, so the flag must stay false.
        ConstantUtil.isOpenAd = false;
        ad.showAd();
        assertFalse("shown ad is gone", ConstantUtil.isOpenAd);
        // After the spent show nothing is loaded or loading, so a request goes out (1); while it
        // loads, a second call sends none (0).
        assertEquals("nothing loaded or loading: a request", 1, ad.loadAdRequest());
        assertEquals("loading: no request", 0, ad.loadAdRequest());
        idle(0);
        assertEquals(Arrays.asList("closed false -1", "loaded", "closed false -1", "loaded"), events);
    }

    @Test
    public void rewardRefillsHealthAndCountsAtMostThreeADay() {
        IRewardedVideoAd video = start().get().videoAd;
        int[] fired = {0};
        video.setAdWardListener(() -> fired[0]++);
        // A count of 3 stamped one millisecond before today's start belongs to a past day, so the
        // first reward starts the count again at 1.
        prefs().edit().putInt("adShowVideoNum", 3).putLong("adShowVideoTime", Settings.getTodayZero() - 1).commit();
        List<Integer> counts = new ArrayList<>();
        // Four rounds: health refills from 2 to 8 each round, but the stored count stops at 3 and
        // the listener fires only three times.
        for (int i = 0; i < 4; i++) {
            idle(0);
            Settings.healthPoints = 2;
            ConstantUtil.flag = 2;
            video.showAd();
            assertTrue(ConstantUtil.isOpenAd);
            ConstantUtil.isOpenAd = false;
            video.showAd();
            assertFalse("shown video is gone", ConstantUtil.isOpenAd);
            // Set true again so that the assertion after idle shows the close clearing it.
            ConstantUtil.isOpenAd = true;
            idle(0);
            assertEquals(8, Settings.healthPoints);
            assertEquals(8, prefs().getInt("healthPoints", 0));
            assertFalse(ConstantUtil.isOpenAd);
            assertEquals(-1, ConstantUtil.flag);
            counts.add(prefs().getInt("adShowVideoNum", 0));
        }
        assertEquals(Arrays.asList(1, 2, 3, 3), counts);
        assertEquals(3, fired[0]);
        Settings.isShowAd = true;
        // A load failure clears isShowAd.
        video.onRewardedVideoAdFailedToLoad(3);
        assertFalse(Settings.isShowAd);
    }

    @Test
    public void bannerReachesItsViewOnlyWhenSet() {
        start();
        List<String> calls = new ArrayList<>();
        AdView view = new AdView(MainActivity.instance) {
            @Override
            public void loadAd(AdRequest request) {
                calls.add("load");
            }

            @Override
            public void pause() {
                calls.add("pause");
            }

            @Override
            public void resume() {
                calls.add("resume");
            }

            @Override
            public void destroy() {
                calls.add("destroy");
            }
        };
        // The shared instance holds no view here, so each call must pass without throwing.
        IBannerAd none = IBannerAd.getIns();
        none.showAd();
        none.hideAd();
        none.onPause();
        none.onResume();
        none.onDestroy();
        view.setVisibility(View.GONE);
        IBannerAd banner = new IBannerAd(view);
        banner.showAd();
        assertEquals(View.VISIBLE, view.getVisibility());
        banner.hideAd();
        assertEquals(View.GONE, view.getVisibility());
        banner.onPause();
        banner.onResume();
        banner.onDestroy();
        // A single loadAd precedes the lifecycle calls, and these reach the view in the order they
        // were made.
        assertEquals(Arrays.asList("load", "pause", "resume", "destroy"), calls);
    }

    @Test
    public void videoIdLoadsLogsRewardAndReloadsOnClose() throws Exception {
        start();
        IVideoId video = IVideoId.getIns();
        assertEquals(0, video.init(MainActivity.instance));
        // Private members are reached by reflection, so renaming mRewardedVideoAd or
        // showRewardedVideo breaks this test.
        Field field = IVideoId.class.getDeclaredField("mRewardedVideoAd");
        field.setAccessible(true);
        RewardedVideoAd ad = (RewardedVideoAd) field.get(video);
        idle(0);
        assertTrue(ad.isLoaded());
        Method show = IVideoId.class.getDeclaredMethod("showRewardedVideo");
        show.setAccessible(true);
        show.invoke(video);
        // Showing consumes the loaded video; the close that follows loads a new one.
        assertFalse(ad.isLoaded());
        idle(0);
        assertTrue(ad.isLoaded());
        // The first log under tag IVideoId must report the reward type coins with amount 1.
        assertEquals("获得的奖励值是>>>coins>>>1", ShadowLog.getLogsForTag("IVideoId").get(0).msg);
    }

    @Test
    public void defaultFactoryHandsOutSharedInstances() {
        MainActivity a = start().get();
        DefaultFactory factory = new DefaultFactory();
        // The factory returns the activity's own ad objects rather than new ones.
        assertSame(a.ad, factory.createInterstitialAd());
        assertSame(a.videoAd, factory.createRewardedVideoAd());
        assertSame(IBannerAd.getIns(), factory.createBannerAd());
    }
}
