/*
 * Each fruit carries its board cell, kind, state, back value and use flag as plain fields set by
 * the game. It also has a badge child sprite whose tile follows the multiple. setType keeps the
 * shown tile in step with the kind. The animation methods either switch the tile or queue a short
 * scale change beside any running modifiers.
 */
package com.melravan.fruitcrush2.util;

import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * A board cell's fruit or blocker. The type shows tile type-1: kinds 1 to 6, their highlighted
 * look at 7 to 12, blockers from 13. The animations only add short scale modifiers, so they
 * never cut the modifier that moves the fruit.
 */
public class FruitSprite extends AnimatedSprite implements Constant {
	/**
	 * Only the caller sets and reads this flag; Board counts only sprites that have it set.
	 */
	private boolean inUse;
	private int type;
	private int fruitState = FRUIT_NORMAL;
	private int row;
	private int column;
	private int multiple;
	private int fruitBack = -1;
	private final AnimatedSprite multipleSprite;

	public FruitSprite(float pX, float pY, float pWidth, float pHeight, TiledTextureRegion pFruitRegion, TiledTextureRegion pMultipleRegion, VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pWidth, pHeight, pFruitRegion, pVertexBufferObjectManager);
		multipleSprite = new AnimatedSprite(0, 0, pMultipleRegion.deepCopy(), pVertexBufferObjectManager);
		// The badge sits in the fruit's bottom-right corner: for example, a 58-wide fruit with a
		// 20-wide badge puts it at x 38.
		multipleSprite.setPosition(pWidth - multipleSprite.getWidth(), pHeight - multipleSprite.getHeight());
		multipleSprite.setVisible(false);
		this.attachChild(multipleSprite);
	}

	public boolean isInUse() {
		return inUse;
	}

	public void setInUse(boolean inUse) {
		this.inUse = inUse;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
		// Tiles count from 0 while kinds count from 1, so kind 3 shows tile 2.
		this.setCurrentTileIndex(type - 1);
	}

	public int getFruitState() {
		return fruitState;
	}

	public void setFruitState(int fruitState) {
		this.fruitState = fruitState;
	}

	public int getRow() {
		return row;
	}

	public int getColumn() {
		return column;
	}

	public void setRowColumn(int row, int column) {
		this.row = row;
		this.column = column;
	}

	public int getMultiple() {
		return multiple;
	}

	// The badge shows while the multiple is above 0.
	public void setMultiple(int multiple) {
		this.multiple = multiple;
		multipleSprite.setVisible(multiple > 0);
		if (multiple > 0) {
			// A multiple larger than the badge's tile count shows the last tile: with 5 tiles, a
			// multiple of 7 shows tile 4, while a multiple of 2 shows tile 1.
			multipleSprite.setCurrentTileIndex(Math.min(multiple, multipleSprite.getTileCount()) - 1);
		}
	}

	public int getFruitBack() {
		return fruitBack;
	}

	public void setFruitBack(int fruitBack) {
		this.fruitBack = fruitBack;
	}

	/**
	 * The fruit waits for delay seconds, grows to the given scale in 0.1 s and shrinks back in
	 * another 0.1 s. Each call adds a fresh one-shot sequence without clearing other modifiers.
	 */
	private void pulse(float delay, float scale) {
		this.registerEntityModifier(new SequenceEntityModifier(new DelayModifier(delay),
				new ScaleModifier(0.1f, 1, scale), new ScaleModifier(0.1f, scale, 1)));
	}

	// The selected fruit shows its highlighted tile.
	public void touchAnimated() {
		// Kind k shows tile k+5, its highlighted tile: kind 2 moves from tile 1 to tile 7, the
		// tile of type 8.
		this.setCurrentTileIndex(type + 5);
		pulse(0, 1.15f);
	}

	public void swapBackAnimated() {
		// Goes back to the kind's normal tile, so a fruit highlighted by touchAnimated returns to
		// its plain look.
		this.setCurrentTileIndex(type - 1);
		pulse(0, 1.1f);
	}

	public void multipleAnimated() {
		pulse(0, 1.25f);
	}

	public void showAnimated(float delay) {
		pulse(delay, 1.3f);
	}

	// Stretches as the fall starts; fallDownAnimated squashes it back to rest on landing.
	public void fallAnimated() {
		// ScaleModifier takes x then y ranges here, so over 0.1 s the width goes 1 to 0.92 and the
		// height 1 to 1.08. The sprite stays at that scale until another modifier changes it.
		this.registerEntityModifier(new ScaleModifier(0.1f, 1, 0.92f, 1, 1.08f));
	}

	public void fallDownAnimated() {
		// Over 0.16 s the fruit turns wide and short at (1.08, 0.92), then settles at (1, 1). The
		// first step starts from the values fallAnimated ends on, so calling this without that
		// fall makes the scale jump.
		this.registerEntityModifier(new SequenceEntityModifier(new ScaleModifier(0.08f, 0.92f, 1.08f, 1.08f, 0.92f),
				new ScaleModifier(0.08f, 1.08f, 1, 0.92f, 1)));
	}
}
