// Stand-in for the engine's TouchEvent, written for this project.
package org.andengine.input.touch;

/**
 * Carries no pointer ID or motion event, unlike AndEngine's TouchEvent.
 */
public class TouchEvent {
	private final int mAction;
	private final float mX, mY;
	public TouchEvent(int pAction, float pX, float pY) { mAction = pAction; mX = pX; mY = pY; }
	public int getAction() { return mAction; }
	public float getX() { return mX; }
	public float getY() { return mY; }
}
