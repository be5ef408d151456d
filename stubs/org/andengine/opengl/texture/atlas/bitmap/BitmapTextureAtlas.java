// Stand-in for the engine's BitmapTextureAtlas, written for this project.
package org.andengine.opengl.texture.atlas.bitmap;

import java.util.ArrayList;
import java.util.List;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.TextureOptions;

public class BitmapTextureAtlas {
	private final List<String> mSources = new ArrayList<String>();
	public BitmapTextureAtlas(TextureManager pTextureManager, int pWidth, int pHeight, TextureOptions pTextureOptions) {}
	/**
	 * Empty here; in AndEngine this hands the texture to the TextureManager.
	 */
	public void load() {}
	public void clearTextureAtlasSources() { mSources.clear(); }
	void addTextureAtlasSource(String pAssetPath) { mSources.add(pAssetPath); }
	public List<String> getTextureAtlasSources() { return mSources; }
}
