// Stand-in for the engine's BlackPawnTextureAtlasBuilder, written for this project.
package org.andengine.opengl.texture.atlas.buildable.builder;

public class BlackPawnTextureAtlasBuilder<S, T> implements ITextureAtlasBuilder<S, T> {
	/**
	 * Ignores its arguments and packs nothing, unlike AndEngine.
	 */
	public BlackPawnTextureAtlasBuilder(int pBorderSpacing, int pSourceSpacing, int pSourcePadding) {}
}
