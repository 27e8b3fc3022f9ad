package com.welmelor.bigRpg2.bag;

import static org.junit.Assert.assertEquals;

import com.welmelor.bigRpg2.attribute.Attribute;
import com.welmelor.bigRpg2.ids.ItemType;
import com.welmelor.bigRpg2.item.Equipment;
import com.welmelor.bigRpg2.trade.TradeMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the bag's jobs rest on that need no running program: sell-back prices, level requirements. */
@RunWith(RobolectricTestRunner.class)
public class BagRulesTest {
	/**
	 * Prices fall as the stock rises. At stock 10000000 a unit works out to 0.49 and is clamped up
	 * to 1; at stock 0 it works out to 4900000 and is clamped down to 100000.
	 */
	@Test
	public void sellBackPricesFollowTheStockWithinTheirClamps() {
		assertEquals(3 * 1000, TradeMgr.calculateSellPrice(3, 9997960)); // 49% of 10000001 - stock, a unit
		assertEquals(4 * 1, TradeMgr.calculateSellPrice(4, 10000000)); // a unit is worth at least 1
		assertEquals(2 * 100000, TradeMgr.calculateSellPrice(2, 0)); // and at most 100000
	}

	@Test
	public void theLevelRequirementIsTheHigherOfValueAndAttributes() {
		assertEquals(1, equipment(ItemType.EQ_ARMOR, 15, 0).getRequireLv()); // up to 15 needs level 1
		assertEquals(13, equipment(ItemType.EQ_ARMOR, 40, 0).getRequireLv()); // (40 - 14) / 2
		assertEquals(3, equipment(ItemType.EQ_WEAPON, 44, 4).getRequireLv()); // a weapon counts half, enhancement not at all
		final Equipment ring = equipment(ItemType.EQ_RING, 10, 0);
		ring.mExtraAttributeMap.put(6, new Attribute(6, 20));
		// 20 - 14 = 6, which beats the ring's value of 10.
		assertEquals(6, ring.getRequireLv()); // the best extra attribute - 14
	}

	/**
	 * Sets only the type, value and enhancement; everything else keeps the constructor's defaults.
	 */
	private static Equipment equipment(final int pType, final int pValue, final int pEnhanced) {
		final Equipment equipment = new Equipment(pType);
		equipment.setValue(pValue);
		equipment.mEnhancedLv._generateCheckValue(pEnhanced);
		return equipment;
	}
}
