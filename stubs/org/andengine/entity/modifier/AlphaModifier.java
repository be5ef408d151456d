// Stand-in for the engine's AlphaModifier, written for this project.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public class AlphaModifier extends EntityModifier {
	public AlphaModifier(float pDuration, float pFromAlpha, float pToAlpha) { super(pDuration, null, null, pFromAlpha, pToAlpha); }
	void apply(IEntity pItem, float pPercentage) { pItem.setAlpha(value(0, pPercentage)); }
}
