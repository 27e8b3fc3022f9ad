/*
 * Wraps another item and an amount for trading, copying the item's ID and type and taking its
 * price from the wrapped item.
 */
package com.welmelor.bigRpg2.item;

import com.welmelor.bigRpg2.ids.ItemType;

public final class TradeItem extends StackableItem
{
	public BaseItem mOriginItem;	// 道具
	public int mRareLevel = 0;		// 稀有度
	
	public TradeItem(BaseItem oItem, int oAmount)
	{
		super();
		this.setItemID(oItem.getItemID());
		this.setAmount(oAmount);
		this.mOriginItem = oItem;
		this.mItemType._generateCheckValue(oItem.getType());
		
		// Items in type group 1 other than potions are cast to EquipableItem for their rarity; any
		// other item keeps 0.
		if(ItemType.isType(oItem, 1) == true)
		{
			if(oItem.getType() != ItemType.POTION)
			{
				mRareLevel = ((EquipableItem) oItem).getRareLevel();
			}
		}
	}

	@Override
	public final int getPrice()
	{
		return mOriginItem.getPrice();
	}

	@Override
	public final StackableItem getNewCopy()
	{
		return null;
	}
}
