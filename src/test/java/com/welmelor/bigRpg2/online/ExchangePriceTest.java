package com.welmelor.bigRpg2.online;

import static org.junit.Assert.assertEquals;

import com.welmelor.bigRpg2.trade.TradeMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The price rules: a unit price from the stock's distance to 10,000,001, clamped, times the amount. */
@RunWith(RobolectricTestRunner.class)
public class ExchangePriceTest {
	static final int STOCK = 9997960; // the stock at which a stone sells for the fallback 1000

	@Test
	public void sellPricesStayWithinOneAndAHundredThousandEach() {
		assertEquals(1000, TradeMgr.calculateSellPrice(1, STOCK));
		// At a stock of 10,000,001 the unit price clamps to 1, so three stones sell for 3.
		assertEquals(3, TradeMgr.calculateSellPrice(3, 10000001));
		// At stock 0 the unit price clamps to 100,000, so two sell for 200,000.
		assertEquals(200000, TradeMgr.calculateSellPrice(2, 0));
	}

	@Test
	public void buyPricesStayWithinAHundredAndTenMillionEach() {
		assertEquals(2043, TradeMgr.getBuyPrice(1, STOCK));
		// The unit price clamps to 100, so four cost 400.
		assertEquals(400, TradeMgr.getBuyPrice(4, 10000001));
		// At stock 0 the unit price clamps to 10,000,000.
		assertEquals(10000000, TradeMgr.getBuyPrice(1, 0));
	}

	@Test
	public void eachStoneSoldRaisesTheKnownStockSoTheNextSellsLower() {
		final TradeMgr mgr = TradeMgr.getInstance();
		// With no stock known the price falls back to 1000.
		assertEquals("no stock known", 1000, mgr.getStockPrice(40001));
		mgr.mItemStockList.put(40001, STOCK);
		assertEquals(1000, mgr.getStockPrice(40001));
		// Each call sells a stone and raises the known stock by one, so the second sells lower;
		// after two calls the stock is STOCK + 2.
		assertEquals(999, mgr.getStockPrice(40001));
		assertEquals(STOCK + 2, (int) mgr.mItemStockList.get(40001));
	}
}
