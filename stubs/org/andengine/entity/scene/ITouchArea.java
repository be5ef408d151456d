// Stand-in touch area for the engine's scenes, written for this project: what Scene.registerTouchArea takes.
package org.andengine.entity.scene;

import org.andengine.entity.IEntity;
import org.andengine.input.touch.TouchEvent;

public interface ITouchArea extends IEntity {
	float getWidth();
	float getHeight();
	default float getWidthScaled() { return getWidth() * getScaleX(); }
	default float getHeightScaled() { return getHeight() * getScaleY(); }
	/** Whether the scene point is in the area's rectangle as carried to the scene. */
	default boolean contains(float pX, float pY) {
		float[] a = convertLocalToSceneCoordinates(0, 0), b = convertLocalToSceneCoordinates(getWidth(), getHeight());
		return pX >= Math.min(a[0], b[0]) && pX <= Math.max(a[0], b[0]) && pY >= Math.min(a[1], b[1]) && pY <= Math.max(a[1], b[1]);
	}
	default boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) { return false; }
}
