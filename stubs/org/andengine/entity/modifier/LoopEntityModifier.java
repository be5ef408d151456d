// Stand-in for the engine's LoopEntityModifier, written for this project.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public class LoopEntityModifier extends EntityModifier {
	private final int mLoopCount;
	public LoopEntityModifier(IEntityModifier pModifier) { this(pModifier, -1); }
	public LoopEntityModifier(IEntityModifier pModifier, int pLoopCount) {
		super(pLoopCount < 0 ? -1 : pModifier.getDuration() * pLoopCount, null, null);
		mParts = new IEntityModifier[] { pModifier };
		mLoopCount = pLoopCount;
	}
	float step(float pSecondsElapsed, IEntity pItem) {
		IEntityModifier m = mParts[0];
		float left = pSecondsElapsed, used;
		do {
			used = m.onUpdate(left, pItem);
			left -= used;
			if (!m.isFinished()) break;
			if (++mIndex == mLoopCount) { mFinished = true; break; }
			m.reset();
		} while (left > 0 && used > 0);
		return pSecondsElapsed - left;
	}
}
