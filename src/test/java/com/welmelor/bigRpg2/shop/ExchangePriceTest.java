/*
 * Pins each exchange pricing function to worked numbers. Each test covers a normal stock and both
 * clamps.
 */
package com.welmelor.bigRpg2.shop;

import static org.junit.Assert.assertEquals;

import com.welmelor.bigRpg2.item.Warehouse;
import com.welmelor.bigRpg2.trade.TradeMgr;
import com.welmelor.lib.util.YoInt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The exchange's price rules, from the stock: u = 10000001 - stock. */
@RunWith(RobolectricTestRunner.class)
public class ExchangePriceTest {
	@Test
	public void aStoneCostsUPlusAmountPlusOneEachBetween100And10000000() {
		// A stock of 9999999 gives u = 2, so each stone would be 2 + 2 + 1 = 5, below the floor of
		// 100. A stock of 9997960 gives u = 2041. A negative stock pushes u past the cap of
		// 10000000.
		assertEquals(2 * 100, TradeMgr.getBuyPrice(2, 9999999));
		assertEquals(3 * (2041 + 3 + 1), TradeMgr.getBuyPrice(3, 9997960));
		assertEquals(2 * 10000000, TradeMgr.getBuyPrice(2, -5000000));
	}

	@Test
	public void aSoldStoneFetchesU049EachBetween1And100000() {
		// The sell price is u * 0.49 per stone. A stock of 10000001 gives u = 0, which is raised
		// to 1. A stock of 9997960 gives 1000.09, kept as 1000. A stock of 0 gives about 4.9
		// million, which is capped at 100000.
		assertEquals(2, TradeMgr.calculateSellPrice(2, 10000001));
		assertEquals(1000, TradeMgr.calculateSellPrice(1, 9997960));
		assertEquals(3 * 100000, TradeMgr.calculateSellPrice(3, 0));
	}

	@Test
	public void aDiamondCosts500TimesAtLeast100TimesTheCountOfPurchasesToday() {
		// At a stock of 9999999, u + 1 + 1 = 4 is under the floor of 100, so the price is 100 *
		// 500. At 9997960 it is (2041 + 2) * 500.
		assertEquals(50000, TradeMgr.calculateBuyDiamondPrice(1, 9999999));
		assertEquals((2041 + 1 + 1) * 500, TradeMgr.calculateBuyDiamondPrice(1, 9997960));
		assertEquals(100000000, TradeMgr.calculateBuyDiamondPrice(1, 0)); // capped
		((YoInt) Player.field(Warehouse.getInstance(), "mDiamondPurchaseTime"))._generateCheckValue(4);
		// With the day's purchase count set to 4 above, the floor becomes 400, so the price is 4 *
		// 50000.
		assertEquals(4 * 50000, TradeMgr.calculateBuyDiamondPrice(1, 9999999));
	}
}
