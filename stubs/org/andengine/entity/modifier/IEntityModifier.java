// Stand-in for the engine's IEntityModifier, written for this project.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;
import org.andengine.util.modifier.IModifier;

public interface IEntityModifier extends IModifier<IEntity> {
	IEntityModifier deepCopy();
	interface IEntityModifierListener extends IModifier.IModifierListener<IEntity> {}
}
