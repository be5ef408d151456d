// Stand-in for the engine's Music, written for this project.
package org.andengine.audio.music;

import android.media.MediaPlayer;

public class Music {
	private final MediaPlayer mMediaPlayer;
	/**
	 * Takes only the player; the engine's Music is also given its MusicManager.
	 */
	Music(MediaPlayer pMediaPlayer) { mMediaPlayer = pMediaPlayer; }
	public void play() { mMediaPlayer.start(); }
	public void pause() { mMediaPlayer.pause(); }
	public boolean isPlaying() { return mMediaPlayer.isPlaying(); }
	public void setLooping(boolean pLooping) { mMediaPlayer.setLooping(pLooping); }
}
