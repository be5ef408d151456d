// Stand-in for the engine's TextureManager, written for this project.
package org.andengine.opengl.texture;

/**
 * Empty, while AndEngine's tracks textures to load and unload.
 */
public class TextureManager {
}
