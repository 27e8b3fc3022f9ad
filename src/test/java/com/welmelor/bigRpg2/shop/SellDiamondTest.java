package com.welmelor.bigRpg2.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.welmelor.bigRpg2.GameHost;
import com.welmelor.bigRpg2.item.Bag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.ServerStandIn;

/** Diamonds sold for gold on the exchange at the rate of the diamond stock, which rises; too few are refused. */
@RunWith(RobolectricTestRunner.class)
public class SellDiamondTest {
	@Test
	public void diamondsSellForGoldAtTheStockRate() throws Exception {
		GameHost.startServers();
		final int stock = ServerStandIn.getStock("9999-0");
		// The cast truncates before the multiply, so the rate is always a multiple of 300: a stock
		// 11 below 10000000 gives (int)(12 * 0.7f) = 8, or 2400 gold a diamond.
		final int rate = (int) ((10000000 - stock + 1) * 0.7f) * 300;
		Player.intoVillage();
		Player.holding(1000, 3);
		Player.enterShop(true);

		Player.tapShopItem(9998);
		Player.pad("2");
		assertEquals("" + 2 * rate, Player.shopPrice());
		Player.sure();
		GameHost.tapText("確定");
		assertEquals(1, Bag.getInstance().getDiamond());
		assertEquals(1000 + 2 * rate, Bag.getInstance().getGold());
		assertTrue(GameHost.waitFor(() -> ServerStandIn.getStock("9999-0") == stock + 2, 5));
		assertTrue(Player.audited("d!" + GameHost.ACCOUNT + "!3!" + 2 * rate + "!-2"));

		Player.tapShopItem(9998);
		Player.pad("2");
		Player.sure();
		assertNotNull(GameHost.findText("鑽石不足!"));
		assertEquals(1, Bag.getInstance().getDiamond());
	}
}
