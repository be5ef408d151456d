/*
 * Subclasses supply buttonAction. Nothing here switches tiles on a press, so any pressed look is
 * up to the subclass.
 */
package com.ralvator.util;

import android.view.MotionEvent;

import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * A tiled button: a touch down calls buttonAction, and the button takes the touch.
 */
public abstract class ButtonSprite extends AnimatedSprite {

	public ButtonSprite(float pX, float pY, TiledTextureRegion pTiledTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pTiledTextureRegion, pVertexBufferObjectManager);
	}

	public abstract void buttonAction();

	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
		// Move and up events are ignored, so one tap runs the action once.
		if (pSceneTouchEvent.getAction() == MotionEvent.ACTION_DOWN) {
			buttonAction();
		}
		// The method returns true for every action, not only down, so this sprite keeps the whole
		// touch.
		return true;
	}
}
