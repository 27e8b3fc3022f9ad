/*
 * Single-use reward item. Using it removes one from the bag, rolls a potion, stone or equipment
 * item, adds that item to CharScene and reports it in an OkWindow. Equipment goes through
 * ItemCreator and then through the EquipableItem random steps in a set order.
 */
package com.welmelor.bigRpg2.item;

import com.welmelor.bigRpg2.hud.OkWindow;
import com.welmelor.bigRpg2.scene.CharScene;
import com.welmelor.bigRpg2.system.Values;
import com.welmelor.lib.util.YoInt;
import com.welmelor.lib.util.YoPercentBlock;

import org.anddev.andengine.util.MathUtils;

public final class Gacha extends UsableItem {

	public Gacha() {
		// Holds exactly one and cannot stack or be traded.
		super(60004);

		mAmount._generateCheckValue(1);
		mMaxStack._generateCheckValue(1);
		mIsTradable = false;
	}

	@Override
	public final void use() {
		// One is removed from the bag before the reward is rolled.
		Bag.getInstance().reduceItem(this, 1);

		ItemCreator.getInstance();

		// Index 0 has weight 0, so the result is normally 1 to 10, and the guard below still
		// forces at least 1. Only stones use this amount.
		int tAmount = YoPercentBlock.getPercentBlock(0, 10, 9, 8, 7, 6, 5, 4,
				3, 2, 1);
		if (tAmount <= 0) {
			tAmount = 1;
		}

		// Potions and equipment each have weight 6 against 1 for stones, so each comes up 6/13 of
		// the time.
		int tItemType = YoPercentBlock.getPercentBlock(6, 1, 6);
		BaseItem tItem = null;

		switch (tItemType) {
		// 藥水
		case 0:
			// Potions use their own count of 1 to 10 and pick one of two ID ranges at even odds.
			int tPotionAmount = MathUtils.random(1, 10);
			if (MathUtils.random(0, 1) == 0) {
				tItem = new Potion(20000
						+ MathUtils.random(0, 7), tPotionAmount);
			} else {
				tItem = new Potion(20010
						+ MathUtils.random(0, 7), tPotionAmount);
			}
			break;
		case 1:
			// The three stone pools are weighted 6:2:2, and within the last two the offsets
			// weighted 1 come up rarely.
			switch (YoPercentBlock.getPercentBlock(6, 2, 2)) {
			case 0:
				tItem = new Stone(40100
						+ MathUtils.random(0,
								Values.StoneAmount._getOriginalValue() - 1),
						tAmount);
				break;
			case 1:
				tItem = new Stone(40000
						+ YoPercentBlock.getPercentBlock(100, 100, 100, 100,
								1), tAmount);
				break;
			case 2:
				tItem = new Stone(40010
						+ YoPercentBlock.getPercentBlock(100, 100, 100, 100, 1,
								100, 1), tAmount);
				break;
			}
			break;
		case 2:
			// 裝備
			YoInt tEquipType = new YoInt(-1);
			// Nine categories with equal weight, each a base number plus a random offset.
			switch (YoPercentBlock.getPercentBlock(1, 1, 1, 1, 1, 1, 1, 1, 1)) {
			case 0:
				tEquipType._generateCheckValue(0
						+ MathUtils.random(0, 6));
				break;
			case 1:
				tEquipType._generateCheckValue(1000
						+ MathUtils.random(0, 6));
				break;
			case 2:
				tEquipType._generateCheckValue(2000
						+ MathUtils.random(0, 6));
				break;
			case 3:
				tEquipType._generateCheckValue(3000
						+ MathUtils.random(0, 10));
				break;
			case 4:
				tEquipType._generateCheckValue(4000
						+ MathUtils.random(0, 10));
				break;

			case 5:
				tEquipType._generateCheckValue(8000
						+ MathUtils.random(0, 5));
				break;
			case 6:
				tEquipType._generateCheckValue(5000
						+ MathUtils.random(0, 5));
				break;
			case 7:
				// 項鍊
				tEquipType._generateCheckValue(6000
						+ MathUtils.random(0,
								Values.NecklaceAmount._getOriginalValue() - 1));
				break;
			case 8:
				// 戒指
				tEquipType._generateCheckValue(7000
						+ MathUtils.random(0,
								Values.RingAmount._getOriginalValue() - 1));
				break;
			}

			Equipment equipment = ItemCreator
					.createRandomEquipment(tEquipType._getOriginalValue());

			tItem = equipment;

			// 攻防力
			if (equipment.mValue._getOriginalValue() > equipment
					.getMaxBaseValueByLv()) {
				equipment.setValue(equipment.getMaxBaseValueByLv());
			}
			equipment.randomizeRareLv();
			// Rarity is capped at 6 after rolling, so randomizeHole runs again to keep holes
			// within the lowered rarity.
			if (equipment.getRareLevel() > 6) {
				equipment.setRareLevel(6);
			}
			equipment.randomizeHole();
			// Types are added before values are rerolled, because addExtraAttribute resets the
			// chance to 60 and the next call replaces it with the weighted chance.
			equipment.randomizeEnhanceAttributeType();
			equipment.randomizeEnhanceAttributeValuebyLv();

			break;
		}

		CharScene.getInstance().addItem(tItem);
		OkWindow.getInstance().show(
				"獲得 " + tItem.getName() + tItem.getAmount() + "個");
	}

	@Override
	public final StackableItem getNewCopy() {
		return new Gacha();
	}
}
