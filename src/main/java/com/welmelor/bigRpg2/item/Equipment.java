/*
 * Concrete equipment whose constructor stores the item type and whose price comes from value,
 * rarity, holes and attribute points.
 */
package com.welmelor.bigRpg2.item;

import com.welmelor.bigRpg2.ids.ItemType;

public final class Equipment extends EquipableItem {

	public Equipment(int pItemType) {
		mItemType._generateCheckValue(pItemType);
	}

	@Override
	public final int getPrice() {
		// Example: armor with value 20, rarity 2, 2 holes and attributes summing to 10 costs
		// 9+40+200+50 = 299.
		int price = (mItemType._getOriginalValue() == ItemType.EQ_WEAPON ? 0
				: 9)
				+ mValue._getOriginalValue()
				* 2
				+ mRareLv._getOriginalValue()
				* mHole._getOriginalValue()
				* 50;

		for (int i = 0; i < this.mExtraAttributeMap.size(); i++) {
			price += mExtraAttributeMap.get(this.mExtraAttributeMap.keyAt(i))
					.getValueAdd() * 5;
		}

		return price;
	}

	// 裝備要顯示的圖案
	public String mDisplaySpriteName = "";
}
