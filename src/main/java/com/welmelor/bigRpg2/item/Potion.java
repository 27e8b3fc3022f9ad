/*
 * A stackable potion whose item ID alone sets its effect and price. use plays a sound and effect,
 * then restores a flat amount of HP or MP for the first four IDs of each range and a percentage
 * for the next four. getPrice maps the same IDs to fixed prices. Copies from getNewCopy start with
 * an amount of 1, and the group name is the item ID as text, so potions with the same ID go into
 * one group.
 */
package com.welmelor.bigRpg2.item;

import com.welmelor.bigRpg2.character.player.PlayerEntity;
import com.welmelor.bigRpg2.ids.ItemType;
import com.welmelor.lib.YoActivity;
import com.welmelor.lib.util.YoInt;

public final class Potion extends StackableItem implements IEquipable {

	YoInt mValue = new YoInt();

	/**
	 * Returned by isEquiped; the class only reads it.
	 */
	public boolean mIsEquiped = false;

	@Override
	public final StackableItem getNewCopy() {
		// Amount 1 as a start; GroupedItem.addItem sets the real amount right after copying.
		Potion potion = new Potion(mItemID._getOriginalValue(), 1);
		return potion;
	}

	public Potion(int itemID, int amount) {
		mItemType._generateCheckValue(ItemType.POTION);
		mAmount._generateCheckValue(amount);
		mItemID._generateCheckValue(itemID);
		// Potions are marked not tradable in every case.
		mIsTradable = false;
	}

	public final void use(PlayerEntity player) {
		// Sound and heal effect play before the switch, so an unlisted ID still plays them but
		// restores nothing.
		YoActivity.getBaseActivity().playSound("Heal");

		player.healEffect();

		// IDs 20000 to 20003 and 20010 to 20013 add flat points; 20004 to 20007 and 20014 to 20017
		// add a percentage.
		switch (mItemID._getOriginalValue()) {
		case 20000:
			player.addHp(10);
			break;
		case 20001:
			player.addHp(30);
			break;
		case 20002:
			player.addHp(60);
			break;
		case 20003:
			player.addHp(100);
			break;
		case 20004:
			player.addHpPercent(10);
			break;
		case 20005:
			player.addHpPercent(30);
			break;
		case 20006:
			player.addHpPercent(60);
			break;
		case 20007:
			player.addHpPercent(100);
			break;
		case 20010:
			player.addMp(10);
			break;
		case 20011:
			player.addMp(30);
			break;
		case 20012:
			player.addMp(60);
			break;
		case 20013:
			player.addMp(100);
			break;
		case 20014:
			player.addMpPercent(10);
			break;
		case 20015:
			player.addMpPercent(30);
			break;
		case 20016:
			player.addMpPercent(60);
			break;
		case 20017:
			player.addMpPercent(100);
			break;
		}
	}

	@Override
	public final boolean isEquiped() {
		return mIsEquiped;
	}

	@Override
	public final int getRareLevel() {
		return 0;
	}

	@Override
	public final int getPrice() {
		super.getPrice();

		int price = 10;

		// HP and MP potions at the same position share a price, for example 20002 and 20012 both
		// cost 200; unlisted IDs cost 0.
		switch (this.mItemID._getOriginalValue()) {
		case 20000:
			price = 10;
			break;
		case 20001:
			price = 50;
			break;
		case 20002:
			price = 200;
			break;
		case 20003:
			price = 500;
			break;
		case 20004:
			price = 600;
			break;
		case 20005:
			price = 2000;
			break;
		case 20006:
			price = 5000;
			break;
		case 20007:
			price = 10000;
			break;
		case 20010:
			price = 10;
			break;
		case 20011:
			price = 50;
			break;
		case 20012:
			price = 200;
			break;
		case 20013:
			price = 500;
			break;
		case 20014:
			price = 600;
			break;
		case 20015:
			price = 2000;
			break;
		case 20016:
			price = 5000;
			break;
		case 20017:
			price = 10000;
			break;

		default:
			price = 0;
			break;
		}

		return price;
	}

	@Override
	public final String getGroupItemName() {
		// The ID string is the key potions are grouped by.
		return String.valueOf(this.getItemID());
	}

}
