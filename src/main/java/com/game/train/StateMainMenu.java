package com.game.train;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.IBinder;

import com.buzzstudio.game.FTC.R;
import com.game.train.service.LogUtil;

/**
 * The main menu: a tap on the start button plays the button sound and shows the interstitial.
 */
public class StateMainMenu extends GameState {
    private static final String TAG = StateMainMenu.class.getSimpleName();
    // The start button's place on the 800x480 screen.
    private static final int START_X = 300;
    private static final int START_Y = 300;
    private static final int START_W = 200;
    private static final int START_H = 80;

    /**
     * Connection MainActivity binds the menu music service (TrainServiceBg) with.
     */
    public static ServiceConnection serviceConnection;

    private final Bitmap background;
    private final Bitmap startButton;

    public StateMainMenu(GameCore parent) {
        super.initState(parent);
        background = BitmapFactory.decodeResource(MainActivity.instance.getResources(), R.drawable.menu_bg);
        startButton = BitmapFactory.decodeResource(MainActivity.instance.getResources(), R.drawable.btn_start);
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                LogUtil.e(TAG, "menu music bound");
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                LogUtil.e(TAG, "menu music disconnected");
            }
        };
    }

    @Override
    public void paint(Painter g) {
        g.drawImage(background, 0, 0);
        g.drawImage(startButton, START_X, START_Y);
        g.drawString("START", START_X + START_W / 2, START_Y + 54, Color.WHITE, 40);
    }

    /**
     * Clears the flags StateGame sets, so the menu's music and button sound are chosen again, also
     * on a second start in the same process.
     */
    @Override
    public void activateState() {
        Settings.isGame = false;
        Settings.isGamePageBtnMusic = false;
    }

    @Override
    public void touchUp(int x, int y) {
        if (x >= START_X && x < START_X + START_W && y >= START_Y && y < START_Y + START_H) {
            game.doButtonPressSound();
            game.changeState(EStates.EGameStateGoogleAd);
        }
    }
}
