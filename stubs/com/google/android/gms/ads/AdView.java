// Stand-in for the ad SDK's banner view, written for this project: no ad network is reachable, so it shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
	private String mAdUnitId;
	private AdSize mAdSize;
	private AdRequest mAdRequest;
	private boolean mPaused;
	private boolean mDestroyed;

	public AdView(Context pContext) {
		super(pContext);
	}

	public void setAdUnitId(String pAdUnitId) {
		this.mAdUnitId = pAdUnitId;
	}

	public void setAdSize(AdSize pAdSize) {
		this.mAdSize = pAdSize;
	}

	public void loadAd(AdRequest pAdRequest) {
		this.mAdRequest = pAdRequest;
	}

	public void pause() {
		this.mPaused = true;
	}

	public void resume() {
		this.mPaused = false;
	}

	/**
	 * isPaused and isDestroyed exist only in this stub; the SDK's AdView has neither.
	 */
	public boolean isPaused() {
		return this.mPaused;
	}

	public void destroy() {
		this.mDestroyed = true;
	}

	public boolean isDestroyed() {
		return this.mDestroyed;
	}
}
