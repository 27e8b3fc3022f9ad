package com.welmelor.bigRpg2.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welmelor.bigRpg2.GameHost;
import com.welmelor.bigRpg2.item.Bag;
import com.welmelor.bigRpg2.scene.ShopScene;
import com.welmelor.lib.util.tool.YoEncoder;

import java.util.Arrays;

import org.anddev.andengine.entity.shape.RectangularShape;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.ServerStandIn;

/**
 * Paid: with a balance the test gave the account, the wallet panel shows it; a pack
 * that would pass the diamond bound is refused before the wallet is asked; 5 diamonds are bought
 * for 1800 Y-coins, the purchase is reported on 4110 and the cloud save runs.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletPaidTest {
	@Test
	public void aBalanceBuysDiamondsThatAreReportedAndSaved() throws Exception {
		GameHost.startServers();
		// Set before login so the wallet's first query already sees 2000.
		ServerStandIn.setWalletBalance(GameHost.ACCOUNT, 2000);
		Player.intoVillage();
		// 1096 + 5 = 1101 passes the bound of 1100; once a diamond is spent, 1095 + 5 reaches
		// exactly 1100.
		Player.holding(1000, 1096);
		Player.enterShop(false);
		Player.tapPicture("PluaBtn");
		assertTrue(GameHost.waitFor(() -> "2000".equals(Player.drawn(ShopScene.getInstance(), "mGoldText")), 5));
		// No warehouse save exists in the cloud before the purchase.
		assertNull(ServerStandIn.getSave(GameHost.ACCOUNT, "ware.sav"));

		Player.tapPicture("TokenItem0"); // 1096 + 5 is more than the 1100 a player may hold
		assertNotNull(GameHost.findText("鑽石太多拿不動了"));
		GameHost.tapText("確認");
		GameHost.tap((RectangularShape) Player.pictures("CloseBtn").get(1)); // the wallet panel's
		Player.buy(20007, ""); // a diamond spent
		Player.tapPicture("PluaBtn");
		Player.tapPicture("TokenItem0");
		GameHost.tapText("確認");
		assertTrue(GameHost.waitFor(() -> Bag.getInstance().getDiamond() == 1100, 5));
		// 2000 - 1800 = 200.
		assertEquals(200, ServerStandIn.getWalletBalance(GameHost.ACCOUNT));
		assertTrue(GameHost.waitFor(() -> "200".equals(Player.drawn(ShopScene.getInstance(), "mGoldText")), 2));
		// Fields: the account, the balance before (2000), the price (1800) and the diamonds (5).
		assertTrue(Player.audited("b!" + GameHost.ACCOUNT + "!2000!1800!5"));

		assertTrue(GameHost.waitFor(() -> ServerStandIn.getSave(GameHost.ACCOUNT, "ware.sav") != null, 5)); // after a second
		final String[] entries = ServerStandIn.getSave(GameHost.ACCOUNT, "ware.sav").split("~");
		// Entries are split on "~", each XOR-encoded with ANDROID_ID; empty pieces from leading or
		// trailing separators are skipped.
		assertTrue(Arrays.stream(entries).anyMatch(e -> e.length() > 0 && YoEncoder.decodeXOR(e, Player.ANDROID_ID).equals("dia:1100:i")));
	}
}
