/*
 * Drives the village HUD through the Hub helpers and checks that the gold, diamond and power bar
 * texts follow the warehouse and player stores. The diamond bar's plus button opens the diamond
 * shop, where a wallet balance set on ServerStandIn pays for a 5-diamond pack. The power bar's
 * plus button refuses while power is full, and after power drops by three it refills power for one
 * diamond.
 */
package com.welmelor.bigRpg2.village;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.welmelor.bigRpg2.GameHost;
import com.welmelor.bigRpg2.character.player.MainPlayer;
import com.welmelor.bigRpg2.hud.BuyDiamondHud;
import com.welmelor.bigRpg2.hud.OkWindow;
import com.welmelor.bigRpg2.hud.YesNoWindow;
import com.welmelor.bigRpg2.item.Warehouse;
import com.welmelor.bigRpg2.scene.VillageScene;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.shape.RectangularShape;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.ServerStandIn;

/** The gold, diamond and power bars show the stores; their plus buttons buy diamonds and refill power. */
@RunWith(RobolectricTestRunner.class)
public class HudBarsTest {
	@Test
	public void theBarsFollowTheStores() throws Exception {
		Hub.enterVillage();
		assertEquals("the daily gift", "1000", Hub.bar("mGoldBar"));
		assertEquals("0", Hub.bar("mDiamondBar"));

		Hub.tap("PluaBtn"); // the diamond bar's
		assertTrue(BuyDiamondHud.getInstance().isVisible());
		// The balance must be in place before the pack is chosen, since the purchase is paid from
		// it.
		ServerStandIn.setWalletBalance(GameHost.ACCOUNT, 1800);
		Hub.tap("TokenItem0");
		Hub.tapText(YesNoWindow.getInstance(), "確認");
		// The purchase completes asynchronously, so the store is polled rather than read once.
		assertTrue(GameHost.waitFor(() -> Warehouse.getInstance().getDiamond() == 5, 10));
		// While the shop stays open the bar keeps its old text even though the store already holds
		// 5.
		assertEquals("0", Hub.bar("mDiamondBar"));
		Hub.tap("CloseBtn");
		assertEquals("closing the shop updates it", "5", Hub.bar("mDiamondBar"));

		// The plus button is the power bar's second child, at index 1, read by field name because
		// the scene does not expose it.
		final RectangularShape powerPlus = (RectangularShape) ((IEntity) Hub.field(VillageScene.getInstance(), "mPowerBar")).getChild(1);
		GameHost.tap(powerPlus);
		assertNotNull("power is full", GameHost.findText("能量已滿"));
		Hub.tapText(OkWindow.getInstance(), "確認");

		MainPlayer.getInstance().modifyPower(-3); // three battles' worth
		GameHost.tap(powerPlus);
		Hub.tapText(YesNoWindow.getInstance(), "確認");
		// The backslash is doubled only for Java, so the bar's text is 5\5.
		assertEquals("5\\5", Hub.bar("mPowerBar"));
		// The 5 bought, less 1 for the refill, leaves 4.
		assertEquals("4", Hub.bar("mDiamondBar"));
	}
}
