// Stand-in for the engine's ScaleModifier, written for this project.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;
import org.andengine.util.modifier.ease.IEaseFunction;

public class ScaleModifier extends EntityModifier {
	public ScaleModifier(float pDuration, float pFromScale, float pToScale) { this(pDuration, pFromScale, pToScale, null); }
	public ScaleModifier(float pDuration, float pFromScale, float pToScale, IEaseFunction pEaseFunction) {
		super(pDuration, null, pEaseFunction, pFromScale, pToScale, pFromScale, pToScale);
	}
	public ScaleModifier(float pDuration, float pFromScaleX, float pToScaleX, float pFromScaleY, float pToScaleY) {
		this(pDuration, pFromScaleX, pToScaleX, pFromScaleY, pToScaleY, null);
	}
	public ScaleModifier(float pDuration, float pFromScaleX, float pToScaleX, float pFromScaleY, float pToScaleY, IEntityModifierListener pListener) {
		super(pDuration, pListener, null, pFromScaleX, pToScaleX, pFromScaleY, pToScaleY);
	}
	void apply(IEntity pItem, float pPercentage) { pItem.setScale(value(0, pPercentage), value(2, pPercentage)); }
}
