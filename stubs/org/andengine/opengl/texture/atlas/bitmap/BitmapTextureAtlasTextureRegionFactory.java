// Stand-in for the engine's BitmapTextureAtlasTextureRegionFactory, written for this project.
package org.andengine.opengl.texture.atlas.bitmap;

import android.content.Context;
import android.graphics.BitmapFactory;
import java.io.IOException;
import java.io.InputStream;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;

public class BitmapTextureAtlasTextureRegionFactory {
	private static String sAssetBasePath = "";
	public static void setAssetBasePath(String pAssetBasePath) { sAssetBasePath = pAssetBasePath; }
	/**
	 * pAtlas is ignored here; AndEngine adds the asset to that atlas as a source.
	 */
	public static TextureRegion createFromAsset(BuildableBitmapTextureAtlas pAtlas, Context pContext, String pAssetPath) { return region(pContext, pAssetPath); }
	public static TiledTextureRegion createTiledFromAsset(BuildableBitmapTextureAtlas pAtlas, Context pContext, String pAssetPath, int pTileColumns, int pTileRows) {
		int[] size = size(pContext, pAssetPath);
		return new TiledTextureRegion(size[0], size[1], pTileColumns, pTileRows);
	}
	/**
	 * Texture coordinates are ignored here; AndEngine places the image there.
	 */
	public static TextureRegion createFromAsset(BitmapTextureAtlas pAtlas, Context pContext, String pAssetPath, int pTextureX, int pTextureY) {
		pAtlas.addTextureAtlasSource(pAssetPath);
		return region(pContext, pAssetPath);
	}
	private static TextureRegion region(Context pContext, String pAssetPath) {
		int[] size = size(pContext, pAssetPath);
		return new TextureRegion(size[0], size[1]);
	}
	private static int[] size(Context pContext, String pAssetPath) {
		try (InputStream in = pContext.getAssets().open(sAssetBasePath + pAssetPath)) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(in, null, options);
			return new int[] { options.outWidth, options.outHeight };
		} catch (IOException e) {
			throw new IllegalArgumentException("Cannot read asset " + sAssetBasePath + pAssetPath, e);
		}
	}
}
