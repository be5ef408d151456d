// Stand-in for the engine's ITextureRegion, written for this project.
package org.andengine.opengl.texture.region;

public interface ITextureRegion {
	float getWidth();
	float getHeight();
	ITextureRegion deepCopy();
}
