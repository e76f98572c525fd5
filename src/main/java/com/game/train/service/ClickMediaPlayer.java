package com.game.train.service;

import android.content.Context;
import android.media.MediaPlayer;

public class ClickMediaPlayer implements MediaPlayer.OnCompletionListener {
	MediaPlayer player;
	Context context;
	private static ClickMediaPlayer clickMediaPlayer;
	private ClickMediaPlayer(Context ctx){
		this.context = ctx;
	}
	
	/**
	 * Every call builds a new instance and replaces the stored one, so callers do not share player
	 * state.
	 */
	public static ClickMediaPlayer getInstance(Context ctx){
		clickMediaPlayer = new ClickMediaPlayer(ctx);
		return clickMediaPlayer;
	}
	
	public void startMusic(boolean isOpen,int resId) {
		if(isOpen){
			try {
				// The clip is created from resId only on the first start. Later calls reuse that
				// player even when resId differs.
				if(player == null){
					player = MediaPlayer.create(context, resId);
				}
				player.start();
				player.setOnCompletionListener(this);
			} catch (Exception e) {
				e.printStackTrace();
	        }
		}
	}
	

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Rewinds instead of releasing, so the next startMusic replays the clip from the
		// beginning.
		this.pauseMusic();
	}
	
	public void pauseMusic() {
		if (player != null) {
			player.pause();
			player.seekTo(0);
		}
	}
 
	public void stopMusic() {
		if (player != null) {
			player.stop();
			player.release();
			// Cleared so that a later startMusic creates a fresh player.
			player = null;
		}
	}
}
