package com.welmelor.bigRpg2.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welmelor.bigRpg2.GameHost;
import com.welmelor.bigRpg2.item.Bag;
import com.welmelor.bigRpg2.item.ItemDB;
import com.welmelor.bigRpg2.trade.TradeMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.ServerStandIn;

/** The exchange stock on 4222, read at the start and in the online shop, and changed by a purchase. */
@RunWith(RobolectricTestRunner.class)
public class ExchangeTest {
	@Test
	public void theOnlineShopPricesFromTheStockAndBuyingLowersIt() throws Exception {
		GameHost.startServers();
		// The sends finish and the connection closes before the game starts, so the stock is
		// already changed when the game first reads it.
		try (Phone others = new Phone(4222)) {
			others.send("d!40000-0!2000"); // other players sold 2000 of these stones
			others.send("d!40001-0!-" + ServerStandIn.DEFAULT_STOCK); // and bought all of those
		}
		Play.toVillage();
		assertEquals("read at the start", 9999960, (int) TradeMgr.getInstance().mItemStockList.get(40000));

		Play.tapSprite("OnlineShopBtn");
		assertTrue(Play.awaitScene("ShopScene", 10));
		Play.tapSprite(ItemDB.getInstance().getIconName(40001));
		assertTrue(Play.awaitLabel("已售完", 5));
		assertNull(Play.label("確認購買"));

		Play.tapSprite(ItemDB.getInstance().getIconName(40000));
		assertTrue(Play.awaitLabel("確認購買", 5));
		final int gold = Bag.getInstance().getGold();
		Play.tapLabel("確認購買");
		Play.tapLabel("確定");
		// At a stock this near 10,000,001, one stone costs the floor price of 100.
		assertEquals("the lowest price", gold - 100, Bag.getInstance().getGold());
		assertEquals(1, Bag.getInstance().mStackables.get("40000").getAmount());
		// The purchase reaches the server over the network, so the test polls until 9999960
		// becomes 9999959.
		assertTrue(Play.await(() -> ServerStandIn.getStock("40000-0") == 9999959, 5));
	}
}
