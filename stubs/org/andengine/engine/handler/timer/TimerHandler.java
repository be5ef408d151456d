// Stand-in for the engine's TimerHandler, written for this project.
package org.andengine.engine.handler.timer;

import org.andengine.engine.handler.IUpdateHandler;

public class TimerHandler implements IUpdateHandler {
	private final float mTimerSeconds;
	private final ITimerCallback mCallback;
	private float mElapsed;
	private boolean mDone;
	public TimerHandler(float pTimerSeconds, ITimerCallback pCallback) {
		mTimerSeconds = pTimerSeconds;
		mCallback = pCallback;
	}
	public void onUpdate(float pSecondsElapsed) {
		if (!mDone) {
			mElapsed += pSecondsElapsed;
			if (mElapsed >= mTimerSeconds) { mDone = true; mCallback.onTimePassed(this); }
		}
	}
	public void reset() { mElapsed = 0; mDone = false; }
}
