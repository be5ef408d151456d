// Stand-in for the engine's Entity, written for this project: draws nothing.
package org.andengine.entity;

import java.util.ArrayList;
import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.modifier.IEntityModifier;

public class Entity implements IEntity {
	private Entity mParent;
	private final ArrayList<IEntity> mChildren = new ArrayList<>();
	private final ArrayList<IEntityModifier> mModifiers = new ArrayList<>();
	private final ArrayList<IUpdateHandler> mHandlers = new ArrayList<>();
	private float mX, mY, mScaleX = 1, mScaleY = 1, mScaleCenterX, mScaleCenterY, mAlpha = 1;
	private boolean mVisible = true, mIgnoreUpdate;
	/**
	 * Sets the parent without taking the child off an old parent's list, while AndEngine's throws
	 * if the entity already has a parent.
	 */
	public void attachChild(IEntity pEntity) { ((Entity) pEntity).mParent = this; mChildren.add(pEntity); }
	public boolean detachSelf() {
		if (mParent == null) return false;
		mParent.mChildren.remove(this);
		mParent = null;
		return true;
	}
	public IEntity getChildByIndex(int pIndex) { return mChildren.get(pIndex); }
	public int getChildCount() { return mChildren.size(); }
	public IEntity getParent() { return mParent; }
	public void setPosition(float pX, float pY) { mX = pX; mY = pY; }
	public float getX() { return mX; }
	public float getY() { return mY; }
	public void setScale(float pScale) { setScale(pScale, pScale); }
	public void setScale(float pScaleX, float pScaleY) { mScaleX = pScaleX; mScaleY = pScaleY; }
	public float getScaleX() { return mScaleX; }
	public float getScaleY() { return mScaleY; }
	public void setScaleCenter(float pScaleCenterX, float pScaleCenterY) {
		mScaleCenterX = pScaleCenterX;
		mScaleCenterY = pScaleCenterY;
	}
	public void setScaleCenterX(float pScaleCenterX) { mScaleCenterX = pScaleCenterX; }
	public void setScaleCenterY(float pScaleCenterY) { mScaleCenterY = pScaleCenterY; }
	public void setAlpha(float pAlpha) { mAlpha = pAlpha; }
	public float getAlpha() { return mAlpha; }
	/**
	 * Does nothing, while AndEngine's stores the colour for drawing.
	 */
	public void setColor(float pRed, float pGreen, float pBlue) {}
	public void setVisible(boolean pVisible) { mVisible = pVisible; }
	public boolean isVisible() { return mVisible; }
	public void setIgnoreUpdate(boolean pIgnoreUpdate) { mIgnoreUpdate = pIgnoreUpdate; }
	public void registerEntityModifier(IEntityModifier pModifier) { mModifiers.add(pModifier); }
	public boolean unregisterEntityModifier(IEntityModifier pModifier) { return mModifiers.remove(pModifier); }
	public void clearEntityModifiers() { mModifiers.clear(); }
	public void registerUpdateHandler(IUpdateHandler pHandler) { mHandlers.add(pHandler); }
	public boolean unregisterUpdateHandler(IUpdateHandler pHandler) { return mHandlers.remove(pHandler); }
	/** Scale about the scale centre, then move by the position, through every parent. */
	public float[] convertLocalToSceneCoordinates(float pX, float pY) {
		float x = mX + mScaleCenterX + (pX - mScaleCenterX) * mScaleX;
		float y = mY + mScaleCenterY + (pY - mScaleCenterY) * mScaleY;
		return mParent == null ? new float[] { x, y } : mParent.convertLocalToSceneCoordinates(x, y);
	}
	public float[] convertSceneToLocalCoordinates(float pX, float pY) {
		float[] p = mParent == null ? new float[] { pX, pY } : mParent.convertSceneToLocalCoordinates(pX, pY);
		p[0] = (p[0] - mX - mScaleCenterX) / mScaleX + mScaleCenterX;
		p[1] = (p[1] - mY - mScaleCenterY) / mScaleY + mScaleCenterY;
		return p;
	}
	/** Handlers, then modifiers (a finished one leaves), then children; each over a snapshot. */
	public void onUpdate(float pSecondsElapsed) {
		if (mIgnoreUpdate) return;
		for (IUpdateHandler h : mHandlers.toArray(new IUpdateHandler[0])) {
			if (mHandlers.contains(h)) h.onUpdate(pSecondsElapsed);
		}
		for (IEntityModifier m : mModifiers.toArray(new IEntityModifier[0])) {
			if (mModifiers.contains(m)) {
				m.onUpdate(pSecondsElapsed, this);
				if (m.isFinished()) mModifiers.remove(m);
			}
		}
		for (IEntity c : mChildren.toArray(new IEntity[0])) {
			if (c.getParent() == this) c.onUpdate(pSecondsElapsed);
		}
	}
}
