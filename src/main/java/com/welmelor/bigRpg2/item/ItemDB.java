/*
 * Static lookup tables turning a numeric item ID into a display name, icon name or description,
 * plus two price formulas. Three special IDs are matched exactly first; other IDs fall into
 * ranges, where the offset from the range start is added to the first string resource of that
 * range or appended to an icon prefix. The ID ranges match the ones ItemCreator uses for equipment
 * kinds.
 */
package com.welmelor.bigRpg2.item;

import com.welmelor.bigRpg2.R;
import com.welmelor.lib.YoActivity;

public final class ItemDB {
	/**
	 * Lazily created singleton; all lookup methods are static and do not use it.
	 */
	static ItemDB instance;

	public static ItemDB getInstance() {
		if (instance == null) {
			instance = new ItemDB();
		}
		return instance;
	}

	public static String getName(int id) {
		String name;

		// The exact matches must come before the range checks, because IDs 9997 to 9999 would
		// otherwise fall into the potion range with a negative offset.
		switch (id) {
		case 9998:
			name = YoActivity.mBaseActivity.getRString(R.string.gold);
			break;
		case 9999:
			name = YoActivity.mBaseActivity.getRString(R.string.token);
			break;
		case 9997:
			name = YoActivity.mBaseActivity.getRString(R.string.check);
			break;
		// Each range adds the ID offset to the first resource ID of a name family, which needs
		// consecutive string resource IDs in that family. Example: ID 1003 reads BowName01 + 3,
		// and ID 20012 reads MpPotionName01 + 2. IDs above 70000 return "notFound".
		default:
			// 裝備
			if (id < 1000)
				name = YoActivity.mBaseActivity.getRString(R.string.SwordName01 + id + 0);
			else if (id < 2000)
				name = YoActivity.mBaseActivity.getRString(R.string.BowName01 + id - 1000);
			else if (id < 3000)
				name = YoActivity.mBaseActivity.getRString(R.string.StaffName01 + id - 2000);
			else if (id < 4000)
				name = YoActivity.mBaseActivity.getRString(R.string.HelmetName01 + id - 3000);
			else if (id < 5000)
				name = YoActivity.mBaseActivity.getRString(R.string.ArmorName01 + id - 4000);
			else if (id < 6000)
				name = YoActivity.mBaseActivity.getRString(R.string.BeltName01 + id - 5000);
			else if (id < 7000)
				name = YoActivity.mBaseActivity.getRString(R.string.NecklaceName01 + id - 6000);
			else if (id < 8000)
				name = YoActivity.mBaseActivity.getRString(R.string.RingName01 + id - 7000);
			else if (id < 9000)
				name = YoActivity.mBaseActivity.getRString(R.string.GloveName01 + id - 8000);
			// 藥水
			else if (id < 20010)
				name = YoActivity.mBaseActivity.getRString(R.string.HpPotionName01 + id - 20000);
			else if (id < 30000)
				name = YoActivity.mBaseActivity.getRString(R.string.MpPotionName01 + id - 20010);
			// 強化石
			else if (id < 40010)
				name = YoActivity.mBaseActivity.getRString(R.string.StoneEName01 + id - 40000);
			else if (id < 40100)
				name = YoActivity.mBaseActivity.getRString(R.string.StoneMName01 + id - 40010);
			else if (id < 50000)
				name = YoActivity.mBaseActivity.getRString(R.string.StoneName01 + id - 40100);
			else if (id < 60000)
				name = YoActivity.mBaseActivity.getRString(R.string.CoinName01 + id - 50000);
			else if (id <= 70000)
				name = YoActivity.mBaseActivity.getRString(R.string.cashItemName01 + id - 60000);
			else
				name = "notFound";
		}

		// IDs from 9000 to 19999 fall into the potion branch with a negative offset.
		return name;
	}

	/**
	 * Icon names are built by appending the range offset to a text prefix, so no resource lookup
	 * is made here.
	 */
	public static String getIconName(int id) {
		String name;

		switch (id) {
		case 9998:
			name = "GoldIcon";
			break;
		case 9999:
			name = "TokenIcon";
			break;
		case 9997:
			name = "CheckIcon";
			break;
		// Example: ID 20012 gives "MpPotion2", and ID 40105 gives "StoneIcon5"; IDs above 70000
		// give "notFound".
		default:
			// 裝備
			if (id < 1000)
				name = "SwordIcon" + (id + 0);
			else if (id < 2000)
				name = "BowIcon" + (id - 1000);
			else if (id < 3000)
				name = "StaffIcon" + (id - 2000);
			else if (id < 4000)
				name = "HelmetIcon" + (id - 3000);
			else if (id < 5000)
				name = "ArmorIcon" + (id - 4000);
			else if (id < 6000)
				name = "BeltIcon" + (id - 5000);
			else if (id < 7000)
				name = "NecklaceIcon" + (id - 6000);
			else if (id < 8000)
				name = "Ring" + (id - 7000);
			else if (id < 9000)
				name = "Glove" + (id - 8000);
			// 藥水
			else if (id < 20010)
				name = "HpPotion" + (id - 20000);
			else if (id < 30000)
				name = "MpPotion" + (id - 20010);
			// 強化石
			else if (id < 40010)
				name = "StoneEIcon" + (id - 40000);
			else if (id < 40100)
				name = "StoneMIcon" + (id - 40010);
			else if (id < 50000)
				name = "StoneIcon" + (id - 40100);
			else if (id < 60000)
				name = "Coin" + (id - 50000);
			else if (id <= 70000)
				name = "CahsItemIcon" + (id - 60000);
			else
				name = "notFound";
		}

		return name;
	}

	/**
	 * Same range mapping as getName, but on description resources.
	 */
	public static String getDesc(int id) {
		String desc;

		switch (id) {
		case 9998:
			desc = YoActivity.mBaseActivity.getRString(R.string.descGold);
			break;
		case 9999:
			desc = YoActivity.mBaseActivity.getRString(R.string.descToken);
			break;
		case 9997:
			desc = YoActivity.mBaseActivity.getRString(R.string.descCheck);
			break;
		// Unlike getName and getIconName, the glove branch here covers IDs from 8000 up to 19999.
		default:
			// 裝備
			if (id < 1000)
				desc = YoActivity.mBaseActivity.getRString(R.string.SwordDesc01 + id + 0);
			else if (id < 2000)
				desc = YoActivity.mBaseActivity.getRString(R.string.BowDesc01 + id - 1000);
			else if (id < 3000)
				desc = YoActivity.mBaseActivity.getRString(R.string.StaffDesc01 + id - 2000);
			else if (id < 4000)
				desc = YoActivity.mBaseActivity.getRString(R.string.HelmetDesc01 + id - 3000);
			else if (id < 5000)
				desc = YoActivity.mBaseActivity.getRString(R.string.ArmorDesc01 + id - 4000);
			else if (id < 6000)
				desc = YoActivity.mBaseActivity.getRString(R.string.BeltDesc01 + id - 5000);
			else if (id < 7000)
				desc = YoActivity.mBaseActivity.getRString(R.string.NecklaceDesc01 + id - 6000);
			else if (id < 8000)
				desc = YoActivity.mBaseActivity.getRString(R.string.RingDesc01 + id - 7000);

			else if (id < 20000)
				desc = YoActivity.mBaseActivity.getRString(R.string.GloveDesc01 + id - 8000);
			// 藥水
			else if (id < 20010)
				desc = YoActivity.mBaseActivity.getRString(R.string.HpPotionDesc01 + id - 20000);
			else if (id < 30000)
				desc = YoActivity.mBaseActivity.getRString(R.string.MpPotionDesc01 + id - 20010);
			// 強化石
			else if (id < 40010)
				desc = YoActivity.mBaseActivity.getRString(R.string.StoneEDesc01 + id - 40000);
			else if (id < 40100)
				desc = YoActivity.mBaseActivity.getRString(R.string.StoneMDesc01 + id - 40010);
			else if (id < 50000)
				desc = YoActivity.mBaseActivity.getRString(R.string.StoneDesc01 + id - 40100);
			else if (id < 60000)
				desc = YoActivity.mBaseActivity.getRString(R.string.CoinDesc01 + id - 50000);
			else if (id <= 70000)
				desc = YoActivity.mBaseActivity.getRString(R.string.cashItemDesc01 + id - 60000);
			else
				desc = "notFound";
		}

		return desc;
	}

	/**
	 * Price grows linearly with the level gap: maxLevel 10 and level 8 give diff 3 and price 3000.
	 */
	public static int caculatePrice(int maxLevel, int level) {
		int diff = maxLevel - level + 1;
		return 1000 * diff;
	}

	/**
	 * Squared version of caculatePrice: the same diff of 3 gives 9000.
	 */
	public static int caculateWeaponPrice(int maxLevel, int level) {
		int diff = maxLevel - level + 1;
		return 1000 * diff * diff;
	}

}
