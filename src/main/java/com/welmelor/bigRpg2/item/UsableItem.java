/*
 * A stackable item tagged USABLE_ITEM; each concrete subclass defines what use() does.
 */
package com.welmelor.bigRpg2.item;

import com.welmelor.bigRpg2.ids.ItemType;

public abstract class UsableItem extends StackableItem
{
	public UsableItem(int oItemId)
	{
		mItemID._generateCheckValue(oItemId);
		mItemType._generateCheckValue(ItemType.USABLE_ITEM);
	}
	
	public abstract void use();
}
