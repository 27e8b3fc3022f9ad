/*
 * Builds Equipment objects from numeric item IDs, where each block of a thousand IDs stands for an
 * equipment kind. createGachaItem picks a random kind and ID, calls createRandomEquipment, which
 * calls createEquipment with a default EquipParam, then sets value, rarity, holes and enhancement
 * by the gacha level. createEquipment maps the ID range to an ItemType and a sprite name, then
 * applies the EquipParam value, hole count, rarity and attributes. All creation methods are
 * static, so the singleton instance is not needed to use them.
 */
package com.welmelor.bigRpg2.item;

import com.welmelor.bigRpg2.attribute.Attribute;
import com.welmelor.bigRpg2.ids.ItemType;
import com.welmelor.bigRpg2.system.Values;
import com.welmelor.lib.util.YoInt;
import com.welmelor.lib.util.YoPercentBlock;

import org.anddev.andengine.util.MathUtils;

public final class ItemCreator {
	/**
	 * Created lazily by getInstance; the constructor is package-visible.
	 */
	static ItemCreator instance;

	public static ItemCreator getInstance() {
		if (instance == null) {
			instance = new ItemCreator();
		}
		return instance;
	}

	ItemCreator() {
	}

	public static BaseItem createGachaItem(int level) {
		YoInt weaponType = new YoInt(-1);

		// Nine equal weights, so each of the nine category cases is chosen with the same weight;
		// the case number adds a random offset to that kind's base ID.
		switch (YoPercentBlock.getPercentBlock(1, 1, 1, 1, 1, 1, 1, 1, 1)) {
		case 0:
			weaponType._generateCheckValue(0 + MathUtils.random(0, 6));
			break;
		case 1:
			weaponType._generateCheckValue(1000 + MathUtils.random(0, 6));
			break;
		case 2:
			weaponType._generateCheckValue(2000 + MathUtils.random(0, 6));
			break;
		case 3:
			weaponType._generateCheckValue(3000 + MathUtils.random(0, 10));
			break;
		case 4:
			weaponType._generateCheckValue(4000 + MathUtils.random(0, 10));
			break;
		case 5:
			weaponType._generateCheckValue(8000 + MathUtils.random(0, 5));
			break;
		case 6:
			weaponType._generateCheckValue(5000 + MathUtils.random(0, 5));
			break;
		case 7:
			// Necklace and ring ID ranges are sized by counts read from Values, not by fixed
			// numbers.
			weaponType._generateCheckValue(6000 + MathUtils.random(0, Values.NecklaceAmount._getOriginalValue() - 1));
			break;
		case 8:
			weaponType._generateCheckValue(7000 + MathUtils.random(0, Values.RingAmount._getOriginalValue() - 1));
			break;
		}

		Equipment equipment = ItemCreator.createRandomEquipment(weaponType._getOriginalValue());
		// Gacha items replace the random value from createRandomEquipment with the maximum base
		// value.
		equipment.setValue(equipment.getMaxBaseValueByLv());

		// The block index plus an offset sets the rarity: level 0 gives 4 to 8, level 1 gives 5 to
		// 8 and level 2 gives 6 to 8, with lower rarities weighted more heavily; any other level
		// keeps the rarity from randomizeRareLv.
		switch (level) {
		case 0:
			equipment.setRareLevel(YoPercentBlock.getPercentBlock(1000, 60, 30, 10, 1) + 4);
			break;
		case 1:
			equipment.setRareLevel(YoPercentBlock.getPercentBlock(500, 30, 10, 1) + 5);
			break;
		case 2:
			equipment.setRareLevel(YoPercentBlock.getPercentBlock(20, 5, 1) + 6);
			break;
		}

		// Higher rarity raises the hole range, for example rarity 7 draws 5 to 7 holes; rarities
		// outside 4 to 8 use the equipment's own random hole count.
		switch (equipment.getRareLevel()) {
		case 4:
			equipment.setHole(4);
			break;
		case 5:
			equipment.setHole(MathUtils.random(4, 5));
			break;
		case 6:
			equipment.setHole(MathUtils.random(4, 6));
			break;
		case 7:
			equipment.setHole(MathUtils.random(5, 7));
			break;
		case 8:
			equipment.setHole(MathUtils.random(6, 8));
			break;
		default:
			equipment.randomizeHole();
			break;
		}

		equipment.randomizeEnhanceAttributeType();
		equipment.randomizeEnhanceAttributeValuebyLv();
		return equipment;
	}

	public static Equipment createRandomEquipment(int itemID) {
		Equipment equipment = createEquipment(itemID);
		int maxVal = equipment.getMaxBaseValueByLv();

		// Value lies in the top 30 percent of the level maximum: with maxVal 100 the lower bound
		// is 71 and the upper is 100.
		int val = MathUtils.random((int) (maxVal * 0.7f) + 1, maxVal);
		equipment.setValue(val);

		equipment.randomizeRareLv();

		return equipment;
	}

	public static Equipment createEquipment(int itemID) {
		return createEquipment(new EquipParam(itemID));
	}

	public static Equipment createEquipment(EquipParam param) {
		if (EquipmentCreator.instance == null) {
			EquipmentCreator.instance = new EquipmentCreator();
		}
		EquipmentCreator crt = EquipmentCreator.instance;

		int itemID = param.mItemID._getOriginalValue();
		int val = param.mValue._getOriginalValue();

		Equipment e = null;
		String isn = "";

		// Thresholds are checked from the highest down, so each thousand-block maps to one kind;
		// IDs 0 to 2999 are all EQ_WEAPON and only the sprite name tells sword, bow and staff
		// apart.
		if (itemID >= 8000) {
			e = new Equipment(ItemType.EQ_GLOVE);
			isn = "Glove" + (itemID - 8000);

		} else if (itemID >= 7000) {
			e = new Equipment(ItemType.EQ_RING);
			isn = "Ring" + (itemID - 7000);

		} else if (itemID >= 6000) {

			e = new Equipment(ItemType.EQ_NECKLACE);
			isn = "NecklaceIcon" + (itemID - 6000);

		} else if (itemID >= 5000) {
			e = new Equipment(ItemType.EQ_BELT);
			isn = "BeltIcon" + (itemID - 5000);

		} else if (itemID >= 4000) {
			e = new Equipment(ItemType.EQ_ARMOR);
			isn = "Armor" + (itemID - 4000);

		} else if (itemID >= 3000) {
			e = new Equipment(ItemType.EQ_HELMET);
			isn = "Helmet" + (itemID - 3000);

		} else if (itemID >= 2000) {
			e = new Equipment(ItemType.EQ_WEAPON);
			isn = "Staff" + (itemID - 2000);

		} else if (itemID >= 1000) {
			e = new Equipment(ItemType.EQ_WEAPON);
			isn = "Bow" + (itemID - 1000);

		} else if (itemID >= 0) {
			e = new Equipment(ItemType.EQ_WEAPON);
			isn = "Sword" + (itemID + 0);

		}
		e.mDisplaySpriteName = isn;

		if (e != null) {
			e.setItemID(itemID);
			e.setValue(val);
		}

		// A hole count of -1, the EquipParam default, keeps the hole count the Equipment already
		// has.
		if (param.mHole._getOriginalValue() >= 0)
			e.setHole(param.mHole._getOriginalValue());
		e.setRareLevel(param.mRareLv._getOriginalValue());

		// assign attributes
		if (param.mAttributes != null) {
			for (int i = 0; i < param.mAttributes.length; i++) {
				// Attributes are added only while hasFreeHole is true and are keyed by type, so a
				// later attribute of the same type replaces the earlier one.
				if (param.mAttributes[i] != null && e.hasFreeHole()) {
					e.mExtraAttributeMap.put(param.mAttributes[i].getType(), param.mAttributes[i]);
				}
			}
		}
		return e;
	}

	public final static class EquipParam {
		/**
		 * Defaults used by createEquipment: rarity 0, value 1 and hole -1 for no change.
		 */
		public YoInt mItemID = new YoInt(0);
		public YoInt mRareLv = new YoInt(0);
		public YoInt mValue = new YoInt(1);
		public YoInt mHole = new YoInt(-1);
		Attribute[] mAttributes;

		public EquipParam(int itemID) {
			mItemID._generateCheckValue(itemID);
			mAttributes = null;
		}

		/**
		 * When no attributes are passed, varargs gives an empty array, so the attribute loop does
		 * nothing.
		 */
		public EquipParam(int itemID, int value, Attribute... attrs) {
			mItemID._generateCheckValue(itemID);
			mValue._generateCheckValue(value);
			mAttributes = attrs;
		}
	}

}
