/*
 * Mutable pair of public float coordinates; the no-argument constructor leaves both at 0.
 */
package com.welmelor.lib.util;

public final class YoVector2 {
	public float x;
	public float y;

	public YoVector2() {
	}

	public YoVector2(final float pX, final float pY) {
		x = pX;
		y = pY;
	}
}
