package com.dormevio.zhiyue.android.utils.audio;

import android.media.MediaPlayer;

/** The audio players of a screen, by audio id: one plays at a time. */
public class AudioPlayMap {
	String playingId;
	MediaPlayer player;

	public synchronized boolean isPlaying(String id) {
		// Turns false once the player has completed or failed, since release clears the id.
		return player != null && id != null && id.equals(playingId);
	}

	/** Stops what plays and plays the player (its data source set) for id. */
	public synchronized void play(final String id, final MediaPlayer mediaPlayer) {
		// The previous player is released before the new one is kept.
		stop();
		playingId = id;
		player = mediaPlayer;
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// Playback starts only when the asynchronous preparation has finished.
				mp.start();
			}
		});
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				release(mp);
			}
		});
		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				release(mp);
				// Returning true marks the error handled, so no completion callback follows.
				return true;
			}
		});
		mediaPlayer.prepareAsync();
	}

	public synchronized void stop() {
		if (player != null)
			release(player);
	}

	synchronized void release(MediaPlayer mp) {
		// The fields are cleared only if mp is still current. A late callback from an old player
		// leaves the new one alone.
		if (mp == player) {
			player = null;
			playingId = null;
		}
		// mp is released even when it is no longer current, and must not be used afterwards.
		mp.release();
	}
}
