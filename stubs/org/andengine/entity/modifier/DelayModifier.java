// Stand-in for the engine's DelayModifier, written for this project.
package org.andengine.entity.modifier;

public class DelayModifier extends EntityModifier {
	public DelayModifier(float pDuration) { super(pDuration, null, null); }
}
