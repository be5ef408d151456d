// Stand-in for the engine's MusicFactory, written for this project.
package org.andengine.audio.music;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import java.io.IOException;

public class MusicFactory {
	private static String sAssetBasePath = "";
	public static void setAssetBasePath(String pAssetBasePath) { sAssetBasePath = pAssetBasePath; }
	/**
	 * The manager argument is ignored here, whereas the engine's factory registers the new Music
	 * with it.
	 */
	public static Music createMusicFromAsset(MusicManager pMusicManager, Context pContext, String pAssetPath) throws IOException {
		MediaPlayer player = new MediaPlayer();
		AssetFileDescriptor fd = pContext.getAssets().openFd(sAssetBasePath + pAssetPath);
		player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
		player.prepare();
		return new Music(player);
	}
}
