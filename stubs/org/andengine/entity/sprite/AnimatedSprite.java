// Stand-in for the engine's AnimatedSprite, written for this project.
package org.andengine.entity.sprite;

import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class AnimatedSprite extends Sprite {
	private final TiledTextureRegion mRegion;
	private int mTileIndex, mFrame, mLoopsLeft;
	private long[] mDurations;
	private int[] mFrames;
	private IAnimationListener mListener;
	private boolean mRunning;
	private float mMillis;
	public AnimatedSprite(float pX, float pY, TiledTextureRegion pRegion, VertexBufferObjectManager pVbom) { this(pX, pY, pRegion.getWidth(), pRegion.getHeight(), pRegion, pVbom); }
	public AnimatedSprite(float pX, float pY, float pWidth, float pHeight, TiledTextureRegion pRegion, VertexBufferObjectManager pVbom) {
		super(pX, pY, pWidth, pHeight, pRegion, pVbom);
		mRegion = pRegion;
		registerUpdateHandler(new IUpdateHandler() {
			public void onUpdate(float pSecondsElapsed) { step(pSecondsElapsed); }
			public void reset() {}
		});
	}
	public void setCurrentTileIndex(int pTileIndex) { mTileIndex = pTileIndex; }
	public int getCurrentTileIndex() { return mTileIndex; }
	public int getTileCount() { return mRegion.getTileCount(); }
	/** Shows pFrames[i] for pFrameDurations[i] ms; pLoopCount 0 plays once, -1 for ever, n plays n+1 times. */
	public void animate(long[] pFrameDurations, int[] pFrames, int pLoopCount, IAnimationListener pListener) {
		// The two array lengths are not compared, while AndEngine's throws if durations and frames
		// differ in length.
		mDurations = pFrameDurations;
		mFrames = pFrames;
		mLoopsLeft = pLoopCount;
		mListener = pListener;
		mFrame = 0;
		mMillis = 0;
		mRunning = true;
		setCurrentTileIndex(pFrames[0]);
	}
	public void animate(long pFrameDuration, boolean pLoop, IAnimationListener pListener) {
		int n = getTileCount();
		long[] durations = new long[n];
		int[] frames = new int[n];
		for (int i = 0; i < n; i++) {
			durations[i] = pFrameDuration;
			frames[i] = i;
		}
		animate(durations, frames, pLoop ? -1 : 0, pListener);
	}
	private void step(float pSecondsElapsed) {
		if (!mRunning) return;
		mMillis += pSecondsElapsed * 1000;
		while (mRunning && mMillis >= mDurations[mFrame]) {
			mMillis -= mDurations[mFrame];
			if (mFrame + 1 < mFrames.length) {
				mFrame++;
			} else if (mLoopsLeft != 0) {
				if (mLoopsLeft > 0) mLoopsLeft--;
				mFrame = 0;
			} else {
				mRunning = false;
				if (mListener != null) mListener.onAnimationFinished(this);
				return;
			}
			setCurrentTileIndex(mFrames[mFrame]);
		}
	}
	/**
	 * Only a finish callback, while AndEngine's listener also reports the start, frame changes and
	 * finished loops.
	 */
	public interface IAnimationListener { void onAnimationFinished(AnimatedSprite pAnimatedSprite); }
}
