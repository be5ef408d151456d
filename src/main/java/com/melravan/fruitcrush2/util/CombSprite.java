/*
 * A touch down on the sprite calls the subclass's buttonAction. type and coinNeed are plain values
 * that only the caller sets and reads. comboAnimated and stopAnimated switch an endless scale
 * pulse on and off.
 */
package com.melravan.fruitcrush2.util;

import android.view.MotionEvent;

import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * An item of the bottom bar: its type tells what it clears and coinNeed is its price.
 */
public abstract class CombSprite extends Sprite {
	private int type;
	private int coinNeed;

	public CombSprite(float pX, float pY, ITextureRegion pTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pTextureRegion, pVertexBufferObjectManager);
	}

	public abstract void buttonAction();

	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
		// Only the down event acts, so a tap that also sends move and up events runs buttonAction
		// once.
		if (pSceneTouchEvent.getAction() == MotionEvent.ACTION_DOWN) {
			buttonAction();
		}
		// The method returns true for every action, not just down, so the whole touch counts as
		// handled by this sprite.
		return true;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getCoinNeed() {
		return coinNeed;
	}

	public void setCoinNeed(int coinNeed) {
		this.coinNeed = coinNeed;
	}

	// Pulses for as long as the item is chosen.
	public void comboAnimated() {
		// Clearing first stops a repeated call from stacking a second pulse loop on top of the
		// first.
		this.clearEntityModifiers();
		this.registerEntityModifier(new LoopEntityModifier(new SequenceEntityModifier(
				new ScaleModifier(0.3f, 1, 1.15f), new ScaleModifier(0.3f, 1.15f, 1)), -1));
	}

	public void stopAnimated() {
		this.clearEntityModifiers();
		// A pulse stopped part-way can leave the scale anywhere between 1 and 1.15, so the scale
		// is reset to rest size.
		this.setScale(1);
	}
}
