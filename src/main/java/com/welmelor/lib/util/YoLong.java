package com.welmelor.lib.util;

/**
 * The long version of YoInt.
 */
public final class YoLong {
	/**
	 * Fixed at construction and only ever printed.
	 */
	private final long mValue;

	public YoLong(final long pValue) {
		mValue = pValue;
	}

	@Override
	public String toString() {
		return Long.toString(mValue);
	}
}
