/*
 * Browses the online exchange after starting the stock server. A stone's shown price must equal
 * TradeMgr.getBuyPrice for the stock the server reports. A stone whose stock another player
 * emptied shows as sold out, with the confirm button hidden. Gold is priced from the diamond
 * stock. Going back must leave the exchange client disconnected.
 */
package com.welmelor.bigRpg2.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welmelor.bigRpg2.GameHost;
import com.welmelor.bigRpg2.scene.ShopScene;
import com.welmelor.bigRpg2.trade.TradeMgr;
import com.welmelor.lib.network.YoClient;
import com.welmelor.lib.util.widget.YoButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.ServerStandIn;

/** The online exchange: prices from the stock the server (4222) answers, sold out at 0, back. */
@RunWith(RobolectricTestRunner.class)
public class ExchangeBrowseTest {
	@Test
	public void pricesFollowTheStockAndAnEmptyStockIsSoldOut() throws Exception {
		GameHost.startServers();
		final int stock = ServerStandIn.getStock("40000-0");
		// The amount is negated, so this d! message lowers the stock of 40001 by the size read for
		// 40000.
		Player.otherPlayerSends("d!40001-0!-" + stock); // another player bought all the 40001
		Player.intoVillage();
		Player.enterShop(true);

		Player.tapShopItem(40000);
		Player.pad("3");
		assertEquals("" + TradeMgr.getBuyPrice(3, stock), Player.shopPrice());
		assertTrue(sureButton().isVisible());

		Player.tapShopItem(40001);
		assertNotNull(GameHost.findText("已售完"));
		assertFalse(sureButton().isVisible());

		Player.tapShopItem(9998); // gold, priced from the diamond stock: (10000000 - stock + 1) * 0.7 * 300 a diamond
		assertNull(GameHost.findText("已售完"));
		// For example, a diamond stock of 9999999 gives (10000000 - 9999999 + 1) * 0.7 = 1.4,
		// which truncates to 1, so the price is 300.
		assertEquals("" + (int) ((10000000 - ServerStandIn.getStock("9999-0") + 1) * 0.7f) * 300, Player.shopPrice());

		Player.back();
		assertTrue(GameHost.waitForScene("VillageScene", 10));
		final YoClient exchange = Player.field(TradeMgr.getInstance(), "mClient");
		// The flag is read reflectively from the client that TradeMgr holds; false means leaving
		// the shop closed the exchange connection.
		assertFalse((Boolean) Player.field(exchange, "mIsConnected", YoClient.class));
	}

	private static YoButton sureButton() {
		return Player.field(ShopScene.getInstance(), "mSureBtn");
	}
}
