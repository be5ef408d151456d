// Stand-in for the engine's Scene, written for this project.
package org.andengine.entity.scene;

import android.view.MotionEvent;
import java.util.ArrayList;
import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.input.touch.TouchEvent;

public class Scene extends Entity {
	private final ArrayList<ITouchArea> mTouchAreas = new ArrayList<>();
	private IOnSceneTouchListener mListener;
	private Scene mChildScene;
	private boolean mBackgroundEnabled = true, mBindOnDown;
	/**
	 * One binding for all touches, while AndEngine's Scene keeps one per pointer ID.
	 */
	private ITouchArea mBound;
	public void setBackgroundEnabled(boolean pEnabled) { mBackgroundEnabled = pEnabled; }
	public void registerTouchArea(ITouchArea pTouchArea) { mTouchAreas.add(pTouchArea); }
	public void setOnSceneTouchListener(IOnSceneTouchListener pListener) { mListener = pListener; }
	public void setTouchAreaBindingOnActionDownEnabled(boolean pEnabled) { mBindOnDown = pEnabled; }
	public void setChildScene(Scene pChildScene) { mChildScene = pChildScene; }
	public Scene getChildScene() { return mChildScene; }
	public boolean hasChildScene() { return mChildScene != null; }
	public void clearChildScene() { mChildScene = null; }
	public void onUpdate(float pSecondsElapsed) {
		super.onUpdate(pSecondsElapsed);
		if (mChildScene != null) mChildScene.onUpdate(pSecondsElapsed);
	}
	/** Child scene, then the bound area or the touched ones (last registered first), then the listener. */
	public boolean onSceneTouchEvent(TouchEvent pEvent) {
		if (mChildScene != null && mChildScene.onSceneTouchEvent(pEvent)) return true;
		int action = pEvent.getAction();
		float x = pEvent.getX(), y = pEvent.getY();
		if (action == MotionEvent.ACTION_DOWN) mBound = null;
		ITouchArea bound = mBound;
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) mBound = null;
		if (bound != null) {
			if (touch(bound, pEvent)) return true;
		} else {
			for (int i = mTouchAreas.size() - 1; i >= 0; i--) {
				ITouchArea area = mTouchAreas.get(i);
				if (visible(area) && area.contains(x, y) && touch(area, pEvent)) {
					if (mBindOnDown && action == MotionEvent.ACTION_DOWN) mBound = area;
					return true;
				}
			}
		}
		return mListener != null && mListener.onSceneTouchEvent(this, pEvent);
	}
	private static boolean visible(IEntity pEntity) {
		for (IEntity e = pEntity; e != null; e = e.getParent()) {
			if (!e.isVisible()) return false;
		}
		return true;
	}
	private static boolean touch(ITouchArea pArea, TouchEvent pEvent) {
		float[] local = pArea.convertSceneToLocalCoordinates(pEvent.getX(), pEvent.getY());
		return pArea.onAreaTouched(pEvent, local[0], local[1]);
	}
}
