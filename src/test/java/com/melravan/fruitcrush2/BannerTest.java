/*
 * Robolectric tests that launch the menu, open level 1 through the Play helper and look for an
 * AdView among the direct children of the content root. A tall screen is expected to give a camera
 * height of 854 and a banner that follows pause, resume and destroy. The default screen keeps 720
 * and has no banner.
 */
package com.melravan.fruitcrush2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {

	/**
	 * Runs after each test, so the tall screen's 854 doesn't carry into later tests in the same
	 * process.
	 */
	@After
	public void screenSizeBack() {
		// The menu keeps the camera size it worked out in a static field.
		MainActivity.CAMERA_HEIGHT = 720;
	}

	/**
	 * Looks only one level under android.R.id.content and returns null when no child there is an
	 * AdView.
	 */
	static AdView banner(FruitCrush2 activity) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		for (int i = 0; i < content.getChildCount(); i++) {
			View child = content.getChildAt(i);
			if (child instanceof AdView) {
				return (AdView) child;
			}
		}
		return null;
	}

	@Test
	@Config(qualifiers = "w1080dp-h1920dp")
	public void aTallScreenShowsTheBannerThroughTheLifecycle() {
		MainActivity main = Play.launchMenu().get();
		ActivityController<FruitCrush2> controller = Play.launchLevel(main, 1);
		assertEquals(854, FruitCrush2.CAMERA_HEIGHT);
		AdView banner = banner(controller.get());
		// Each lifecycle step of the controller is expected to reach the banner: paused on pause
		// and running again on resume.
		controller.pause();
		assertTrue(banner.isPaused());
		controller.resume();
		assertFalse(banner.isPaused());
		// Pause and stop come before destroy because the controller walks the lifecycle in order.
		controller.pause().stop().destroy();
		assertTrue(banner.isDestroyed());
	}

	@Test
	public void a720ScreenHasNoBanner() {
		MainActivity main = Play.launchMenu().get();
		FruitCrush2 activity = Play.launchLevel(main, 1).get();
		assertEquals(720, FruitCrush2.CAMERA_HEIGHT);
		assertNull(banner(activity));
	}
}
