// Stand-in for the engine's Sound, written for this project.
package org.andengine.audio.sound;

import android.media.SoundPool;

public class Sound {
	private final SoundPool mSoundPool;
	private final int mSoundID;
	private int mStreamID;
	private int mPlayCount;
	Sound(SoundPool pSoundPool, int pSoundID) { mSoundPool = pSoundPool; mSoundID = pSoundID; }
	/**
	 * Always plays at full volume, unlike AndEngine's, which applies the set volumes.
	 */
	public void play() { mPlayCount++; mStreamID = mSoundPool.play(mSoundID, 1, 1, 1, 0, 1); }
	public int getPlayCount() { return mPlayCount; }
	public void stop() { mSoundPool.stop(mStreamID); }
	public void pause() { mSoundPool.pause(mStreamID); }
}
