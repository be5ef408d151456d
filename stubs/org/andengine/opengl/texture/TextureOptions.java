// Stand-in for the engine's TextureOptions, written for this project.
package org.andengine.opengl.texture;

/**
 * Holds no filter or wrap settings, unlike AndEngine's.
 */
public class TextureOptions {
	public static final TextureOptions BILINEAR = new TextureOptions();
	private TextureOptions() {}
}
