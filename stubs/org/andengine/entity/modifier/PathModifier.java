// Stand-in for the engine's PathModifier, written for this project.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public class PathModifier extends EntityModifier {
	private final Path mPath;
	private final float[] mLengths;
	public PathModifier(float pDuration, Path pPath) { this(pDuration, pPath, null); }
	/**
	 * Takes any path, while AndEngine's throws here when it has fewer than two points.
	 */
	public PathModifier(float pDuration, Path pPath, IEntityModifierListener pListener) {
		super(pDuration, pListener, null);
		mPath = pPath;
		mLengths = new float[pPath.mCount];
		for (int i = 1; i < pPath.mCount; i++) {
			mLengths[i] = mLengths[i - 1] + (float) Math.hypot(pPath.mX[i] - pPath.mX[i - 1], pPath.mY[i] - pPath.mY[i - 1]);
		}
	}
	void apply(IEntity pItem, float pPercentage) {
		float[] x = mPath.mX, y = mPath.mY, l = mLengths;
		float at = pPercentage * l[l.length - 1];
		int i = 0;
		while (i < l.length - 2 && at > l[i + 1]) { i++; }
		float f = l[i + 1] == l[i] ? 0 : (at - l[i]) / (l[i + 1] - l[i]);
		pItem.setPosition(x[i] * (1 - f) + x[i + 1] * f, y[i] * (1 - f) + y[i + 1] * f);
	}
	public static class Path {
		private final float[] mX, mY;
		private int mCount;
		public Path(int pCapacity) { mX = new float[pCapacity]; mY = new float[pCapacity]; }
		public Path to(float pX, float pY) { mX[mCount] = pX; mY[mCount++] = pY; return this; }
	}
}
