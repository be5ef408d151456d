/*
 * Robolectric tests of the main menu. Buttons on the engine scene are tapped, and checks follow on
 * the level grid that replaces the scene, the intents started, the dialogs shown and the settings
 * kept in the "data" preferences. The music and effect choices live both in MainActivity's statics
 * and in the preferences, so later launches must pick them up. Progress is seeded in the
 * preferences before launch, and a pause and resume is expected to refresh the grid.
 */
package com.melravan.fruitcrush2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.ralvator.util.MyApp;

import java.util.Arrays;
import java.util.Collections;

import org.andengine.entity.IEntity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
	/**
	 * Indices of the buttons among the children of the menu scene's child 1.
	 */
	private static final int CLASSIC = 0, MORE = 1, MUSIC = 2, EFFECT = 3, HELP = 4;

	private static SharedPreferences data() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE);
	}

	private static void press(MainActivity main, int button) {
		// Child 1 of the menu scene holds the buttons, in the order of the constants above.
		IEntity buttons = Play.scene(main).getChildByIndex(1);
		Play.tapEntity(main, R.id.main_surface, buttons.getChildByIndex(button));
		// The buttons act once their 300 ms press animation ends.
		Play.run(0.5);
	}

	private static void backKey(MainActivity main) {
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/**
	 * The grid counts as shown only when the engine surface is GONE and the option view is
	 * VISIBLE.
	 */
	private static boolean gridShown(MainActivity main) {
		return main.findViewById(R.id.main_surface).getVisibility() == View.GONE
				&& main.findViewById(R.id.optionview).getVisibility() == View.VISIBLE;
	}

	/**
	 * Builds a new view with no view to reuse, so it reflects the preferences at the moment of the
	 * call.
	 */
	private static View cell(MainActivity main, int position) {
		GridView grid = (GridView) main.findViewById(R.id.gridview);
		return grid.getAdapter().getView(position, null, grid);
	}

	/**
	 * Robolectric records the resource a drawable was made from; that id tells which star or lock
	 * image is set.
	 */
	private static int background(View cell, int id) {
		return shadowOf(cell.findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void playOpensTheGridOfAllLevels() {
		MainActivity main = Play.launchMenu().get();
		press(main, CLASSIC);
		assertTrue(gridShown(main));
		assertEquals(235, ((GridView) main.findViewById(R.id.gridview)).getAdapter().getCount());
	}

	@Test
	public void gridShowsProgressAndOpensOnlyUnlockedLevels() {
		// toplevel 3 unlocks levels 1–3, at positions 0–2; position 3, level 4, stays locked.
		data().edit().putInt("toplevel", 3).putInt("starnum1", 2).commit();
		ActivityController<MainActivity> controller = Play.launchMenu();
		MainActivity main = controller.get();
		press(main, CLASSIC);
		View first = cell(main, 0);
		assertEquals("1", ((TextView) first.findViewById(R.id.level)).getText().toString());
		assertEquals(R.drawable.star2, background(first, R.id.starimage));
		assertEquals(R.drawable.star0, background(cell(main, 2), R.id.starimage));
		View locked = cell(main, 3);
		assertEquals(View.GONE, locked.findViewById(R.id.level).getVisibility());
		assertEquals(R.drawable.lock, background(locked, R.id.levelimage));

		GridView grid = (GridView) main.findViewById(R.id.gridview);
		// A click on a locked cell starts no activity.
		grid.performItemClick(locked, 3, 3);
		assertNull(shadowOf(main).getNextStartedActivity());
		grid.performItemClick(cell(main, 2), 2, 2);
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(FruitCrush2.class.getName(), started.getComponent().getClassName());
		// The level passed on is position + 1.
		assertEquals(3, started.getIntExtra("level", 0));

		// A level won meanwhile: back on the grid the next level opens and the stars show.
		data().edit().putInt("toplevel", 4).putInt("starnum3", 3).commit();
		// The pause and resume make the grid read the preferences again, so position 3 unlocks.
		controller.pause().resume();
		assertEquals(R.drawable.star3, background(cell(main, 2), R.id.starimage));
		assertEquals(R.drawable.unlock, background(cell(main, 3), R.id.levelimage));
		grid.performItemClick(cell(main, 3), 3, 3);
		assertEquals(4, shadowOf(main).getNextStartedActivity().getIntExtra("level", 0));
	}

	@Test
	public void moreOpensThePublishersStorePage() {
		MainActivity main = Play.launchMenu().get();
		press(main, MORE);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertTrue(intent.getDataString().startsWith("market://search?q=pub:"));
	}

	@Test
	public void backButtonAndBackKeyLeaveTheGrid() {
		MainActivity main = Play.launchMenu().get();
		press(main, CLASSIC);
		main.findViewById(R.id.backbutton).performClick();
		assertFalse(gridShown(main));
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_surface).getVisibility());
		press(main, CLASSIC);
		assertTrue(gridShown(main));
		backKey(main);
		assertEquals(View.GONE, main.findViewById(R.id.optionview).getVisibility());
		// The back key closes the grid without raising the exit dialog.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void musicButtonTurnsMusicOffAndTheChoiceIsKept() {
		ActivityController<MainActivity> controller = Play.launchMenu();
		MainActivity main = controller.get();
		assertTrue(MainActivity.backMusic.isPlaying());
		press(main, MUSIC);
		assertFalse(MainActivity.musicState);
		assertFalse(MainActivity.backMusic.isPlaying());
		assertFalse(data().getBoolean("music", true));
		assertEquals(Collections.singletonList("musicoff.tex"), main.musicTexture.getTextureAtlasSources());
		// musicState is static, so the new launch must show the choice read back from the
		// preferences.
		controller.pause().stop().destroy();

		MainActivity again = Play.launchMenu().get();
		assertFalse(MainActivity.musicState);
		assertFalse(MainActivity.backMusic.isPlaying());
		assertEquals(Collections.singletonList("musicoff.tex"), again.musicTexture.getTextureAtlasSources());
		press(again, MUSIC);
		assertTrue(MainActivity.backMusic.isPlaying());
		assertTrue(data().getBoolean("music", false));
	}

	@Test
	public void effectButtonSilencesTheButtons() {
		MainActivity main = Play.launchMenu().get();
		int clicks = MainActivity.buttonSound.getPlayCount();
		press(main, EFFECT);
		// The click plays before effects go off.
		assertEquals(clicks + 1, MainActivity.buttonSound.getPlayCount());
		assertFalse(data().getBoolean("effect", true));
		assertEquals(Arrays.asList("effectoff.tex"), main.effectTexture.getTextureAtlasSources());
		// With effects off, neither the help nor the music press plays a click.
		press(main, HELP);
		press(main, MUSIC);
		assertEquals(clicks + 1, MainActivity.buttonSound.getPlayCount());
	}

	@Test
	public void helpOpensAndClosesItsDialog() {
		MainActivity main = Play.launchMenu().get();
		press(main, HELP);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof HelpDialog);
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.clbutton).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void backKeyAsksBeforeLeaving() {
		MainActivity main = Play.launchMenu().get();
		backKey(main);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ExitDialog);
		String name = ((TextView) dialog.findViewById(R.id.appname)).getText().toString();
		// The dialog shows one of MyApp's entries. The test finds which by its name and checks
		// that entry's info text and store link.
		int app = Arrays.asList(MyApp.appName).indexOf(name);
		assertEquals(MyApp.appInfo[app], ((TextView) dialog.findViewById(R.id.appinfo)).getText().toString());
		dialog.findViewById(R.id.appview).performClick();
		assertEquals("market://details?id=" + MyApp.intents[app], shadowOf(main).getNextStartedActivity().getDataString());

		dialog.findViewById(R.id.nobutton).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(main.isFinishing());
		backKey(main);
		ShadowDialog.getLatestDialog().findViewById(R.id.yesbutton).performClick();
		assertTrue(main.isFinishing());
	}

	@Test
	public void pausingTheActivityPausesTheMusic() {
		ActivityController<MainActivity> controller = Play.launchMenu();
		controller.pause();
		assertFalse(MainActivity.backMusic.isPlaying());
		controller.resume();
		assertTrue(MainActivity.backMusic.isPlaying());
	}
}
