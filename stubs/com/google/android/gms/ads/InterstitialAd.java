// Stand-in for the ad SDK's full-screen ad, written for this project: no ad network is reachable, so no ad ever loads.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
	private String mAdUnitId;

	public InterstitialAd(Context pContext) {
	}

	public void setAdUnitId(String pAdUnitId) {
		this.mAdUnitId = pAdUnitId;
	}

	public void loadAd(AdRequest pAdRequest) {
	}

	/**
	 * Always false here; the SDK's returns true once an ad has loaded.
	 */
	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}
}
