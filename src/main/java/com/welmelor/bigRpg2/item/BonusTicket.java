/*
 * Non-tradable, unusable stack item with a max stack of 10. A copy keeps the ID, the amount and
 * the current max stack.
 */
package com.welmelor.bigRpg2.item;

public final class BonusTicket extends UnusableItem {
	public BonusTicket(int id, int amount){
		super(id);
		mAmount._generateCheckValue(amount);
		mMaxStack._generateCheckValue(10);
		mIsTradable = false;
	}
	@Override
	public StackableItem getNewCopy() {
		BonusTicket item = new BonusTicket(mItemID._getOriginalValue(),mAmount._getOriginalValue());
		item.setMaxStack(mMaxStack._getOriginalValue());
		return item;
	}
}
