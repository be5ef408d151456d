/*
 * An animated sprite plus an inUse flag; effectAnimated plays its tiles one pass without looping
 * and without an end listener.
 */
package com.melravan.fruitcrush2.util;

import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class MultiSprite extends AnimatedSprite {
	/**
	 * The sprite never changes this flag itself; the code that owns the sprite keeps it.
	 */
	private boolean inUse;

	public MultiSprite(float pX, float pY, TiledTextureRegion pTiledTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pTiledTextureRegion, pVertexBufferObjectManager);
	}

	public boolean isInUse() {
		return inUse;
	}

	public void setInUse(boolean inUse) {
		this.inUse = inUse;
	}

	// Plays every tile once, frameDuration ms each.
	public void effectAnimated(long frameDuration) {
		this.animate(frameDuration, false, null);
	}
}
