// Stand-in for the ad SDK's ad size, written for this project: holds the size it is given.
package com.google.android.gms.ads;

public final class AdSize {
	public static final AdSize BANNER = new AdSize(320, 50);
	/**
	 * Neither size can be read back: there is no getWidth or getHeight, unlike the SDK's AdSize.
	 */
	private final int mWidth;
	private final int mHeight;

	public AdSize(int pWidth, int pHeight) {
		this.mWidth = pWidth;
		this.mHeight = pHeight;
	}
}
