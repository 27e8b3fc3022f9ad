/*
 * Buys three 40010 stones for gold on the online exchange. Gold must fall by TradeMgr.getBuyPrice
 * for the stock read at the start, and the server's stock must drop by three. The test then buys
 * two 40004 stones, which take both of the player's two diamonds and no gold.
 */
package com.welmelor.bigRpg2.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welmelor.bigRpg2.GameHost;
import com.welmelor.bigRpg2.item.Bag;
import com.welmelor.bigRpg2.trade.TradeMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.ServerStandIn;

/** Stones on the exchange, for gold at the stock's price (the stock falls), and the legend stone for diamonds. */
@RunWith(RobolectricTestRunner.class)
public class ExchangeStoneTest {
	@Test
	public void stonesForGoldLowerTheStockAndLegendStonesCostDiamonds() throws Exception {
		GameHost.startServers();
		final int stock = ServerStandIn.getStock("40010-0");
		Player.intoVillage();
		Player.holding(11000, 2);
		Player.enterShop(true);

		Player.buy(40010, "3");
		assertEquals(11000 - TradeMgr.getBuyPrice(3, stock), Bag.getInstance().getGold());
		assertEquals(3, Player.held(40010));
		// The server's stock is polled for up to 5 seconds rather than read once.
		assertTrue(GameHost.waitFor(() -> ServerStandIn.getStock("40010-0") == stock - 3, 5));

		Player.buy(40004, "2");
		assertEquals(0, Bag.getInstance().getDiamond());
		assertEquals(2, Player.held(40004));
	}
}
