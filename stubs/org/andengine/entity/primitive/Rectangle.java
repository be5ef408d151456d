// Stand-in for the engine's Rectangle, written for this project.
package org.andengine.entity.primitive;

import org.andengine.entity.Entity;
import org.andengine.entity.scene.ITouchArea;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class Rectangle extends Entity implements ITouchArea {
	private final float mWidth, mHeight;
	public Rectangle(float pX, float pY, float pWidth, float pHeight, VertexBufferObjectManager pVbom) {
		setPosition(pX, pY);
		mWidth = pWidth;
		mHeight = pHeight;
		setScaleCenter(pWidth / 2, pHeight / 2);
	}
	public float getWidth() { return mWidth; }
	public float getHeight() { return mHeight; }
	/**
	 * Does nothing in this stub; the engine's shape keeps these blend functions for drawing.
	 */
	public void setBlendFunction(int pSourceBlendFunction, int pDestinationBlendFunction) {}
}
