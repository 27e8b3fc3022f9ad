package com.welmelor.bigRpg2.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.welmelor.bigRpg2.GameHost;
import com.welmelor.bigRpg2.hud.BuyDiamondHud;
import com.welmelor.bigRpg2.item.Bag;
import com.welmelor.bigRpg2.item.Equipment;
import com.welmelor.bigRpg2.scene.GachaScene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.ServerStandIn;

/**
 * A paid chest, and the diamond shop window: too few diamonds send the
 * player there; unpaid, the wallet refuses and offers its market page; with the Y-coins the test
 * gave, 20 diamonds are bought and the 5-diamond chest gives 5 stars or more.
 */
@RunWith(RobolectricTestRunner.class)
public class GachaPaidTest {
	@Test
	public void tooFewDiamondsLeadToTheDiamondShopThenAChestIsPaid() throws Exception {
		// The wallet's Y-coin balance is never set here, so this first pass runs against the
		// unpaid account, which reads 0.
		Player.intoVillage();
		Player.tapPicture("GachaBtn");
		GameHost.waitForScene("GachaScene", 10);
		GameHost.advance(1);

		Player.tapPicture("GachaBg"); // its middle is the 5-diamond chest
		assertNotNull(GameHost.findText("鑽石不足!"));
		GameHost.tapText("確認");
		assertTrue(BuyDiamondHud.getInstance().isVisible());
		// The balance arrives from the wallet after the panel opens, so the test waits for the
		// drawn digits instead of reading them at once.
		assertTrue(GameHost.waitFor(() -> "0".equals(Player.drawn(BuyDiamondHud.getInstance(), "mYoCashText")), 5));
		Player.tapPicture("TokenItem1"); // unpaid: the wallet refuses and offers itself
		GameHost.tapText("確認");
		assertTrue(GameHost.waitFor(() -> GameHost.findText("Y幣不足") != null, 5));
		// The refusal's 確認 is what opens the market page, so the dialog is given a moment to
		// settle first.
		GameHost.advance(0.5);
		GameHost.tapText("確認");
		assertEquals("market://details?id=com.welmelor.yowallet",
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
		GameHost.tapText("取消");
		Player.tapPicture("CloseBtn");

		// The balance is set before the panel reopens, so the next query of the wallet reads 7100.
		ServerStandIn.setWalletBalance(GameHost.ACCOUNT, 7100);
		Player.tapPicture("GachaBg");
		GameHost.tapText("確認");
		assertTrue(GameHost.waitFor(() -> "7100".equals(Player.drawn(BuyDiamondHud.getInstance(), "mYoCashText")), 5));
		Player.tapPicture("TokenItem1");
		assertNotNull(GameHost.findText("購買20鑽石"));
		GameHost.tapText("確認");
		// Diamonds arrive only after the wallet answers, hence the wait and not a direct read.
		assertTrue(GameHost.waitFor(() -> Bag.getInstance().getDiamond() == 20, 5));
		GameHost.advance(0.5);
		Player.tapPicture("CloseBtn");
		assertEquals("20", Player.drawn(Player.field(GachaScene.instance, "mDiamondBar"), "mText"));

		Player.tapPicture("GachaBg");
		assertNotNull(GameHost.findText("花費 5 鑽石購買?"));
		GameHost.tapText("確認");
		// 20 - 5 = 15; the price is taken when the purchase is confirmed, before the chest is
		// opened.
		assertEquals(15, Bag.getInstance().getDiamond());
		Player.back(); // not while the chest waits to be opened
		Player.tapPicture("GachaBox1");
		GameHost.advance(1);
		Player.tapPicture("Congratulation");
		final Equipment item = Player.field(GachaScene.instance, "mPreItem");
		assertTrue(item.getRareLevel() >= 5);
		assertTrue(Bag.getInstance().mItemBagPositionList.contains(item));
		Player.back(); // closes the item panel
		// One back only closes the item panel; the scene is still GachaScene, and a second back
		// reaches the village.
		assertTrue(GameHost.waitForScene("GachaScene", 1));
		Player.back();
		assertTrue(GameHost.waitForScene("VillageScene", 10));
	}
}
