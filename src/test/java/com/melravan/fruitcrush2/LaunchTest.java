/*
 * Launches the menu and checks that its title animates and that it has five buttons. It then opens
 * level 1 and runs 5 s of game time, expecting the waiting state 3 on a board of 5 rows and 6
 * columns.
 */
package com.melravan.fruitcrush2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.andengine.entity.IEntity;
import org.andengine.entity.scene.Scene;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void menuRunsAndLevelOneWaitsForAMove() {
		MainActivity main = Play.launchMenu().get();
		Scene menu = Play.scene(main);
		IEntity title = menu.getChildByIndex(0).getChildByIndex(1);
		// The scale is read before any frames run, so the later read shows the change made by the
		// engine.
		float scale = title.getScaleX();
		Play.run(1);
		// The title's endless pulse moves only while the engine runs frames.
		assertNotEquals(scale, title.getScaleX(), 0.001f);
		// Play, More, music, effect and help.
		assertEquals(5, menu.getChildByIndex(1).getChildCount());

		FruitCrush2 level = Play.launchLevel(main, 1).get();
		Play.run(5);
		assertEquals(3, level.game.gameState);
		assertEquals(5, level.game.ROWS);
		assertEquals(6, level.game.COLUMNS);
	}
}
