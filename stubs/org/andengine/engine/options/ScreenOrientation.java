// Stand-in for the engine's ScreenOrientation, written for this project.
package org.andengine.engine.options;

/**
 * Only one value, while AndEngine's also has landscape and sensor orientations.
 */
public enum ScreenOrientation {
	PORTRAIT_FIXED
}
