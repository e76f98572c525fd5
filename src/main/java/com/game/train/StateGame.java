package com.game.train;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;

import com.buzzstudio.game.FTC.R;
import com.game.train.service.LogUtil;

/**
 * The game screen. It plays the page music instead of the menu music; a tap plays the button
 * sound.
 */
public class StateGame extends GameState {
    private static final String TAG = StateGame.class.getSimpleName();

    /**
     * Connection the page music service (TrainServicePage) is bound with.
     */
    public static ServiceConnection serviceConnectionPage;

    private final Bitmap background;

    public StateGame(GameCore parent) {
        super.initState(parent);
        background = BitmapFactory.decodeResource(MainActivity.instance.getResources(), R.drawable.game_bg);
        serviceConnectionPage = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                LogUtil.e(TAG, "page music bound");
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                LogUtil.e(TAG, "page music disconnected");
            }
        };
    }

    @Override
    public void paint(Painter g) {
        g.drawImage(background, 0, 0);
    }

    /**
     * Sets isGame and isGamePageBtnMusic, which MainActivity's pause, resume and button sound
     * read, and switches from the menu music to the page music.
     */
    @Override
    public void activateState() {
        Settings.isGame = true;
        Settings.isGamePageBtnMusic = true;
        if (Settings.m_sounds) {
            MainActivity main = MainActivity.instance;
            main.onPauseBGMusic();
            main.startService(main.intentServicePage);
            main.bindService(main.intentServicePage, serviceConnectionPage, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    public void touchUp(int x, int y) {
        game.doButtonPressSound();
    }
}
