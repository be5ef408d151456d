// Stand-in for the ad SDK's ad request, written for this project: an empty request, as no ad network is reachable.
package com.google.android.gms.ads;

public final class AdRequest {
	private AdRequest() {
	}

	/**
	 * Unlike the SDK's builder, this one has no setters for keywords or other targeting.
	 */
	public static final class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
