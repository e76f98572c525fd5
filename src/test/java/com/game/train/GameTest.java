/*
 * Robolectric tests that drive MainActivity through the Host helpers. They cover start and the
 * main menu, the start button and its interstitial, pause, resume and destroy, Home-key
 * broadcasts, the button sound's 400 ms restart rule, saved progress in SharedPreferences and the
 * two music services. All tests except the midnight one begin with Host.start(), which resets the
 * static ad and Home flags. They then read the engine's state through Host.state and read the
 * application shadow's record of services started, stopped, bound and unbound. Settings and
 * ConstantUtil are static, so a test that depends on a value there sets it itself.
 */
package com.game.train;

import static com.game.train.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import com.buzzstudio.game.FTC.R;
import com.game.train.service.GoogleAd;
import com.game.train.service.SpUtils;
import com.game.train.service.TrainServiceBg;
import com.game.train.service.TrainServicePage;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import loon.ll.ConstantUtil;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
    /**
     * The same application the activity runs in, so its shadow sees the activity's service calls.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the application: records each service the activity starts or stops and each
     * connection it binds or unbinds, which the tests read back as lists.
     */
    private final ShadowApplication host = shadowOf(app);

    @Test
    public void startShowsMenuPlaysMenuMusicLoadsAdsAndWatchesHome() {
        // A stored 10 is above what start keeps: both the static and the stored value are expected
        // to come back as 8.
        prefs().edit().putInt("healthPoints", 10).commit();
        MainActivity a = start().get();
        // 480 is the height of the 800x480 game screen that Host.tap scales to.
        assertEquals(480, Settings.getH());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        assertTrue(state(a) instanceof StateMainMenu);
        // The first started service is the menu music service, and the menu state's connection is
        // the only one bound.
        assertEquals(TrainServiceBg.class.getName(), host.getNextStartedService().getComponent().getClassName());
        assertEquals(Collections.singletonList(StateMainMenu.serviceConnection), host.getBoundServiceConnections());
        assertEquals(8, Settings.healthPoints);
        assertEquals(8, prefs().getInt("healthPoints", 0));
        // With no time stored, these are the same four fallbacks that
        // spUtilsRoundTripsAndFallsBack expects from cleared preferences.
        assertEquals(Arrays.asList(1799, 59, 5, 2), Arrays.asList(Settings.num, Settings.secBit, Settings.secTen, Settings.minBit));
        assertNotNull(a.player);
        assertNotNull(a.playerPage);
        // Runs the main looper's pending tasks so the ads can finish loading before showAd is
        // called.
        idle(0);
        a.videoAd.showAd();
        assertTrue("rewarded video loaded", ConstantUtil.isOpenAd);
        // Cleared so the next assert shows that the interstitial alone set the flag.
        ConstantUtil.isOpenAd = false;
        a.ad.showAd();
        assertTrue("interstitial loaded", ConstantUtil.isOpenAd);
        // A close-system-dialogs broadcast with reason homekey; the activity's receiver sets the
        // flag.
        home("homekey");
        assertTrue(ConstantUtil.isHomeClick);
    }

    @Test
    public void startButtonShowsInterstitialThenGameWithPageMusic() {
        MainActivity a = start().get();
        idle(0);
        // (100, 100) misses the start button in the 800x480 layout; (400, 340) hits it.
        tap(a, 100, 100);
        assertTrue("a tap beside the button does nothing", state(a) instanceof StateMainMenu);
        tap(a, 400, 340);
        // The button sound plays, and the interstitial is the engine's current state before the
        // game starts.
        assertTrue(player(R.raw.box).isPlaying());
        assertTrue(state(a) instanceof GoogleAd);
        assertTrue(ConstantUtil.isOpenAd);
        // Moves the shadow clock 300 ms, so a box that kept playing would have moved on; the 0
        // read below shows it was restarted instead.
        ShadowSystemClock.advanceBy(Duration.ofMillis(300));
        idle(0); // the user closes the ad; box plays again, within 400 ms: from its start
        assertEquals(0, player(R.raw.box).getCurrentPosition());
        assertTrue(state(a) instanceof StateGame);
        // Both flags are set once the game state takes over.
        assertTrue(Settings.isGame && Settings.isGamePageBtnMusic);
        // The page connection replaces the menu one: the bound list holds only the page's
        // connection, and the unbound list only the menu's.
        assertEquals(Collections.singletonList(StateGame.serviceConnectionPage), host.getBoundServiceConnections());
        assertEquals(Collections.singletonList(StateMainMenu.serviceConnection), host.getUnboundServiceConnections());
        assertTrue(host.getAllStartedServices().stream()
                .anyMatch(i -> i.getComponent().getClassName().equals(TrainServicePage.class.getName())));
        // box2 has no player until the first tap inside the game, which creates it and plays it.
        assertNull(player(R.raw.box2));
        tap(a, 100, 100);
        assertTrue(player(R.raw.box2).isPlaying());
    }

    @Test
    public void secondStartInSameProcessShowsMenuWithMenuMusicAndButtonSound() {
        ActivityController<MainActivity> c = start();
        idle(0);
        tap(c.get(), 400, 340);
        idle(0); // the user closes the ad
        assertTrue(state(c.get()) instanceof StateGame);
        c.pause().stop().destroy(); // Back: the process and its statics stay
        // A new activity while the first run's statics remain; it still opens on the menu with
        // only the menu connection bound.
        c = start();
        assertTrue(state(c.get()) instanceof StateMainMenu);
        assertEquals(Collections.singletonList(StateMainMenu.serviceConnection), host.getBoundServiceConnections());
        // Pausing unbinds the menu connection, and resume binds it again before the tap.
        c.pause();
        assertTrue(host.getBoundServiceConnections().isEmpty());
        assertTrue(host.getUnboundServiceConnections().contains(StateMainMenu.serviceConnection));
        c.resume();
        tap(c.get(), 400, 340);
        idle(0); // the ad closes
        // The button sound plays on the second run too, and no in-game tap has made box2.
        assertTrue(player(R.raw.box).isPlaying());
        assertNull(player(R.raw.box2));
    }

    @Test
    public void buttonSoundRestartsOnlyWithin400ms() throws InterruptedException {
        MainActivity a = start().get();
        // First press: a plain start of box, the 1000 ms clip registered in Host.start.
        a.startAndPauseBtnMusic(true);
        MediaPlayer box = player(R.raw.box);
        // A one-element array so the lambda can count; only the pause's seek back to 0 should add
        // to it.
        int[] seeks = {0}; // the pause's seek back to 0
        box.setOnSeekCompleteListener(mp -> seeks[0]++);
        // The shadow player's position follows the looper clock, so after 300 ms it reads 300.
        idle(300);
        assertEquals(300, box.getCurrentPosition());
        a.startAndPauseBtnMusic(true); // within 400 ms: a pause, then a start from 0
        idle(0);
        assertEquals(1, seeks[0]);
        assertEquals(0, box.getCurrentPosition());
        assertTrue(box.isPlaying());
        // Idling moves only the looper clock, so the sleep below is what takes real time past 400
        // ms; 450 leaves a 50 ms margin.
        idle(200);
        Thread.sleep(450); // MainActivity reads the system clock
        a.startAndPauseBtnMusic(true); // later: a plain start
        idle(0);
        // A press after the window starts box without pausing or seeking, so the count stays at 1.
        assertEquals("no pause", 1, seeks[0]);
        assertTrue(box.isPlaying());
    }

    @Test
    public void todayZeroIsTodaysMidnightInGmt8() {
        long zero = Settings.getTodayZero();
        long now = System.currentTimeMillis();
        long day = 24 * 60 * 60 * 1000L;
        // Midnight in GMT+8 is 16:00 UTC of the day before, so adding 8 hours lands on a whole UTC
        // day: 16 h + 8 h = 24 h, remainder 0.
        assertEquals(0, (zero + 8 * 60 * 60 * 1000L) % day);
        // It is today's midnight and not another day's: at most 24 h before now.
        assertTrue(zero <= now && now - zero < day);
    }

    @Test
    public void pauseUnbindsStateMusicUnlessAdOpenAndSavesResumeRebinds() {
        ActivityController<MainActivity> c = start();
        // Set directly on the statics so the pause's save can be read back from the preferences.
        Settings.healthPoints = 3;
        Settings.num = 100;
        Settings.secBit = 1;
        Settings.secTen = 2;
        Settings.minBit = 0;
        // Pausing in the menu with no ad open unbinds the menu connection and writes health and
        // the four time fields under the keys read below.
        c.pause();
        assertTrue(host.getBoundServiceConnections().isEmpty());
        assertEquals(Arrays.asList(3, 100, 1, 2, 0), Arrays.asList(prefs().getInt("healthPoints", -1),
                prefs().getInt("timeNum", -1), prefs().getInt("timeSecBit", -1),
                prefs().getInt("timeSecTen", -1), prefs().getInt("timeMinBit", -1)));
        c.resume();
        assertEquals(Collections.singletonList(StateMainMenu.serviceConnection), host.getBoundServiceConnections());
        // With an ad open, pause keeps the connection bound and resume does not bind it a second
        // time.
        ConstantUtil.isOpenAd = true;
        c.pause().resume();
        assertEquals("stays bound, once", Collections.singletonList(StateMainMenu.serviceConnection),
                host.getBoundServiceConnections());
        ConstantUtil.isOpenAd = false;
        ((GameMain) c.get().getScreen()).core.changeState(EStates.EGameStateGame);
        // After the switch to the game state, pause unbinds again and resume binds the game's page
        // connection instead of the menu's.
        c.pause();
        assertTrue(host.getBoundServiceConnections().isEmpty());
        c.resume();
        assertEquals(Collections.singletonList(StateGame.serviceConnectionPage), host.getBoundServiceConnections());
    }

    @Test
    public void destroyStopsHomeWatcherAndBothServicesAndSaves() {
        // Paused first and healthPoints changed afterwards, so the 5 read below can only have been
        // saved by stop or destroy.
        ActivityController<MainActivity> c = start().pause();
        Settings.healthPoints = 5;
        c.stop().destroy();
        // Destroy stops the menu service before the page service, the order getNextStoppedService
        // returns them in.
        assertEquals(TrainServiceBg.class.getName(), host.getNextStoppedService().getComponent().getClassName());
        assertEquals(TrainServicePage.class.getName(), host.getNextStoppedService().getComponent().getClassName());
        assertEquals(5, prefs().getInt("healthPoints", -1));
        // After destroy the Home receiver no longer reacts, so the flag stays false.
        home("homekey");
        assertFalse(ConstantUtil.isHomeClick);
    }

    @Test
    public void homePressAndLongPressCallLastListener() {
        MainActivity a = start().get();
        int[] calls = new int[2];
        // A second listener replaces the first: only calls[1] counts, once for each of the two
        // Home presses.
        a.setClickHomeListener(() -> calls[0]++);
        a.setClickHomeListener(() -> calls[1]++);
        List<GameState> states = new ArrayList<>();
        // This listener receives the state that is current at each press.
        a.setClickHomeListenerNew(states::add);
        GameState menu = state(a);
        home("homekey");
        assertTrue(ConstantUtil.isHomeClick);
        ConstantUtil.isHomeClick = false;
        ((GameMain) a.getScreen()).core.changeState(EStates.EGameStateGame);
        // recentapps counts as a Home press, like homekey.
        home("recentapps");
        assertTrue(ConstantUtil.isHomeClick);
        assertArrayEquals(new int[] {0, 2}, calls);
        assertEquals("the state active at each press", Arrays.asList(menu, state(a)), states);
        assertTrue(state(a) instanceof StateGame);
        ConstantUtil.isHomeClick = false;
        home("globalactions");
        assertFalse("another reason is no Home key", ConstantUtil.isHomeClick);
    }

    @Test
    public void levelsUnlockBelowStoredLevelAndSaveKeepsSoundFlag() {
        MainActivity a = start().get();
        // Stored level 3 unlocks the levels below it: entries 0 to 2 are 1, and the rest of the 45
        // are -1.
        SpUtils.saveLevel(3, true, a);
        Settings s = new Settings();
        assertEquals(45, s.m_levels.size());
        assertEquals(Arrays.asList(1, 1, 1, -1, -1), s.m_levels.subList(0, 5));
        assertEquals(-1, (int) s.m_levels.get(44));
        // Save stores the level; per the asserts, a second argument of 0 stores sound as true and
        // 2 stores it as false.
        s.Save(5, 0);
        assertEquals(5, SpUtils.loadLevel(a));
        assertTrue(prefs().getBoolean("sound", false));
        s.Save(6, 2);
        assertFalse(prefs().getBoolean("sound", true));
        // setDefaultSettings locks every level in the list again but leaves the stored level at 6.
        s.setDefaultSettings();
        assertEquals(6, SpUtils.loadLevel(a));
        assertEquals(Collections.nCopies(45, -1), s.m_levels);
    }

    @Test
    public void spUtilsRoundTripsAndFallsBack() {
        MainActivity a = start().get();
        // Cleared so each load below returns its fallback.
        prefs().edit().clear().commit();
        assertEquals(Arrays.asList(1799, 59, 5, 2, 8, 0, -1), Arrays.asList(SpUtils.loadTimeNum(a),
                SpUtils.loadTimeSecBit(a), SpUtils.loadTimeSecTen(a), SpUtils.loadTimeMinBit(a),
                SpUtils.loadHealthPoints(a), SpUtils.loadAdShowVideoNum(a), SpUtils.loadLevel(a)));
        assertEquals(0L, SpUtils.loadAdShowVideoTime(a));
        SpUtils.saveTimeNum(11, a);
        SpUtils.saveTimeSecBit(12, a);
        SpUtils.saveTimeSecTen(13, a);
        SpUtils.saveTimeMinBit(14, a);
        SpUtils.saveHealthPoints(15, a);
        SpUtils.saveAdShowVideoNum(16, a);
        SpUtils.saveLevel(17, true, a);
        // A value beyond int range, checking that the time is stored as a long.
        SpUtils.saveAdShowVideoTime(1234567890123L, a);
        assertEquals(Arrays.asList(11, 12, 13, 14, 15, 16, 17), Arrays.asList(SpUtils.loadTimeNum(a),
                SpUtils.loadTimeSecBit(a), SpUtils.loadTimeSecTen(a), SpUtils.loadTimeMinBit(a),
                SpUtils.loadHealthPoints(a), SpUtils.loadAdShowVideoNum(a), SpUtils.loadLevel(a)));
        assertEquals(1234567890123L, SpUtils.loadAdShowVideoTime(a));
        SpUtils.saveLevel(-1, false, a);
        assertEquals("-1 keeps the level", 17, SpUtils.loadLevel(a));
    }

    @Test
    public void musicServicesPlayWhileBoundPauseWhenUnboundReleaseOnDestroy() {
        MainActivity a = start().get();
        // Built from the activity's own intents and created here, so binding and unbinding are
        // driven by the test, not by the game's states.
        ServiceController<TrainServiceBg> bg = Robolectric.buildService(TrainServiceBg.class, a.intentServiceBg).create();
        ServiceController<TrainServicePage> page = Robolectric.buildService(TrainServicePage.class, a.intentServicePage).create();
        for (ServiceController<?> s : Arrays.asList(bg, page)) {
            s.bind();
        }
        // Found by data source among the players Host recorded.
        MediaPlayer menu = player(R.raw.music_bg);
        MediaPlayer game = player(R.raw.music_page);
        assertTrue(menu.isPlaying() && game.isPlaying());
        // Unbind pauses, rebind resumes, and destroy releases; END is the shadow state after
        // release.
        bg.unbind();
        page.unbind();
        assertFalse(menu.isPlaying() || game.isPlaying());
        bg.rebind();
        page.rebind();
        assertTrue(menu.isPlaying() && game.isPlaying());
        bg.destroy();
        page.destroy();
        assertEquals(State.END, shadowOf(menu).getState());
        assertEquals(State.END, shadowOf(game).getState());
    }
}
