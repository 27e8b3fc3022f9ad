package com.welmelor.lib.util;

/**
 * An int that the game keeps in its own holder; every read and write goes through it.
 */
public final class YoInt {
	private int mValue;

	public YoInt() {
		this(0);
	}

	public YoInt(final int pValue) {
		mValue = pValue;
	}

	/**
	 * Copies the other holder's value; later changes to either do not reach the other.
	 */
	public YoInt(final YoInt pOther) {
		this(pOther.mValue);
	}

	public Integer _getOriginalValue() {
		return mValue;
	}

	public void _generateCheckValue(final int pValue) {
		mValue = pValue;
	}

	/**
	 * Plain int addition: past Integer.MAX_VALUE it wraps to negative.
	 */
	public void add(final int pDelta) {
		mValue += pDelta;
	}

	public void set(final YoInt pOther) {
		mValue = pOther.mValue;
	}

	/**
	 * Surrounding blanks are trimmed; other non-decimal text throws NumberFormatException, and
	 * null throws NullPointerException.
	 */
	public void set(final String pDecimal) {
		mValue = Integer.parseInt(pDecimal.trim());
	}

	@Override
	public String toString() {
		return Integer.toString(mValue);
	}
}
