/*
 * Takes a snapshot of the board from layer 2 of the game scene. Ordinary and blocker fruits go
 * into a grid by their stored row and column, and bubbles go in by their position on a 58-px grid.
 * Move and run work on plain grids of kinds to find swaps that make lines. The static helpers turn
 * cells into touch points, drive the engine and read the digit rows of layer 3. A snapshot is
 * fixed when it is built, so tests build a new Board after each move.
 */
package com.melravan.fruitcrush2;

import android.view.MotionEvent;

import com.melravan.fruitcrush2.util.FruitSprite;
import com.melravan.fruitcrush2.util.SingleSprite;

import java.util.ArrayList;
import java.util.List;

import org.andengine.entity.IEntity;
import org.andengine.entity.sprite.AnimatedSprite;

/** A level's board as the player sees it, read from the sprites of the scene, and taps on it. */
final class Board {
	/** A swap of two neighbours: the first tapped fruit lands on the second's cell. */
	static final class Move {
		final int r1, c1, r2, c2;
		/** Line lengths (horizontal, vertical) at the cell each fruit lands on. */
		final int h2, v2, h1, v1;
		final int kind1, kind2;

		/**
		 * Swaps the two kinds in g, measures the four lines, then swaps them back, so g is
		 * unchanged after each Move and swaps() can reuse one grid.
		 */
		Move(int r1, int c1, int r2, int c2, int[][] g) {
			this.r1 = r1; this.c1 = c1; this.r2 = r2; this.c2 = c2;
			kind1 = g[r1][c1];
			kind2 = g[r2][c2];
			g[r1][c1] = kind2;
			g[r2][c2] = kind1;
			// h2 and v2 are measured at r2,c2, where kind1 now stands: kind 3 moved next to two 3s
			// in its new row gives h2 = 3.
			h2 = run(g, r2, c2, 0, 1);
			v2 = run(g, r2, c2, 1, 0);
			h1 = run(g, r1, c1, 0, 1);
			v1 = run(g, r1, c1, 1, 0);
			g[r1][c1] = kind1;
			g[r2][c2] = kind2;
		}

		/**
		 * A swap counts when either landing cell ends up in a line of three or more, in either
		 * direction.
		 */
		boolean clears() {
			return Math.max(Math.max(h2, v2), Math.max(h1, v1)) >= 3;
		}

		/** Whether a line of this kind clears. */
		boolean clears(int kind) {
			// kind1 lands on the second cell, so its lines are h2 and v2; kind2's lines are h1 and
			// v1.
			return (kind1 == kind && Math.max(h2, v2) >= 3) || (kind2 == kind && Math.max(h1, v1) >= 3);
		}
	}

	final FruitCrush2 activity;
	final Game game;
	final FruitSprite[][] fruits;
	final boolean[][] bubbles;

	Board(FruitCrush2 activity) {
		this.activity = activity;
		game = activity.game;
		fruits = new FruitSprite[game.ROWS][game.COLUMNS];
		bubbles = new boolean[game.ROWS][game.COLUMNS];
		// Child 2 of the game scene is taken as the layer that holds the fruit and bubble sprites.
		IEntity layer = game.gameScene.getChildByIndex(2);
		for (int i = 0; i < layer.getChildCount(); i++) {
			IEntity child = layer.getChildByIndex(i);
			if (child instanceof FruitSprite) {
				FruitSprite fruit = (FruitSprite) child;
				// Types 7 to 12 are fruits on their way out.
				if (fruit.isInUse() && (fruit.getType() <= 6 || fruit.getType() >= 13)) {
					fruits[fruit.getRow()][fruit.getColumn()] = fruit;
				}
			} else if (child instanceof SingleSprite) {
				// A bubble has no row or column of its own, so its cell comes from its position:
				// with 58-px cells, a sprite at offsetX + 116 is in column 2.
				bubbles[Math.round((child.getY() - game.offsetY) / 58)][Math.round((child.getX() - game.offsetX) / 58)] = true;
			}
		}
	}

	int type(int r, int c) {
		// An empty or skipped cell reads as 0, which both free and hasLine rule out.
		return fruits[r][c] == null ? 0 : fruits[r][c].getType();
	}

	int[][] types() {
		int[][] g = new int[game.ROWS][game.COLUMNS];
		for (int r = 0; r < game.ROWS; r++) {
			for (int c = 0; c < game.COLUMNS; c++) {
				g[r][c] = type(r, c);
			}
		}
		return g;
	}

	private boolean free(int r, int c) {
		// Only kinds 1 to 6 outside a bubble can move, so blockers from 13, empty cells and
		// bubbled fruits are left out.
		return type(r, c) >= 1 && type(r, c) <= 6 && !bubbles[r][c];
	}

	/** Every swap of two free neighbours, with the lines it makes. */
	List<Move> swaps() {
		// One grid is shared by every Move, and each Move restores it before the next is built.
		int[][] g = types();
		List<Move> swaps = new ArrayList<Move>();
		for (int r = 0; r < game.ROWS; r++) {
			for (int c = 0; c < game.COLUMNS; c++) {
				// Each pair of neighbours is added in both orders, because the fruit tapped first
				// decides r1,c1 and which kind lands where.
				if (free(r, c) && c + 1 < game.COLUMNS && free(r, c + 1)) {
					swaps.add(new Move(r, c, r, c + 1, g));
					swaps.add(new Move(r, c + 1, r, c, g));
				}
				if (free(r, c) && r + 1 < game.ROWS && free(r + 1, c)) {
					swaps.add(new Move(r, c, r + 1, c, g));
					swaps.add(new Move(r + 1, c, r, c, g));
				}
			}
		}
		return swaps;
	}

	/**
	 * Keeps the swaps that clear, in scan order: row by row, and for each cell its right pair
	 * before its lower pair.
	 */
	List<Move> moves() {
		List<Move> moves = new ArrayList<Move>();
		for (Move move : swaps()) {
			if (move.clears()) {
				moves.add(move);
			}
		}
		return moves;
	}

	/** Whether a line of three or more of one ordinary kind stands on the board. */
	boolean hasLine() {
		int[][] g = types();
		for (int r = 0; r < game.ROWS; r++) {
			for (int c = 0; c < game.COLUMNS; c++) {
				// Each cell is checked in both directions, and the first line found returns at
				// once.
				if (g[r][c] >= 1 && g[r][c] <= 6 && (run(g, r, c, 0, 1) >= 3 || run(g, r, c, 1, 0) >= 3)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Counts the cell plus the matching cells on either side along the direction, stopping at a
	 * different kind or the edge. In the row 1 1 1 2, starting at column 1 with dc=1, the count is
	 * 1+1+1 = 3.
	 */
	static int run(int[][] g, int r, int c, int dr, int dc) {
		int n = 1;
		for (int s = -1; s <= 1; s += 2) {
			for (int i = r + s * dr, j = c + s * dc; i >= 0 && j >= 0 && i < g.length && j < g[0].length && g[i][j] == g[r][c]; i += s * dr, j += s * dc) {
				n++;
			}
		}
		return n;
	}

	// ---- the player's hand ----

	static float x(Game game, int c) {
		// The centre of column c on the 58-px grid: column 2 is at offsetX + 145.
		return game.offsetX + c * 58 + 29;
	}

	static float y(Game game, int r) {
		return game.offsetY + r * 58 + 29;
	}

	static void tapCell(FruitCrush2 activity, int r, int c) {
		Play.tap(activity, R.id.andengine_surface, x(activity.game, c), y(activity.game, r));
	}

	static void swap(FruitCrush2 activity, Move move) {
		// Two taps, first the fruit and then its neighbour, make up the game's choose-then-swap
		// input.
		tapCell(activity, move.r1, move.c1);
		tapCell(activity, move.r2, move.c2);
	}

	static void drag(FruitCrush2 activity, Move move) {
		Game game = activity.game;
		Play.touch(activity, R.id.andengine_surface, MotionEvent.ACTION_DOWN, x(game, move.c1), y(game, move.r1));
		// The move step goes 30 px toward the neighbour, just past half a 58-px cell, before the
		// up lands on the neighbour's centre.
		Play.touch(activity, R.id.andengine_surface, MotionEvent.ACTION_MOVE, x(game, move.c1) + (move.c2 - move.c1) * 30, y(game, move.r1) + (move.r2 - move.r1) * 30);
		Play.touch(activity, R.id.andengine_surface, MotionEvent.ACTION_UP, x(game, move.c2), y(game, move.r2));
	}

	/** Runs the engine until the board waits for the player, or a panel shows. */
	static void settle(FruitCrush2 activity) {
		// Runs at most 400 steps of 0.1 s, which is 40 s of game time. If neither stop comes, it
		// returns without failing, so callers check the board afterwards.
		for (int i = 0; i < 400; i++) {
			Play.run(0.1);
			// A child scene means a panel is showing. State 3 with the game unpaused is the
			// waiting board that LaunchTest also expects.
			if (activity.game.gameScene.hasChildScene() || (activity.game.gameState == 3 && !activity.game.gamePaused)) {
				return;
			}
		}
	}

	// ---- what the bars show ----

	static IEntity layer3(FruitCrush2 activity, int index) {
		// The bar readers below reach into child 3 of the game scene by child index.
		return activity.game.gameScene.getChildByIndex(3).getChildByIndex(index);
	}

	/** The number that a row of digit tiles shows. */
	static int number(IEntity digits) {
		// Reads the visible digits from left to right and skips hidden places: tiles 0, 4, 2 give
		// (0*10+4)*10+2 = 42.
		int n = 0;
		for (int i = 0; i < digits.getChildCount(); i++) {
			AnimatedSprite digit = (AnimatedSprite) digits.getChildByIndex(i);
			if (digit.isVisible()) {
				n = n * 10 + digit.getCurrentTileIndex();
			}
		}
		return n;
	}

	static int moves(FruitCrush2 activity) {
		// The move count is child 1 of the first bar entity.
		return number(layer3(activity, 0).getChildByIndex(1));
	}

	static int need(FruitCrush2 activity, int target) {
		// Each target takes a group of three children: target 0's count is child 5 and its tick is
		// child 6, while target 1's are children 8 and 9.
		return number(layer3(activity, 5 + 3 * target));
	}

	static boolean tick(FruitCrush2 activity, int target) {
		return layer3(activity, 6 + 3 * target).isVisible();
	}

	static int coins(FruitCrush2 activity) {
		return number(layer3(activity, 1).getChildByIndex(0));
	}

	static IEntity item(FruitCrush2 activity, int item) {
		// Items are every other child from 2: item 0 is child 2 and item 2 is child 6.
		return layer3(activity, 1).getChildByIndex(2 + 2 * item);
	}

	/** The special mark of a cell: 2 add, 3 cross, 4 all, below 2 none. */
	static int mark(FruitCrush2 activity, int r, int c) {
		// The mark layer holds one sprite per cell, in row-major order with rows 8 wide: row 2,
		// column 3 is child 19.
		return ((AnimatedSprite) activity.game.gameScene.getChildByIndex(1).getChildByIndex(r * 8 + c)).getCurrentTileIndex();
	}
}
