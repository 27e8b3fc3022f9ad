/*
 * Defines a stackable stone identified by item ID. Its copies keep the same ID and maximum stack
 * size but start with an amount of 1.
 */
package com.welmelor.bigRpg2.item;

import com.welmelor.bigRpg2.ids.ItemType;

public final class Stone extends StackableItem{

	public Stone(int itemID, int amount) {
		mItemType._generateCheckValue(ItemType.STONE);
		mItemID._generateCheckValue(itemID);
		
		mAmount._generateCheckValue(amount);		
	}

	@Override
	public final StackableItem getNewCopy() {
		StackableItem dp = new Stone(mItemID._getOriginalValue(), 1);
		dp.setMaxStack(mMaxStack._getOriginalValue());
		
		return dp;
	}
	
	public final String getGroupItemName(){
		return getItemID() + "";
	}
}
