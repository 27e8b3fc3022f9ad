package com.welmelor.bigRpg2.item;

/**
 * Items that can be equipped and carry a rarity.
 */
public interface IEquipable {
	// true means this item is equiped
	public boolean isEquiped();
	
	// 稀有度, 非裝備道具為0
	public int getRareLevel();
}
