package com.game.train;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import com.buzzstudio.game.FTC.R;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.LinkedHashSet;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Starts the game as Android would, with Robolectric as the host, writes what the screen shows to
 * target/screen.png and prints the active game state and the services started and bound.
 * Run: mvn -B test -Dtest=GameLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class GameLauncher {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The host's media player knows each raw clip.
        for (int id : new int[] {R.raw.box, R.raw.box2, R.raw.music_bg, R.raw.music_page}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + id),
                    new ShadowMediaPlayer.MediaInfo(450, 0));
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Robolectric only records what was asked for (a bind counts as a start there): run each
        // service once and bind it, as Android would for MainActivity's startService and bindService.
        Set<String> started = new LinkedHashSet<>();
        for (Intent asked : shadowOf(app).getAllStartedServices()) {
            String name = asked.getComponent().getClassName();
            if (started.add(name)) {
                Robolectric.buildService(Class.forName(name).asSubclass(Service.class), asked)
                        .create().startCommand(0, 1).bind();
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        View root = activity.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        Set<String> bound = new LinkedHashSet<>();
        for (ServiceConnection c : shadowOf(app).getBoundServiceConnections()) {
            bound.add(c == StateMainMenu.serviceConnection ? "TrainServiceBg (menu music)"
                    : c == StateGame.serviceConnectionPage ? "TrainServicePage (page music)" : c.toString());
        }
        System.out.println("active game state: " + ((GameMain) activity.getScreen()).core.nowState.getClass().getSimpleName());
        System.out.println("services started: " + started);
        System.out.println("services bound: " + bound);
        System.out.println("screen: target/screen.png (" + bmp.getWidth() + "x" + bmp.getHeight() + ")");
    }
}
