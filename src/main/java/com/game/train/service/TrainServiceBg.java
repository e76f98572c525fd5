package com.game.train.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import com.buzzstudio.game.FTC.R;

/**
 * Menu music: plays while the service is bound, pauses when it is unbound and is released when
 * the service is destroyed.
 */
public class TrainServiceBg extends Service {
    private MediaPlayer player;

    @Override
    public void onCreate() {
        super.onCreate();
        // MediaPlayer.create returns null when the clip cannot be played.
        player = MediaPlayer.create(this, R.raw.music_bg);
        if (player != null) {
            player.setLooping(true);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        startMusic();
        return new Binder();
    }

    @Override
    public void onRebind(Intent intent) {
        startMusic();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        if (player != null) {
            player.pause();
        }
        // True, so that the next bind calls onRebind and the music starts again.
        return true;
    }

    @Override
    public void onDestroy() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        super.onDestroy();
    }

    private void startMusic() {
        if (player != null) {
            player.start();
        }
    }
}
