// Stand-in for the engine's IEntity, written for this project.
package org.andengine.entity;

import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.modifier.IEntityModifier;

public interface IEntity {
	void attachChild(IEntity pEntity);
	boolean detachSelf();
	IEntity getChildByIndex(int pIndex);
	int getChildCount();
	IEntity getParent();
	void setPosition(float pX, float pY);
	float getX();
	float getY();
	void setScale(float pScale);
	void setScale(float pScaleX, float pScaleY);
	float getScaleX();
	float getScaleY();
	void setScaleCenter(float pScaleCenterX, float pScaleCenterY);
	void setScaleCenterX(float pScaleCenterX);
	void setScaleCenterY(float pScaleCenterY);
	void setAlpha(float pAlpha);
	float getAlpha();
	void setColor(float pRed, float pGreen, float pBlue);
	void setVisible(boolean pVisible);
	boolean isVisible();
	void setIgnoreUpdate(boolean pIgnoreUpdate);
	void registerEntityModifier(IEntityModifier pModifier);
	boolean unregisterEntityModifier(IEntityModifier pModifier);
	void clearEntityModifiers();
	void registerUpdateHandler(IUpdateHandler pHandler);
	boolean unregisterUpdateHandler(IUpdateHandler pHandler);
	float[] convertLocalToSceneCoordinates(float pX, float pY);
	float[] convertSceneToLocalCoordinates(float pX, float pY);
	void onUpdate(float pSecondsElapsed);
}
