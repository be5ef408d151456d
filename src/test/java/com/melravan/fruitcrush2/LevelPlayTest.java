/*
 * Robolectric tests that play FruitCrush2 levels the way a player would. Each level is reached
 * from the menu, and the intro is waited out before anything is touched. The tests then act
 * through Play and Board: taps, swaps, drags, items, the back key and the pause panel. They check
 * the game state, the counters shown on layer 3 and what is saved in the "data" preferences.
 * Boards are dealt at random, so most tests retry the level until the deal offers the move they
 * need. playOut stores in the static sawComplete what it saw, for the caller to read afterwards.
 */
package com.melravan.fruitcrush2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.KeyEvent;

import com.melravan.fruitcrush2.Board.Move;
import com.melravan.fruitcrush2.util.FruitSprite;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.andengine.entity.IEntity;
import org.andengine.entity.sprite.Sprite;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LevelPlayTest {

	/**
	 * Opens the same preferences file the game uses, so a test can seed coins or progress before
	 * launch and read back what a win or loss saved.
	 */
	static SharedPreferences data() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE);
	}

	/**
	 * Goes through MainActivity first, as the game normally does. The 3.6 s of engine time must
	 * pass before the first touch, because the board only reaches state 3 by then.
	 */
	static ActivityController<FruitCrush2> start(int level) {
		MainActivity main = Play.launchMenu().get();
		ActivityController<FruitCrush2> controller = Play.launchLevel(main, level);
		// The intro: the board slides in, the goal banner crosses, then the board waits.
		Play.run(3.6);
		return controller;
	}

	static FruitCrush2 open(int level) {
		return start(level).get();
	}

	/**
	 * Child 3 of layer 3 is the selection marker: it is visible while a fruit is picked.
	 */
	static boolean visibleSelection(FruitCrush2 activity) {
		return Board.layer3(activity, 3).isVisible();
	}

	/**
	 * Taps the entity's centre, then idles 0.3 s so the press animation and the action it triggers
	 * finish before the caller asserts.
	 */
	static void tapSprite(FruitCrush2 activity, IEntity sprite) {
		Play.tapEntity(activity, R.id.andengine_surface, sprite);
		Play.run(0.3);
	}

	/**
	 * Sends a whole press, down then up, so the activity sees the key whichever edge it handles.
	 */
	static void backKey(FruitCrush2 activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** The pause panel's buttons: 0 resume, 1 menu, 2 retry. */
	static IEntity pauseButton(FruitCrush2 activity, int index) {
		// Child 1 of the pause scene holds the panel's buttons in the order listed above.
		return activity.pauseScene.getChildByIndex(1).getChildByIndex(index);
	}

	/** Replays the level from the pause panel, as a player starts over. */
	static void retry(FruitCrush2 activity) {
		// The back key opens the pause panel, its button 2 restarts the level, and 3.6 s lets the
		// new intro finish.
		backKey(activity);
		tapSprite(activity, pauseButton(activity, 2));
		Play.run(3.6);
	}

	/** The cell where a special mark is made by the move (the moved fruit's landing cell), or null. */
	static int[] markCell(Move move, int mark) {
		if (kindOfMark(move.h2, move.v2) == mark) {
			return new int[] { move.r2, move.c2 };
		}
		if (kindOfMark(move.h1, move.v1) == mark) {
			return new int[] { move.r1, move.c1 };
		}
		return null;
	}

	/**
	 * Order matters: a line of 5 crossed by one of 3 (h=5, v=3) gives FRUIT_CROSS, not FRUIT_ALL.
	 * h=5 with v=1 gives FRUIT_ALL, h=4 gives FRUIT_ADD, and h=3 alone gives -1 for no mark.
	 */
	static int kindOfMark(int h, int v) {
		if (h >= 3 && v >= 3) {
			return FruitSprite.FRUIT_CROSS;
		}
		if (h >= 5 || v >= 5) {
			return FruitSprite.FRUIT_ALL;
		}
		return h >= 4 || v >= 4 ? FruitSprite.FRUIT_ADD : -1;
	}

	/**
	 * Counts cells of one type across board.types(). It checks that the all-kind mark left none of
	 * the cleared kind.
	 */
	static int count(Board board, int kind) {
		int n = 0;
		for (int[] row : board.types()) {
			for (int type : row) {
				n += type == kind ? 1 : 0;
			}
		}
		return n;
	}

	/** Whether the last playOut saw the goal-complete banner. */
	static boolean sawComplete;

	/** Plays until a panel shows, preferring moves that clear (or avoid) the target kinds. */
	static void playOut(FruitCrush2 activity, boolean clearTargets) {
		sawComplete = false;
		for (int turn = 0; turn < 60 && !activity.game.gameScene.hasChildScene(); turn++) {
			List<Move> moves = new Board(activity).moves();
			if (activity.game.gameState != 3 || moves.isEmpty()) {
				// A shuffle is on its way.
				Board.settle(activity);
				continue;
			}
			// The first move is the fallback when none matches the preference, so play always
			// advances.
			Move chosen = moves.get(0);
			for (Move move : moves) {
				// With clearTargets false, the loop picks a move that clears neither target kind,
				// so the needs stay up and the moves run out; lose() relies on this.
				if ((move.clears(1) || move.clears(2)) == clearTargets) {
					chosen = move;
					break;
				}
			}
			Board.swap(activity, chosen);
			// Waits at most 400 × 0.1 s = 40 s of engine time. Short steps let layer 18, the
			// goal-complete banner, be caught while it is briefly shown.
			for (int i = 0; i < 400; i++) {
				Play.run(0.1);
				sawComplete |= Board.layer3(activity, 18).isVisible();
				// A panel means the level ended; state 3 means the board takes the next move.
				if (activity.game.gameScene.hasChildScene() || activity.game.gameState == 3) {
					break;
				}
			}
		}
	}

	@Test
	public void levelOpensAsItsFileSays() throws Exception {
		MainActivity main = Play.launchMenu().get();
		// Launched without start() so the intro can be sampled part-way through.
		FruitCrush2 activity = Play.launchLevel(main, 4).get();
		Play.run(1);
		// At 1 s layer 17 is shown and the board is not yet in state 3; 2.6 s later it is.
		assertTrue(Board.layer3(activity, 17).isVisible());
		assertFalse(activity.game.gameState == 3);
		Play.run(2.6);
		assertEquals(3, activity.game.gameState);
		Game game = activity.game;
		assertEquals(5, game.ROWS);
		assertEquals(6, game.COLUMNS);
		// The 5 × 6 size must match the r and c attributes in the level's asset file.
		String file = new String(activity.getAssets().open("level/levels4.odx").readAllBytes());
		assertTrue(file.contains(" r=\"5\"") && file.contains(" c=\"6\""));
		Board board = new Board(activity);
		for (int r = 0; r < 5; r++) {
			for (int c = 0; c < 6; c++) {
				// Level 4 has holes at both bottom corners, bubbles at row 2, columns 1 and 4, and
				// only fruit types up to 3.
				boolean hole = r == 4 && (c == 0 || c == 5);
				assertEquals(hole, board.fruits[r][c] == null);
				assertTrue(hole || board.type(r, c) <= 3);
				assertEquals(r == 2 && (c == 1 || c == 4), board.bubbles[r][c]);
			}
		}
		assertFalse(board.hasLine());
		assertFalse(board.moves().isEmpty());
		// The counters start at 12 moves and 10 needed of target 0, whose icon shows type 1. Layer
		// 7 is hidden and the level number reads 4.
		assertEquals(12, Board.moves(activity));
		assertEquals(10, Board.need(activity, 0));
		assertEquals(1, ((FruitSprite) Board.layer3(activity, 4)).getType());
		assertFalse(Board.layer3(activity, 7).isVisible());
		assertEquals(4, Board.number(Board.layer3(activity, 1).getChildByIndex(1)));
	}

	@Test
	public void aSwapClearsCountsAgainstTheTargetAndRefills() {
		FruitCrush2 activity = open(2);
		Move move = null;
		// Up to 10 deals are tried. The inner loop keeps the last move for which clears(1) holds,
		// not the first.
		for (int attempt = 0; attempt < 10 && move == null; attempt++) {
			for (Move each : new Board(activity).moves()) {
				if (each.clears(1)) {
					move = each;
				}
			}
			if (move == null) {
				retry(activity);
			}
		}
		Board.swap(activity, move);
		Board.settle(activity);
		// Level 2 starts with 5 moves, as the other tests show, so one swap leaves 4.
		assertEquals(4, Board.moves(activity));
		assertTrue(Board.need(activity, 0) <= 17);
		Board after = new Board(activity);
		for (int r = 0; r < 6; r++) {
			for (int c = 0; c < 6; c++) {
				// After settling, every cell of the 6 × 6 board holds a type from 1 to 4: no holes
				// are left and no unrefilled cell reads 0.
				assertTrue(after.type(r, c) >= 1 && after.type(r, c) <= 4);
			}
		}
		assertFalse(after.hasLine());

		// A tap on a fruit that is not next to the selected one moves the selection.
		Board.tapCell(activity, 0, 0);
		Board.tapCell(activity, 3, 3);
		Sprite selected = (Sprite) Board.layer3(activity, 3);
		assertTrue(selected.isVisible());
		// The selection sprite sits 3 px left of the fruit it marks, so its x proves which cell is
		// selected.
		assertEquals(after.fruits[3][3].getX() - 3, selected.getX(), 0.01f);
		// A second tap on the selected fruit swaps nothing: the state stays 3.
		Board.tapCell(activity, 3, 3);
		assertEquals(3, activity.game.gameState);

		// A drag from a fruit swaps it with the neighbour it is dragged to.
		Play.run(0.5);
		Board.tapCell(activity, 0, 0);
		Board.tapCell(activity, 5, 5);
		Board.tapCell(activity, 5, 5);
		Play.run(0.5);
		Move dragged = new Board(activity).moves().get(0);
		Board.drag(activity, dragged);
		Board.settle(activity);
		// The drag used a second move, so 3 are left.
		assertEquals(3, Board.moves(activity));
	}

	@Test
	public void specialMarksAreLeftAndSetOff() {
		FruitCrush2 activity = open(1);
		// The marks still to be made. The test passes once all three are removed, within 60
		// attempts.
		List<Integer> left = new ArrayList<Integer>(Arrays.asList(FruitSprite.FRUIT_ADD, FruitSprite.FRUIT_ALL, FruitSprite.FRUIT_CROSS));
		for (int attempt = 0; attempt < 60 && !left.isEmpty(); attempt++) {
			Move move = null;
			int[] cell = null;
			int mark = 0;
			for (Move each : new Board(activity).moves()) {
				for (int wanted : left) {
					// The cell == null guard keeps the first match over all moves and marks, so
					// move, mark and cell always belong together.
					if (cell == null && markCell(each, wanted) != null) {
						move = each;
						mark = wanted;
						cell = markCell(each, wanted);
					}
				}
			}
			if (move == null) {
				retry(activity);
				continue;
			}
			Board.swap(activity, move);
			// Sampled 0.35 s after the swap, before settling, while the new mark is already on the
			// cell's back tile.
			Play.run(0.35);
			// Back tiles: 2 add, 3 cross, 4 all.
			int tile = mark == FruitSprite.FRUIT_ADD ? 2 : mark == FruitSprite.FRUIT_CROSS ? 3 : 4;
			assertEquals(tile, Board.mark(activity, cell[0], cell[1]));
			Board.settle(activity);
			// The mark can be used up by a cascade, or the level can end while settling; the test
			// then redeals rather than fails.
			if (Board.mark(activity, cell[0], cell[1]) != tile || activity.game.gameState != 3) {
				retry(activity);
				continue;
			}
			// The one-fruit item clears the fruit on the marked cell, which sets the mark off.
			Board before = new Board(activity);
			int kind = before.type(cell[0], cell[1]);
			// Item 0 clears a single cell (see clearedBy), so only the marked fruit is hit
			// directly.
			tapSprite(activity, Board.item(activity, 0));
			Board.tapCell(activity, cell[0], cell[1]);
			// Read only 0.05 s later, while the cells the mark cleared still read null.
			Play.run(0.05);
			Board after = new Board(activity);
			// Tiles below 2 carry no mark, so the mark has been set off.
			assertTrue(Board.mark(activity, cell[0], cell[1]) < 2);
			if (mark == FruitSprite.FRUIT_CROSS) {
				// Level 1 is 5 rows × 6 columns, so the cross must empty all 6 cells of the row
				// and all 5 of the column.
				for (int i = 0; i < 6; i++) {
					assertNull(after.fruits[cell[0]][i]);
				}
				for (int i = 0; i < 5; i++) {
					assertNull(after.fruits[i][cell[1]]);
				}
			} else if (mark == FruitSprite.FRUIT_ALL) {
				assertEquals(0, count(after, kind));
			} else {
				// After the add mark, every type-1 fruit left must have a multiple of at least 1.
				for (FruitSprite[] row : after.fruits) {
					for (FruitSprite fruit : row) {
						assertTrue(fruit == null || fruit.getType() != 1 || fruit.getMultiple() >= 1);
					}
				}
			}
			// The cast makes remove() look up the value. remove(int) would drop the element at
			// index mark.
			left.remove((Integer) mark);
			Board.settle(activity);
			retry(activity);
		}
		assertTrue("marks never made: " + left, left.isEmpty());
	}

	@Test
	public void multiplesCountMoreAgainstTheTarget() {
		FruitCrush2 activity = open(2);
		for (int attempt = 0; attempt < 8; attempt++) {
			// A panel or shuffle left from the last round is cleared by starting over.
			if (activity.game.gameState != 3) {
				startOver(activity);
			}
			Board board = new Board(activity);
			FruitSprite multiplied = null;
			for (FruitSprite[] row : board.fruits) {
				for (FruitSprite fruit : row) {
					// Keeps the last fruit of type 1 or 2 with a multiple; type t counts against
					// target t - 1.
					if (fruit != null && fruit.getType() <= 2 && fruit.getMultiple() > 0) {
						multiplied = fruit;
					}
				}
			}
			// Skipped when clearing the fruit would reach or pass the need. For example, need 3
			// with multiple 2 gives 3 ≤ 3, so the drop could not be measured in full. Any move is
			// made instead and the board is read again.
			if (multiplied == null || Board.need(activity, multiplied.getType() - 1) <= 1 + multiplied.getMultiple()) {
				Board.swap(activity, board.moves().get(0));
				Board.settle(activity);
				continue;
			}
			int target = multiplied.getType() - 1;
			int need = Board.need(activity, target);
			int multiple = multiplied.getMultiple();
			tapSprite(activity, Board.item(activity, 0));
			Board.tapCell(activity, multiplied.getRow(), multiplied.getColumn());
			// Polls in 0.02 s steps, up to 2 s, until the need changes.
			for (int i = 0; i < 100 && Board.need(activity, target) == need; i++) {
				Play.run(0.02);
			}
			// One cleared fruit with multiple m lowers the need by 1 + m: need 10 with m = 2
			// leaves 7.
			assertEquals(need - 1 - multiple, Board.need(activity, target));
			return;
		}
		throw new AssertionError("no multiple was gained");
	}

	/** Starts the level over: from the panel that ended it, or from the pause panel. */
	static void startOver(FruitCrush2 activity) {
		Object panel = activity.game.gameScene.getChildScene();
		if (panel == activity.winScene) {
			// The win panel needs 2.5 s before its buttons act, as the win test also waits.
			Play.run(2.5);
			tapSprite(activity, activity.resetButton);
			Play.run(3.6);
		} else if (panel == activity.loseScene) {
			// Child 1 of the lose panel restarts the level; child 0 leaves it.
			tapSprite(activity, activity.loseSprite.getChildByIndex(1));
			Play.run(3.6);
		} else {
			retry(activity);
		}
	}

	@Test
	public void itemsClearWhatTheyClearForTheirPrice() {
		// 10000 covers all five prices together: 200 + 500 + 1000 + 1500 + 2000 = 5200.
		data().edit().putInt("coin", 10000).commit();
		FruitCrush2 activity = open(2);
		int[] prices = { 200, 500, 1000, 1500, 2000 };
		for (int item = 0; item < prices.length; item++) {
			if (item > 0) {
				startOver(activity);
			}
			Board board = new Board(activity);
			int coins = Board.coins(activity);
			tapSprite(activity, Board.item(activity, item));
			// Every item is aimed at cell (2, 3), on a fresh deal for each.
			Board.tapCell(activity, 2, 3);
			// The price is taken as soon as the item is used on a cell.
			assertEquals(coins - prices[item], Board.coins(activity));
			Play.run(0.05);
			Board after = new Board(activity);
			for (int i = 0; i < 6; i++) {
				for (int j = 0; j < 6; j++) {
					// An implication: cells the item covers must be empty, and the others are not
					// checked, since cascades may clear them too.
					assertTrue(!clearedBy(item, 2, 3, i, j, board) || after.fruits[i][j] == null);
				}
			}
			Board.settle(activity);
		}
	}

	@Test
	public void anItemIsPutBackOrRefusedWhenTooDear() {
		// 1000 coins is below item 3's price of 1500.
		data().edit().putInt("coin", 1000).commit();
		FruitCrush2 activity = open(1);
		Board board = new Board(activity);
		// Chosen twice, an item is put back: the tap then selects the fruit.
		tapSprite(activity, Board.item(activity, 0));
		tapSprite(activity, Board.item(activity, 0));
		// The item was put back, so this tap selects fruit (2, 2).
		Board.tapCell(activity, 2, 2);
		assertTrue(Board.layer3(activity, 3).isVisible());
		// Dearer than the coins: the banner shows and the item is not chosen.
		tapSprite(activity, Board.item(activity, 3));
		assertTrue(Board.layer3(activity, 20).isVisible());
		Play.run(2);
		assertEquals(3, activity.game.gameState);
		// No coins are taken and the very same fruit object is still at (2, 2), so nothing was
		// cleared.
		Board.tapCell(activity, 2, 2);
		assertEquals(1000, Board.coins(activity));
		assertSame(board.fruits[2][2], new Board(activity).fruits[2][2]);
		assertTrue(Board.layer3(activity, 3).isVisible());
	}

	/**
	 * For (r, c) = (2, 3): item 0 covers that cell only, 1 covers row 2, 2 covers rows 1–3 ×
	 * columns 2–4, and 3 covers row 2 and column 3. Item 4 and above cover every fruit of the
	 * target cell's type, as read on the board before use.
	 */
	static boolean clearedBy(int item, int r, int c, int i, int j, Board board) {
		switch (item) {
		case 0:
			return i == r && j == c;
		case 1:
			return i == r;
		case 2:
			return Math.abs(i - r) <= 1 && Math.abs(j - c) <= 1;
		case 3:
			return i == r || j == c;
		default:
			return board.type(i, j) == board.type(r, c);
		}
	}

	@Test
	public void noMoveShowsTheBannerAndShuffles() {
		FruitCrush2 activity = open(3);
		// Redeals up to 30 times until layer 19, the no-move banner, shows.
		for (int attempt = 0; attempt < 30 && !Board.layer3(activity, 19).isVisible(); attempt++) {
			retry(activity);
		}
		assertTrue(Board.layer3(activity, 19).isVisible());
		Board before = new Board(activity);
		assertTrue(before.moves().isEmpty());
		Map<FruitSprite, Integer> cells = new HashMap<FruitSprite, Integer>();
		for (FruitSprite[] row : before.fruits) {
			for (FruitSprite fruit : row) {
				// row * 8 + column is unique while columns stay below 8: (2, 5) gives 21.
				cells.put(fruit, fruit.getRow() * 8 + fruit.getColumn());
			}
		}
		// Waits up to 2 s of engine time for state 9.
		for (int i = 0; i < 100 && activity.game.gameState != 9; i++) {
			Play.run(0.02);
		}
		assertFalse(Board.layer3(activity, 19).isVisible());
		Board after = new Board(activity);
		int moved = 0;
		for (FruitSprite[] row : after.fruits) {
			for (FruitSprite fruit : row) {
				// Every fruit after the shuffle was on the board before: fruits are moved, not
				// replaced.
				assertTrue(cells.containsKey(fruit));
				moved += cells.get(fruit) != fruit.getRow() * 8 + fruit.getColumn() ? 1 : 0;
			}
		}
		assertTrue(moved > 0);
	}

	@Test
	public void targetsMetThenBonusTimeThenTheWin() {
		FruitCrush2 activity = open(1);
		int coins = Board.coins(activity);
		playOut(activity, true);
		// Level 1 is played clearing targets until a panel shows.
		assertTrue(Board.tick(activity, 0));
		assertTrue(sawComplete);
		assertSame(activity.winScene, activity.game.gameScene.getChildScene());
		// The win panel appears with no moves left.
		assertEquals(0, Board.moves(activity));
		Play.run(2.5);
		assertTrue(activity.star1Sprite.isVisible());
		assertTrue(activity.nextButton.isVisible());
		int shown = Board.coins(activity);
		assertTrue(shown > coins);
		// The coins shown are the ones saved, and toplevel 2 unlocks the next level.
		assertEquals(shown, data().getInt("coin", 0));
		assertEquals(2, data().getInt("toplevel", 0));
		int stars = data().getInt("starnum1", 0);
		assertTrue(stars >= 1 && stars <= 3);
		// The second star shows exactly when at least 2 stars were saved.
		assertEquals(stars >= 2, activity.star2Sprite.isVisible());

		tapSprite(activity, activity.nextButton);
		// The next button loads level 2 in the same activity, with 6 rows and 5 moves.
		assertEquals(2, activity.currLevel);
		assertFalse(activity.game.gameScene.hasChildScene());
		Play.run(3.6);
		assertEquals(3, activity.game.gameState);
		assertEquals(6, activity.game.ROWS);
		assertEquals(5, Board.moves(activity));
	}

	/**
	 * Each attempt launches a fresh activity and plays avoiding the targets, up to 8 times.
	 */
	static FruitCrush2 lose() {
		for (int attempt = 0; attempt < 8; attempt++) {
			FruitCrush2 activity = open(2);
			playOut(activity, false);
			if (activity.game.gameScene.getChildScene() == activity.loseScene) {
				return activity;
			}
		}
		throw new AssertionError("level 2 was never lost");
	}

	@Test
	public void movesRunOutAndTheLevelIsLost() {
		FruitCrush2 activity = lose();
		assertEquals(0, Board.moves(activity));
		assertTrue(Board.need(activity, 0) > 0 || Board.need(activity, 1) > 0);
		// Coins are saved on a loss as well.
		assertEquals(Board.coins(activity), data().getInt("coin", -1));
		tapSprite(activity, activity.loseSprite.getChildByIndex(1));
		assertFalse(activity.game.gameScene.hasChildScene());
		Play.run(3.6);
		assertEquals(5, Board.moves(activity));
		activity = lose();
		tapSprite(activity, activity.loseSprite.getChildByIndex(0));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void pauseStopsPlayUntilResumedAndOffersMenuAndRetry() {
		FruitCrush2 activity = open(2);
		assertTrue(MainActivity.backMusic.isPlaying());
		// Child 0 of layer 3's child 0 is the pause button.
		tapSprite(activity, Board.layer3(activity, 0).getChildByIndex(0));
		assertSame(activity.pauseScene, activity.game.gameScene.getChildScene());
		assertTrue(activity.game.gamePaused);
		assertFalse(MainActivity.backMusic.isPlaying());
		tapSprite(activity, pauseButton(activity, 0));
		assertFalse(activity.game.gameScene.hasChildScene());
		assertTrue(MainActivity.backMusic.isPlaying());
		Board.swap(activity, new Board(activity).moves().get(0));
		Board.settle(activity);
		assertEquals(4, Board.moves(activity));

		// The fruit at (0, 0) is picked before pausing, so the retry must drop that selection.
		FruitSprite picked = new Board(activity).fruits[0][0];
		Board.tapCell(activity, 0, 0);
		backKey(activity);
		assertSame(activity.pauseScene, activity.game.gameScene.getChildScene());
		tapSprite(activity, pauseButton(activity, 2));
		assertFalse(activity.game.gameScene.hasChildScene());
		Play.run(3.6);
		assertEquals(5, Board.moves(activity));
		// The retry drops the selection: a tap beside the picked fruit selects, and swaps nothing.
		Board.tapCell(activity, picked.getRow() == 0 ? 1 : picked.getRow() - 1, picked.getColumn());
		assertTrue(visibleSelection(activity));
		backKey(activity);
		// Button 1 of the pause panel leaves the level and finishes the activity.
		tapSprite(activity, pauseButton(activity, 1));
		assertTrue(activity.isFinishing());
	}
}
