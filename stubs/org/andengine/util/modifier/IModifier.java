// Stand-in for the engine's IModifier, written for this project.
package org.andengine.util.modifier;

public interface IModifier<T> {
	/** Returns the seconds used. */
	float onUpdate(float pSecondsElapsed, T pItem);
	boolean isFinished();
	void reset();
	IModifier<T> deepCopy();
	void setAutoUnregisterWhenFinished(boolean pAutoUnregisterWhenFinished);
	float getDuration();
	interface IModifierListener<T> {
		void onModifierStarted(IModifier<T> pModifier, T pItem);
		void onModifierFinished(IModifier<T> pModifier, T pItem);
	}
}
