/*
 * Test helpers shared by GameTest. start registers the four clips with the shadow MediaPlayer,
 * records every player created, resets the static ad and Home flags and builds MainActivity.
 * player finds a recorded player by clip, and idle advances the main looper. prefs opens the
 * game's preferences, and state reads the engine's current state. tap sends a touch scaled from
 * the 800x480 game screen, and home sends the close-system-dialogs broadcast the activity listens
 * for.
 */
package com.game.train;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import com.buzzstudio.game.FTC.R;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import loon.ll.ConstantUtil;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The host's part for the tests: known media, the ad and Home flags as at a fresh start, taps. */
final class Host {
    /**
     * Players created since the last start, in creation order; player(id) searches this list.
     */
    static final List<MediaPlayer> players = new ArrayList<>();

    static ActivityController<MainActivity> start() {
        // Each clip gets a 1000 ms duration and no prepare delay; the shadow player needs this
        // info for each source it plays.
        for (int id : new int[] {R.raw.box, R.raw.box2, R.raw.music_bg, R.raw.music_page}) {
            ShadowMediaPlayer.addMediaInfo(source(id), new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        // Cleared before the listener is set, so player(id) sees only this activity's players; a
        // second start in one test drops the first run's players.
        players.clear();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Robolectric keeps static fields from test to test.
        ConstantUtil.isOpenAd = false;
        ConstantUtil.isHomeClick = false;
        ConstantUtil.flag = -1;
        // setup runs create, start and resume and makes the activity visible.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    static DataSource source(int id) {
        // The android.resource URI for a raw id, compared with each player's data source in
        // player(id).
        return DataSource.toDataSource("android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/" + id);
    }

    /** The player made for the clip, or null. */
    static MediaPlayer player(int id) {
        for (MediaPlayer p : players) {
            // The first player made for the clip is returned.
            if (source(id).equals(shadowOf(p).getDataSource())) {
                return p;
            }
        }
        return null;
    }

    static void idle(long ms) {
        // Advances the paused main looper's clock by ms and runs every task due by then; 0 runs
        // only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("GameDB", Context.MODE_PRIVATE);
    }

    static GameState state(MainActivity a) {
        return ((GameMain) a.getScreen()).core.nowState;
    }

    /** A tap at (x, y) on the game's 800x480 screen, through the engine's view. */
    static void tap(MainActivity a, int x, int y) {
        // The engine's view is the first child of the content frame.
        View v = ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        // Only ACTION_UP is sent, with down and event times 0; x and y scale from 800x480 to the
        // view's size, so (400, 340) on a 1600x960 view lands at (800, 680).
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP,
                x * v.getWidth() / 800f, y * v.getHeight() / 480f, 0));
    }

    static void home(String reason) {
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", reason));
        // Idles so the broadcast reaches the registered receivers before the caller checks the
        // flag.
        idle(0);
    }
}
