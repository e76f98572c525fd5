package com.game.train.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.buzzstudio.game.FTC.R;
import com.game.train.Settings;

/**
 * Page music, through PageMediaPlayer: plays while the service is bound, pauses when it is
 * unbound and is released when the service is destroyed.
 */
public class TrainServicePage extends Service {
    private PageMediaPlayer player;

    @Override
    public void onCreate() {
        super.onCreate();
        player = PageMediaPlayer.getInstance(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        player.startMusic(Settings.m_sounds, R.raw.music_page);
        return new Binder();
    }

    @Override
    public void onRebind(Intent intent) {
        player.startMusic(Settings.m_sounds, R.raw.music_page);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        player.pauseMusic();
        // True, so that the next bind calls onRebind and the music starts again.
        return true;
    }

    @Override
    public void onDestroy() {
        player.stopMusic();
        super.onDestroy();
    }
}
