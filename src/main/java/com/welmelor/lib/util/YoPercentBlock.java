package com.welmelor.lib.util;

import org.anddev.andengine.util.MathUtils;

public final class YoPercentBlock {
	/**
	 * Picks index i with the chance weights[i] / (sum of the weights).
	 */
	public static int getPercentBlock(final int... pWeights) {
		int sum = 0;
		for (final int weight : pWeights) {
			sum += weight;
		}
		// The roll lies between 1 and the sum, both included. Weights 1 and 3 give a sum of 4: a
		// roll of 1 returns 0, and rolls 2 to 4 return 1.
		int roll = MathUtils.random(1, sum);
		for (int i = 0; i < pWeights.length; ++i) {
			roll -= pWeights[i];
			if (roll <= 0) {
				return i;
			}
		}
		// Reached only if the roll never drops to 0 or below.
		return pWeights.length - 1;
	}
}
