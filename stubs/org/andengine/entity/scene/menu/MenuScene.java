// Stand-in for the engine's MenuScene, written for this project.
package org.andengine.entity.scene.menu;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.scene.Scene;

public class MenuScene extends Scene {
	/**
	 * Ignores the camera and holds no menu items, unlike AndEngine's MenuScene.
	 */
	public MenuScene(Camera pCamera) {}
}
