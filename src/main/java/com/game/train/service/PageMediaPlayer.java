/*
 * Plays one looping sound clip through a MediaPlayer that is created lazily in startMusic, and
 * startMusic does nothing when isOpen is false. getInstance builds a new object on each call, so
 * each caller starts with no player. On completion the clip rewinds and starts again, and
 * stopMusic releases the player so the next start creates a new one.
 */
package com.game.train.service;

import android.content.Context;
import android.media.MediaPlayer;

public class PageMediaPlayer implements MediaPlayer.OnCompletionListener {
	MediaPlayer player;
	Context context;
	private static PageMediaPlayer pageMediaPlayer;
	private PageMediaPlayer(Context ctx){
		this.context = ctx;
	}
	
	public static PageMediaPlayer getInstance(Context ctx){
		pageMediaPlayer = new PageMediaPlayer(ctx);
		return pageMediaPlayer;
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
		this.pauseMusic();
		player.start();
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
			player = null;
		}
	}
}
