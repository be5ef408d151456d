/*
 * Stores progress and a total and turns their ratio into a horizontal scale.
 */
package com.melravan.fruitcrush2.util;

import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * Shows progress out of the total by its visible width, growing from the left edge.
 */
public class ProgressBar extends Sprite {
	private int totalMax;
	private int progress;

	public ProgressBar(float pX, float pY, ITextureRegion pTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pTextureRegion, pVertexBufferObjectManager);
		// Scaling from the top-left corner keeps the left edge still as the width changes.
		this.setScaleCenter(0, 0);
	}

	public void setTotalMax(int totalMax) {
		this.totalMax = totalMax;
		// The scale is recomputed because a new total changes the fraction even when progress
		// stays the same.
		this.setProgress(progress);
	}

	public void setProgress(int progress) {
		this.progress = progress;
		// A zero total gives scale 0 instead of a division by zero, and a full bar is capped at 1:
		// 3 of 12 gives 0.25, 15 of 12 gives 1.
		this.setScale(totalMax > 0 ? Math.min(1f, (float) progress / totalMax) : 0, 1);
	}
}
