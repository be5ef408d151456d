/*
 * An animated sprite with an explicit size whose animate() plays every tile once, 20 ms each,
 * without looping and without a listener.
 */
package com.melravan.fruitcrush2.util;

import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class CoinSprite extends AnimatedSprite {

	public CoinSprite(float pX, float pY, float pWidth, float pHeight, TiledTextureRegion pTiledTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pWidth, pHeight, pTiledTextureRegion, pVertexBufferObjectManager);
	}

	// The coin turns once through all its tiles.
	public void animate() {
		this.animate(20, false, null);
	}
}
