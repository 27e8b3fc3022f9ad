package com.welmelor.lib.util;

public final class YoSpeedCalculator {
	/**
	 * The seconds it takes to cover the distance at the speed (pixels per second), scaled by the
	 * factor; 0 for no distance.
	 */
	public static float getTime(final float pSpeed, final float pFactor, final float pDistance) {
		// A speed of 0 gives Infinity, or NaN if the distance is also 0. Speed 200, factor 1,
		// distance 400 gives 2 seconds.
		return pDistance * pFactor / pSpeed;
	}
}
