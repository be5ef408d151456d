// Stand-in for the engine's ITextureAtlasBuilder, written for this project.
package org.andengine.opengl.texture.atlas.buildable.builder;

public interface ITextureAtlasBuilder<S, T> {
	class TextureAtlasBuilderException extends Exception {}
}
