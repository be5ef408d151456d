// Stand-in base of the engine's entity modifiers, written for this project.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;
import org.andengine.util.modifier.ease.IEaseFunction;

abstract class EntityModifier implements IEntityModifier, Cloneable {
	float mDuration, mElapsed;
	int mIndex;
	boolean mFinished;
	IEntityModifier[] mParts;
	private boolean mStarted;
	private final IEntityModifierListener mListener;
	private final IEaseFunction mEase;
	private final float[] mValues;
	EntityModifier(float pDuration, IEntityModifierListener pListener, IEaseFunction pEase, float... pValues) {
		mDuration = pDuration;
		mListener = pListener;
		mEase = pEase;
		mValues = pValues;
	}
	public final float onUpdate(float pSecondsElapsed, IEntity pItem) {
		if (mFinished) return 0;
		if (!mStarted) {
			mStarted = true;
			if (mListener != null) mListener.onModifierStarted(this, pItem);
		}
		float used = step(pSecondsElapsed, pItem);
		if (mFinished && mListener != null) mListener.onModifierFinished(this, pItem);
		return used;
	}
	/** Advances, sets mFinished at the end, returns the seconds used. */
	float step(float pSecondsElapsed, IEntity pItem) {
		float left = mDuration - mElapsed;
		if (pSecondsElapsed >= left) {
			mElapsed = mDuration;
			mFinished = true;
			apply(pItem, 1);
			return left;
		}
		mElapsed += pSecondsElapsed;
		apply(pItem, mEase == null ? mElapsed / mDuration : mEase.getPercentage(mElapsed, mDuration));
		return pSecondsElapsed;
	}
	/** Sets the values at pPercentage (1: exactly the end values). */
	void apply(IEntity pItem, float pPercentage) {}
	float value(int pIndex, float pPercentage) { return mValues[pIndex] * (1 - pPercentage) + mValues[pIndex + 1] * pPercentage; }
	public boolean isFinished() { return mFinished; }
	public void reset() {
		mElapsed = mIndex = 0;
		mStarted = mFinished = false;
		if (mParts != null) for (IEntityModifier m : mParts) m.reset();
	}
	public IEntityModifier deepCopy() {
		try {
			EntityModifier copy = (EntityModifier) clone();
			if (mParts != null) {
				copy.mParts = mParts.clone();
				for (int i = 0; i < mParts.length; i++) copy.mParts[i] = mParts[i].deepCopy();
			}
			copy.reset();
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
	/**
	 * Ignored, since Entity here always drops a finished modifier, while AndEngine's keeps one set
	 * not to unregister.
	 */
	public void setAutoUnregisterWhenFinished(boolean pAutoUnregisterWhenFinished) {}
	public float getDuration() { return mDuration; }
}
