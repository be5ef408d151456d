// Stand-in for the engine's SoundManager, written for this project.
package org.andengine.audio.sound;

import android.media.SoundPool;

public class SoundManager {
	final SoundPool mSoundPool = new SoundPool.Builder().setMaxStreams(10).build();
}
