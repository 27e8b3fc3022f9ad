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

/** Diamonds bought with gold on the exchange, one a buy, the price doubling each time, five a day. */
@RunWith(RobolectricTestRunner.class)
public class DiamondForGoldTest {
	@Test
	public void fiveDiamondsADayAtADoublingPrice() throws Exception {
		GameHost.startServers();
		// Other players sold diamonds until the stock is 9999999: a diamond costs the floor, 100 * 500 gold.
		Player.otherPlayerSends("d!9999-0!" + (9999999 - ServerStandIn.getStock("9999-0")));
		Player.intoVillage();
		Player.holding(1601000, 0);
		Player.enterShop(true);

		Player.tapShopItem(9999);
		assertEquals("50000", Player.shopPrice());
		Player.buy(9999, "");
		assertEquals(1, Bag.getInstance().getDiamond());
		assertEquals(1601000 - 50000, Bag.getInstance().getGold());
		// The second diamond of the day costs twice the first.
		assertEquals("100000", Player.shopPrice());
		// The server's diamond stock falls by one, to 9999998.
		assertTrue(GameHost.waitFor(() -> ServerStandIn.getStock("9999-0") == 9999998, 5));
		assertTrue(Player.audited("c!" + GameHost.ACCOUNT + ",d=1,g=1601000!1601000!50000!"));

		for (int i = 0; i < 4; i++) {
			Player.buy(9999, "");
		}
		assertEquals(5, Bag.getInstance().getDiamond());
		// Five buys cost 1, 2, 4, 8 and 16 times 50000, so 31 * 50000 = 1550000 gold in all.
		assertEquals(1601000 - 50000 * 31, Bag.getInstance().getGold());
		// A sixth buy is refused, and the diamond count stays at 5.
		Player.sure();
		assertNotNull(GameHost.findText("鑽石購買數量已達上限"));
		GameHost.tapText("確認");
		assertEquals(5, Bag.getInstance().getDiamond());
	}
}
