/*
 * Holds integer item type codes and bitmask tests over them. A value matches a type when it holds
 * every bit of that type, so one code can match several types.
 */
package com.welmelor.bigRpg2.ids;

import com.welmelor.bigRpg2.item.BaseItem;

public final class ItemType {
	public final static int POTION = 0x0B;
	public final static int CRAFTING = 0x10;
	public final static int STONE = 0x1A;
	
	public final static int USABLE_ITEM = 0x26;
	public final static int UNUSABLE_ITEM = 0x2A;
	
	public final static int EQ_WEAPON = 0x41;
	public final static int EQ_HELMET = 0x49;
	public final static int EQ_ARMOR = 0x51;
	public final static int EQ_BELT = 0x59;
	public final static int EQ_NECKLACE = 0x61;
	public final static int EQ_RING = 0x69;
	public final static int EQ_GLOVE = 0x71;
	public final static int EQ_POTION1 = 0x78;
	public final static int EQ_POTION2 = 0x80;
	
	/**
	 * Null items never match. Otherwise the stored type is masked, e.g. 0x0B & 0x02 is 0x02, so a
	 * POTION value passes a test for 2.
	 */
	public final static boolean isType(BaseItem item,int type){
		return (item!=null&&(item.mItemType._getOriginalValue() & type)==type);
	}
	public final static boolean isType(int value,int type){
		return (value & type)==type;
	}
	
}
