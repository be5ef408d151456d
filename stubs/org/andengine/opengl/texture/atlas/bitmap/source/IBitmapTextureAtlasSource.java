// Stand-in for the engine's IBitmapTextureAtlasSource, written for this project.
package org.andengine.opengl.texture.atlas.bitmap.source;

/**
 * Declares no methods here, unlike AndEngine.
 */
public interface IBitmapTextureAtlasSource {
}
