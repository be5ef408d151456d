/*
 * Plain int codes that FruitSprite takes in by implementing the interface. The mark codes 2 to 4
 * equal the tile index that Board.mark reads from the mark layer.
 */
package com.melravan.fruitcrush2.util;

/**
 * Board constants: a fruit's state (normal or moving), and the mark a big match leaves on the
 * moved fruit's cell (add for a line of 4, cross for an L or T, all for a line of 5).
 */
public interface Constant {
	public static final int FRUIT_NORMAL = 0;
	public static final int FRUIT_MOVING = 1;
	public static final int FRUIT_ADD = 2;
	public static final int FRUIT_CROSS = 3;
	public static final int FRUIT_ALL = 4;
}
