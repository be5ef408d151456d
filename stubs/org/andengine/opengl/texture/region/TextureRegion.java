// Stand-in for the engine's TextureRegion, written for this project.
package org.andengine.opengl.texture.region;

public class TextureRegion implements ITextureRegion {
	private final float mWidth, mHeight;
	/**
	 * Holds only a size, unlike AndEngine.
	 */
	public TextureRegion(float pWidth, float pHeight) { mWidth = pWidth; mHeight = pHeight; }
	public float getWidth() { return mWidth; }
	public float getHeight() { return mHeight; }
	public TextureRegion deepCopy() { return new TextureRegion(mWidth, mHeight); }
}
