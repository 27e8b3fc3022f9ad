/*
 * Single-stack, non-tradable usable item; using it only removes one from the bag, and getNewCopy
 * returns a fresh box.
 */
package com.welmelor.bigRpg2.item;

public final class GiftBox extends UsableItem {

	public GiftBox() {
		super(60003);

		mAmount._generateCheckValue(1);
		mMaxStack._generateCheckValue(1);
		mIsTradable = false;
	}

	@Override
	public final void use() {
		Bag.getInstance().reduceItem(this, 1);
	}

	@Override
	public final StackableItem getNewCopy() {
		return new GiftBox();
	}

}
