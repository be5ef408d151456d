// Stand-in for the engine's Camera, written for this project.
package org.andengine.engine.camera;

public class Camera {
	private final float mX, mY, mWidth, mHeight;
	public Camera(float pX, float pY, float pWidth, float pHeight) {
		mX = pX;
		mY = pY;
		mWidth = pWidth;
		mHeight = pHeight;
	}
	public float getWidth() { return mWidth; }
	public float getHeight() { return mHeight; }
}
