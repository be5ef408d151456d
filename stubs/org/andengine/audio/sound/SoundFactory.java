// Stand-in for the engine's SoundFactory, written for this project.
package org.andengine.audio.sound;

import android.content.Context;
import android.media.SoundPool;
import java.io.IOException;

public class SoundFactory {
	private static String sAssetBasePath = "";
	/**
	 * Any path is taken, while AndEngine's throws unless it is empty or ends with a slash.
	 */
	public static void setAssetBasePath(String pAssetBasePath) { sAssetBasePath = pAssetBasePath; }
	public static Sound createSoundFromAsset(SoundManager pSoundManager, Context pContext, String pAssetPath) throws IOException {
		SoundPool pool = pSoundManager.mSoundPool;
		return new Sound(pool, pool.load(pContext.getAssets().openFd(sAssetBasePath + pAssetPath), 1));
	}
}
