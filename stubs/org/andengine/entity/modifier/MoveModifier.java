// Stand-in for the engine's MoveModifier, written for this project.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;
import org.andengine.util.modifier.ease.IEaseFunction;

public class MoveModifier extends EntityModifier {
	public MoveModifier(float pDuration, float pFromX, float pToX, float pFromY, float pToY) { this(pDuration, pFromX, pToX, pFromY, pToY, null); }
	public MoveModifier(float pDuration, float pFromX, float pToX, float pFromY, float pToY, IEaseFunction pEaseFunction) { super(pDuration, null, pEaseFunction, pFromX, pToX, pFromY, pToY); }
	void apply(IEntity pItem, float pPercentage) { pItem.setPosition(value(0, pPercentage), value(2, pPercentage)); }
}
