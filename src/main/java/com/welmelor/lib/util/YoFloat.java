/*
 * Holds one mutable float: _getOriginalValue returns it boxed as a Float, and _generateCheckValue
 * overwrites it.
 */
package com.welmelor.lib.util;

/**
 * The float version of YoInt.
 */
public final class YoFloat {
	private float mValue;

	public YoFloat() {
		this(0);
	}

	public YoFloat(final float pValue) {
		mValue = pValue;
	}

	public Float _getOriginalValue() {
		return mValue;
	}

	public void _generateCheckValue(final float pValue) {
		mValue = pValue;
	}

	@Override
	public String toString() {
		return Float.toString(mValue);
	}
}
