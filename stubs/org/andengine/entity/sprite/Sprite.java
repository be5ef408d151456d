// Stand-in for the engine's Sprite, written for this project: draws nothing.
package org.andengine.entity.sprite;

import org.andengine.entity.Entity;
import org.andengine.entity.scene.ITouchArea;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class Sprite extends Entity implements ITouchArea {
	private final float mWidth, mHeight;
	public Sprite(float pX, float pY, ITextureRegion pRegion, VertexBufferObjectManager pVbom) { this(pX, pY, pRegion.getWidth(), pRegion.getHeight(), pRegion, pVbom); }
	public Sprite(float pX, float pY, float pWidth, float pHeight, ITextureRegion pRegion, VertexBufferObjectManager pVbom) {
		setPosition(pX, pY);
		mWidth = pWidth;
		mHeight = pHeight;
		setScaleCenter(pWidth / 2, pHeight / 2);
	}
	public float getWidth() { return mWidth; }
	public float getHeight() { return mHeight; }
	/**
	 * Does nothing in this stub; the engine's sprite keeps these blend functions for drawing.
	 */
	public void setBlendFunction(int pSourceBlendFunction, int pDestinationBlendFunction) {}
}
