/*
 * Helpers shared by the tests. They launch the menu and levels under Robolectric and advance the
 * main looper as the engine's clock. They also turn camera points into MotionEvents on the
 * engine's view. hostSetup must run before each launch so media has lengths and the random deals
 * repeat.
 */
package com.melravan.fruitcrush2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Random;

import org.andengine.entity.IEntity;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.ui.activity.LayoutGameActivity;
import org.andengine.util.math.MathUtils;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Test helpers: host setup, the engine's clock, and touches as a player makes them. */
final class Play {
	private Play() {
	}

	/**
	 * The application seeding was done for. Robolectric makes a new application per test, so a
	 * change means a new test that must be seeded again.
	 */
	private static Application seeded;

	/**
	 * Host setup: Robolectric's MediaPlayer needs to be told each data source's length. The first
	 * launch of each test also seeds the engine's random numbers, so a test deals the same boards on
	 * every run and machine; a rare long chain of refills would otherwise win a level in one move.
	 */
	static void hostSetup() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		if (seeded != RuntimeEnvironment.getApplication()) {
			seeded = RuntimeEnvironment.getApplication();
			try {
				// MathUtils keeps its Random in a non-public static field, so it is reached by
				// reflection.
				Field random = MathUtils.class.getDeclaredField("RANDOM");
				random.setAccessible(true);
				((Random) random.get(null)).setSeed(1);
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
		}
	}

	static void run(double seconds) {
		// The seconds are truncated to whole milliseconds: 0.35 idles 350 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
	}

	static ActivityController<MainActivity> launchMenu() {
		hostSetup();
		// setup() takes the activity through create, start and resume before the first idle.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		run(0.1);
		return controller;
	}

	static ActivityController<FruitCrush2> launchLevel(Activity from, int level) {
		Intent intent = new Intent(from, FruitCrush2.class).putExtra("level", level);
		ActivityController<FruitCrush2> controller = Robolectric.buildActivity(FruitCrush2.class, intent).setup();
		run(0.1);
		return controller;
	}

	static Scene scene(LayoutGameActivity activity) {
		return activity.getEngine().getScene();
	}

	/** A touch at a point of the camera, sent as MotionEvents to the engine's view. */
	static void touch(LayoutGameActivity activity, int viewId, int action, float x, float y) {
		View view = activity.findViewById(viewId);
		// Scales camera units to view pixels. A 960-pixel-wide view over a 480-unit camera gives
		// sx = 2.
		float sx = view.getWidth() / activity.getEngine().getCamera().getWidth();
		float sy = view.getHeight() / activity.getEngine().getCamera().getHeight();
		long now = SystemClock.uptimeMillis();
		// Meta state 0: no modifier keys. The event is recycled once dispatched.
		MotionEvent event = MotionEvent.obtain(now, now, action, x * sx, y * sy, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	static void tap(LayoutGameActivity activity, int viewId, float x, float y) {
		touch(activity, viewId, MotionEvent.ACTION_DOWN, x, y);
		touch(activity, viewId, MotionEvent.ACTION_UP, x, y);
	}

	static float[] centre(IEntity entity) {
		Sprite sprite = (Sprite) entity;
		// Converts the sprite's centre to scene coordinates, which touch then treats as camera
		// coordinates.
		return sprite.convertLocalToSceneCoordinates(sprite.getWidth() / 2, sprite.getHeight() / 2);
	}

	static void tapEntity(LayoutGameActivity activity, int viewId, IEntity entity) {
		float[] point = centre(entity);
		tap(activity, viewId, point[0], point[1]);
	}
}
