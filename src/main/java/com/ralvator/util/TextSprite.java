/*
 * Builds one Entity that holds a sprite for each place, and setNumber lays out the visible digits
 * inside it each time the value changes. The caller attaches the holder to a parent or to a layer
 * of the scene, then moves or hides it as a whole.
 */
package com.ralvator.util;

import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.ui.activity.LayoutGameActivity;

/**
 * Shows a whole number with a font of ten digit tiles, 0 to 9, in a fixed number of places across
 * the given width. The digits sit in the middle of the places when centered, else at the right.
 * The number never goes below 0, since the font has no minus sign.
 */
public class TextSprite {
	private final Entity holder;
	private final AnimatedSprite[] digitSprites;
	private final Scene scene;
	private final boolean centered;
	private final float digitWidth;
	private int number;

	public TextSprite(int digits, float width, float height, boolean centered, TiledTextureRegion font, Scene scene, LayoutGameActivity activity) {
		this.scene = scene;
		this.centered = centered;
		// Each place gets an equal share of the width: 3 places over 90 px are 30 px each.
		this.digitWidth = width / digits;
		holder = new Entity();
		digitSprites = new AnimatedSprite[digits];
		for (int i = 0; i < digits; i++) {
			digitSprites[i] = new AnimatedSprite(0, 0, digitWidth, height, font.deepCopy(), activity.getVertexBufferObjectManager());
			holder.attachChild(digitSprites[i]);
		}
		setNumber(0);
	}

	public void attach(IEntity parent) {
		parent.attachChild(holder);
	}

	public void attach(int layer) {
		// The layer index picks a child of the scene given to the constructor.
		attach(scene.getChildByIndex(layer));
	}

	public void setPosition(float x, float y) {
		holder.setPosition(x, y);
	}

	public void setVisible(boolean visible) {
		holder.setVisible(visible);
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = Math.max(0, number);
		String text = String.valueOf(this.number);
		// A number longer than the places shows its last digits.
		if (text.length() > digitSprites.length) {
			// Keeps the last places: 12345 in 3 places becomes 345.
			text = text.substring(text.length() - digitSprites.length);
		}
		int free = digitSprites.length - text.length();
		// free counts the empty places. For 42 in 4 places, free is 2, so the digits start 2
		// widths in when right-aligned and 1 width in when centered.
		float left = (centered ? free / 2f : free) * digitWidth;
		for (int i = 0; i < digitSprites.length; i++) {
			// Sprites past the text's length are hidden, so a shorter number leaves no old digits
			// on show.
			digitSprites[i].setVisible(i < text.length());
			if (i < text.length()) {
				// A digit char minus '0' gives 0 to 9, which is the tile index in a font laid out
				// from 0 to 9.
				digitSprites[i].setCurrentTileIndex(text.charAt(i) - '0');
				digitSprites[i].setPosition(left + i * digitWidth, 0);
			}
		}
	}
}
