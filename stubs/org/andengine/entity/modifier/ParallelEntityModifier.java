// Stand-in for the engine's ParallelEntityModifier, written for this project.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public class ParallelEntityModifier extends EntityModifier {
	public ParallelEntityModifier(IEntityModifier... pModifiers) { this(null, pModifiers); }
	/**
	 * An empty list is accepted here and finishes on its first update, unlike the engine, which
	 * throws IllegalArgumentException.
	 */
	public ParallelEntityModifier(IEntityModifierListener pListener, IEntityModifier... pModifiers) {
		super(0, pListener, null);
		mParts = pModifiers;
		for (IEntityModifier m : pModifiers) mDuration = Math.max(mDuration, m.getDuration());
	}
	float step(float pSecondsElapsed, IEntity pItem) {
		float used = 0;
		boolean done = true;
		for (IEntityModifier m : mParts) {
			if (!m.isFinished()) used = Math.max(used, m.onUpdate(pSecondsElapsed, pItem));
			done &= m.isFinished();
		}
		mFinished = done;
		return used;
	}
}
