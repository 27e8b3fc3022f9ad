/*
 * A stackable item tagged UNUSABLE_ITEM, whose group name is its numeric ID.
 */
package com.welmelor.bigRpg2.item;

import com.welmelor.bigRpg2.ids.ItemType;

public class UnusableItem extends StackableItem
{
	public UnusableItem(int oItemId)
	{
		mItemType._generateCheckValue(ItemType.UNUSABLE_ITEM);
		mItemID._generateCheckValue(oItemId);
	}

	@Override
	public StackableItem getNewCopy()
	{
		// The copy gets the same ID and max stack; no amount is set here.
		UnusableItem result = new UnusableItem(mItemID._getOriginalValue());
		result.setMaxStack(mMaxStack._getOriginalValue());
		return result;
	}

	@Override
	public final String getGroupItemName()
	{
		return new StringBuilder(String.valueOf(getItemID())).toString();
	}

}
