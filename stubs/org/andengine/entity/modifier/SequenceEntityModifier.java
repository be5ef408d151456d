// Stand-in for the engine's SequenceEntityModifier, written for this project.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public class SequenceEntityModifier extends EntityModifier {
	public SequenceEntityModifier(IEntityModifier... pModifiers) { this(null, pModifiers); }
	/**
	 * An empty list is accepted here and finishes on its first update, unlike the engine, which
	 * throws IllegalArgumentException.
	 */
	public SequenceEntityModifier(IEntityModifierListener pListener, IEntityModifier... pModifiers) {
		super(0, pListener, null);
		mParts = pModifiers;
		for (IEntityModifier m : pModifiers) mDuration += m.getDuration();
	}
	float step(float pSecondsElapsed, IEntity pItem) {
		float left = pSecondsElapsed;
		while (mIndex < mParts.length) {
			IEntityModifier m = mParts[mIndex];
			left -= m.onUpdate(left, pItem);
			if (!m.isFinished()) break;
			mIndex++;
		}
		mFinished = mIndex == mParts.length;
		return pSecondsElapsed - left;
	}
}
