/*
 * Plays levels through real taps and engine steps, then compares Board snapshots taken before and
 * after. cleared predicts which cells a move empties. untilState and Board.settle run the engine
 * until a given state or until the waiting board. lay writes chosen kinds into the game's private
 * grid through reflection. Tests that depend on a random board try up to 12 fresh level starts
 * until each case they need has appeared.
 */
package com.melravan.fruitcrush2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.melravan.fruitcrush2.Board.Move;
import com.melravan.fruitcrush2.util.FruitSprite;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The board's rules, played through taps. Levels from 4 on run each start under 15 s of game
 * time and stop it before the next, since the level check quits the process after that.
 */
@RunWith(RobolectricTestRunner.class)
public class BoardRulesTest {

	/** The cells that a move's lines clear: every run of three or more through a landing cell. */
	static boolean[][] cleared(Board board, Move move) {
		// Replays the swap on a copy of the kinds, then marks both ways along every line of three
		// or more through either landing cell.
		int[][] g = board.types();
		g[move.r1][move.c1] = move.kind2;
		g[move.r2][move.c2] = move.kind1;
		boolean[][] out = new boolean[g.length][g[0].length];
		for (int[] cell : new int[][] { { move.r1, move.c1 }, { move.r2, move.c2 } }) {
			for (int[] d : new int[][] { { 0, 1 }, { 1, 0 } }) {
				if (Board.run(g, cell[0], cell[1], d[0], d[1]) >= 3) {
					// Walks backward from the landing cell while the kind matches, then walks
					// forward; the cell itself is marked by both walks. For 3 3 3 with the landing
					// cell in the middle, the walks mark columns 0 to 1 and 1 to 2.
					for (int r = cell[0], c = cell[1]; r >= 0 && c >= 0 && r < g.length && c < g[0].length && g[r][c] == g[cell[0]][cell[1]]; r -= d[0], c -= d[1]) {
						out[r][c] = true;
					}
					for (int r = cell[0], c = cell[1]; r >= 0 && c >= 0 && r < g.length && c < g[0].length && g[r][c] == g[cell[0]][cell[1]]; r += d[0], c += d[1]) {
						out[r][c] = true;
					}
				}
			}
		}
		return out;
	}

	static void untilState(FruitCrush2 activity, int state) {
		// Steps 0.02 s at a time for at most 150 steps, 3 s of game time, and then fails if the
		// state never arrived.
		for (int i = 0; i < 150 && activity.game.gameState != state; i++) {
			Play.run(0.02);
		}
		assertEquals(state, activity.game.gameState);
	}

	static void dispose(ActivityController<FruitCrush2> controller) {
		// Runs the full pause, stop and destroy order the controller expects, so the level is
		// stopped before the next start.
		controller.pause().stop().destroy();
	}

	@Test
	public void onlySwapsOfFreeNeighboursThatMakeALineCount() {
		ActivityController<FruitCrush2> controller = LevelPlayTest.start(4);
		FruitCrush2 activity = controller.get();
		Board board = new Board(activity);
		Move miss = null;
		// Keeps the last swap in scan order that makes no line and moves two different kinds,
		// since swapping equal kinds would change nothing visible.
		for (Move swap : board.swaps()) {
			if (!swap.clears() && swap.kind1 != swap.kind2) {
				miss = swap;
			}
		}
		Board.swap(activity, miss);
		Board.settle(activity);
		// A swap that goes back costs no move: 12 is the count the test expects level 4 to still
		// show, and every kind must be back in place.
		assertEquals(12, Board.moves(activity));
		assertTrue(Arrays.deepEquals(board.types(), new Board(activity).types()));

		// A bubble's fruit can be neither chosen nor swapped in.
		Board.tapCell(activity, 2, 1);
		assertFalse(LevelPlayTest.visibleSelection(activity));
		// A free fruit at 1,1 is chosen first, then the bubble cell below it is tapped. The game
		// is expected to stay waiting in state 3 with the first fruit still chosen.
		Board.tapCell(activity, 1, 1);
		Board.tapCell(activity, 2, 1);
		assertEquals(3, activity.game.gameState);
		assertTrue(LevelPlayTest.visibleSelection(activity));
		dispose(controller);
	}

	/** Lays a 6x6 board of the given kinds over the one that level 2 opened with. */
	static void lay(FruitCrush2 activity, int[][] kinds) throws Exception {
		// grids is Game's private grid of kinds. Writing both it and each sprite's type keeps the
		// game's model and the screen in step.
		Field field = Game.class.getDeclaredField("grids");
		field.setAccessible(true);
		int[][] grids = (int[][]) field.get(activity.game);
		Board board = new Board(activity);
		// Only the top-left 6x6 is written, so each of those cells must hold a fruit sprite or
		// setType is called on null.
		for (int r = 0; r < 6; r++) {
			for (int c = 0; c < 6; c++) {
				grids[r][c] = kinds[r][c];
				board.fruits[r][c].setType(kinds[r][c]);
			}
		}
	}

	@Test
	@SuppressWarnings("unchecked")
	public void aSwappedBackFruitLosesItsMultipleAfterTheNextMove() throws Exception {
		FruitCrush2 activity = LevelPlayTest.open(2);
		// The laid board has no line. Swapping 5,0 with 5,1 makes none, while swapping 0,5 with
		// 1,5 puts a 2 beside the 2s at 0,3 and 0,4, making a line of three in the top right.
		lay(activity, new int[][] { { 2, 1, 4, 2, 2, 4 }, { 4, 3, 1, 3, 4, 2 }, { 2, 2, 1, 4, 1, 2 }, { 4, 2, 4, 1, 2, 1 }, { 4, 4, 3, 1, 4, 4 }, { 1, 3, 3, 2, 4, 1 } });
		FruitSprite fruit = new Board(activity).fruits[5][0];
		// The sprite's badge and the game's fruitMultiples map, keyed by getKey(5, 0), are both
		// set, so the sprite and the game's own record agree.
		fruit.setMultiple(1);
		Field field = Game.class.getDeclaredField("fruitMultiples");
		field.setAccessible(true);
		Method key = Game.class.getDeclaredMethod("getKey", int.class, int.class);
		key.setAccessible(true);
		((Map<String, FruitSprite>) field.get(activity.game)).put((String) key.invoke(activity.game, 5, 0), fruit);
		// A swap that makes no line goes back, then a move far off clears the top right.
		Board.tapCell(activity, 5, 0);
		Board.tapCell(activity, 5, 1);
		Board.settle(activity);
		// After the swap goes back, the fruit at 5,0 is still expected to hold multiple 1.
		assertEquals(1, new Board(activity).fruits[5][0].getMultiple());
		Board.tapCell(activity, 0, 5);
		Board.tapCell(activity, 1, 5);
		Board.settle(activity);
		// The next move clears nothing near 5,0, yet the multiple is expected to be gone.
		assertEquals(0, new Board(activity).fruits[5][0].getMultiple());
	}

	@Test
	public void aMoveClearsExactlyTheCellsOfItsLines() {
		FruitCrush2 activity = LevelPlayTest.open(2);
		for (int turn = 0; turn < 3 && activity.game.gameState == 3; turn++) {
			Board board = new Board(activity);
			// turn*7 modulo the list size spreads the picks: moves 0, 7 and 14, each wrapped into
			// the list.
			Move move = board.moves().get(turn * 7 % board.moves().size());
			boolean[][] gone = cleared(board, move);
			Board.swap(activity, move);
			// The check runs one 0.02 s step after state 8, when cleared cells are expected to be
			// empty and every other fruit still in place.
			untilState(activity, 8);
			Play.run(0.02);
			Board after = new Board(activity);
			for (int r = 0; r < 6; r++) {
				for (int c = 0; c < 6; c++) {
					if (gone[r][c]) {
						assertNull(after.fruits[r][c]);
					} else if (r == move.r1 && c == move.c1) {
						// The second fruit keeps its own sprite as it lands on the first cell.
						assertSame(board.fruits[move.r2][move.c2], after.fruits[r][c]);
					} else if (r == move.r2 && c == move.c2) {
						// The first fruit moves as a fresh sprite of its kind.
						assertEquals(move.kind1, after.type(r, c));
					} else {
						assertSame(board.fruits[r][c], after.fruits[r][c]);
					}
				}
			}
			// Settling lets the next turn start from a waiting board, and the loop ends early if
			// the state is no longer 3.
			Board.settle(activity);
		}
	}

	@Test
	public void fruitsFallIntoClearedCellsAndNewOnesDropIn() {
		FruitCrush2 activity = LevelPlayTest.open(2);
		Board board = new Board(activity);
		Move move = board.moves().get(0);
		boolean[][] gone = cleared(board, move);
		int[][] swapped = board.types();
		swapped[move.r1][move.c1] = move.kind2;
		swapped[move.r2][move.c2] = move.kind1;
		Board.swap(activity, move);
		// State 9 is where the fall is expected to be done, with the new fruits still above the
		// board.
		untilState(activity, 9);
		Board after = new Board(activity);
		for (int c = 0; c < 6; c++) {
			// Survivors keep their order and close up from the bottom; new fruits fill the top.
			int row = 5;
			// Walks each column from the bottom up, and each surviving kind must sit in the next
			// row from the bottom. With row 4 cleared in a column, row 5 stays and rows 3 to 0
			// each move down one.
			for (int r = 5; r >= 0; r--) {
				if (!gone[r][c]) {
					assertEquals(swapped[r][c], after.type(row--, c));
				}
			}
			for (; row >= 0; row--) {
				// New fruits on level 2 are expected to be kinds 1 to 4, with their sprites still
				// above the centre of row 0.
				assertTrue(after.type(row, c) >= 1 && after.type(row, c) <= 4);
				assertTrue(after.fruits[row][c].getY() < Board.y(activity.game, 0));
			}
		}
	}

	@Test
	public void aBubbleHoldsItsFruitUntilAMatchPopsIt() {
		boolean held = false, popped = false;
		// Each case needs a move that clears the bubble cell, or cells under it, so random boards
		// are tried up to 12 times until both cases have been seen.
		for (int attempt = 0; attempt < 12 && !(held && popped); attempt++) {
			ActivityController<FruitCrush2> controller = LevelPlayTest.start(4);
			FruitCrush2 activity = controller.get();
			Board board = new Board(activity);
			moves: for (Move move : board.moves()) {
				boolean[][] gone = cleared(board, move);
				// The test takes level 4's bubbles to be at 2,1 and 2,4.
				for (int c : new int[] { 1, 4 }) {
					if (gone[2][c] && !popped) {
						Board.swap(activity, move);
						Play.run(0.35);
						Board after = new Board(activity);
						// A match through the bubbled cell is expected to pop the bubble within
						// 0.35 s while the same fruit sprite stays in place.
						assertFalse(after.bubbles[2][c]);
						assertSame(board.fruits[2][c], after.fruits[2][c]);
						popped = true;
						break moves;
					}
					// A match below the bubble but not through it: after the fall, the bubble and
					// its fruit are expected to stay in row 2.
					if (!gone[2][c] && (gone[3][c] || gone[4][c]) && !held) {
						Board.swap(activity, move);
						untilState(activity, 9);
						Board after = new Board(activity);
						assertTrue(after.bubbles[2][c]);
						assertSame(board.fruits[2][c], after.fruits[2][c]);
						held = true;
						break moves;
					}
				}
			}
			dispose(controller);
		}
		assertTrue(held && popped);
	}

	@Test
	public void aMatchBesideABlockerRaisesItAndBreaksGlassIce() {
		boolean raised = false, broken = false;
		for (int attempt = 0; attempt < 12 && !(raised && broken); attempt++) {
			ActivityController<FruitCrush2> controller = LevelPlayTest.start(5);
			FruitCrush2 activity = controller.get();
			Board board = new Board(activity);
			// Level 5 is expected to open with kind 16 at 5,0 and kind 13 at 5,1.
			assertEquals(16, board.type(5, 0));
			assertEquals(13, board.type(5, 1));
			// A blocker can't be chosen.
			Board.tapCell(activity, 5, 1);
			assertFalse(LevelPlayTest.visibleSelection(activity));
			for (Move move : board.moves()) {
				boolean[][] gone = cleared(board, move);
				// ice is the bottom corner column next to a cleared cell: 0 if 4,0 cleared, 5 if
				// 4,5 or 5,4 cleared, and -1 otherwise.
				int ice = gone[4][0] ? 0 : gone[4][5] || gone[5][4] ? 5 : -1;
				boolean besideIce = ice >= 0;
				// The blocker at 5,1 is beside a match when 4,1 or 5,2 clears.
				boolean besideBlock = gone[4][1] || gone[5][2];
				if ((besideIce && !broken) || (besideBlock && !raised)) {
					Board.swap(activity, move);
					Play.run(0.35);
					Board after = new Board(activity);
					if (besideBlock) {
						assertSame(board.fruits[5][1], after.fruits[5][1]);
						// The same blocker sprite is expected to go from type 13 to type 14.
						assertEquals(14, after.type(5, 1));
						raised = true;
					}
					if (besideIce) {
						// Broken ice leaves its cell empty at first; after settling, a new kind
						// from 1 to 4 is expected to fill it.
						assertNull(after.fruits[5][ice]);
						Board.settle(activity);
						int type = new Board(activity).type(5, ice);
						assertTrue(type >= 1 && type <= 4);
						broken = true;
					}
					// Only one move is made per fresh start, because the board has changed after
					// it.
					break;
				}
			}
			dispose(controller);
		}
		assertTrue(raised && broken);
	}
}
