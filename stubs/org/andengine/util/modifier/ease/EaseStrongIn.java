// Stand-in for the engine's EaseStrongIn, written for this project.
package org.andengine.util.modifier.ease;

public class EaseStrongIn implements IEaseFunction {
	private static final EaseStrongIn INSTANCE = new EaseStrongIn();
	public static EaseStrongIn getInstance() { return INSTANCE; }
	public float getPercentage(float pSecondsElapsed, float pDuration) {
		float t = pSecondsElapsed / pDuration;
		return t * t * t * t * t;
	}
}
