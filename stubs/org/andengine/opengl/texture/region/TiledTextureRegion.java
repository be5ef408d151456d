// Stand-in for the engine's TiledTextureRegion, written for this project.
package org.andengine.opengl.texture.region;

public class TiledTextureRegion extends TextureRegion {
	private final int mColumns, mRows;
	/** pWidth and pHeight are the whole image's. */
	public TiledTextureRegion(float pWidth, float pHeight, int pColumns, int pRows) {
		super(pWidth, pHeight);
		mColumns = pColumns;
		mRows = pRows;
	}
	public int getTileCount() { return mColumns * mRows; }
	public float getTileWidth() { return super.getWidth() / mColumns; }
	public float getTileHeight() { return super.getHeight() / mRows; }
	public float getWidth() { return getTileWidth(); }
	public float getHeight() { return getTileHeight(); }
	public TiledTextureRegion deepCopy() { return new TiledTextureRegion(super.getWidth(), super.getHeight(), mColumns, mRows); }
}
