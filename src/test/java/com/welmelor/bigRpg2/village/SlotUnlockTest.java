/*
 * Starts at character select and taps the locked left card, whose unlock costs 5 diamonds. With no
 * diamonds, the yes answer brings a shortage notice whose OK opens the diamond shop, and the cl
 * flag in the ware save stays unset. After a wallet balance is set and one 5-diamond pack is
 * bought, the same tap spends all 5. It then opens character creation for character id 1 and sets
 * cl while cr stays false.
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
import com.welmelor.lib.YoActivity;
import com.welmelor.lib.util.save.YoSaveManager;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.shape.RectangularShape;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.ServerStandIn;

/** A locked slot costs 5 diamonds; with fewer the player is sent to the diamond shop. */
@RunWith(RobolectricTestRunner.class)
public class SlotUnlockTest {
	@Test
	public void theLeftSlotOpensForFiveDiamonds() throws Exception {
		Hub.start();
		// The OK window showing right after start is closed first, so the card can be tapped.
		Hub.tapText(OkWindow.getInstance(), "確認");
		GameHost.tap(leftCard());
		Hub.tapText(YesNoWindow.getInstance(), "確認");
		assertNotNull(GameHost.findText("鑽石不足!"));
		Hub.tapText(OkWindow.getInstance(), "確認");
		assertTrue(BuyDiamondHud.getInstance().isVisible());
		// A refused unlock must leave the flag unsaved.
		assertEquals(false, YoSaveManager.getInstance().getSaveFile("ware").getBool("cl", false));

		// The player tops up the wallet (the test's own call) and buys 5 diamonds for 1800 Y-coins.
		ServerStandIn.setWalletBalance(GameHost.ACCOUNT, 1800);
		Hub.tap("TokenItem0");
		Hub.tapText(YesNoWindow.getInstance(), "確認");
		// The purchase completes asynchronously, so the diamond count is polled.
		assertTrue(GameHost.waitFor(() -> Warehouse.getInstance().getDiamond() == 5, 10));
		Hub.tap("CloseBtn");

		GameHost.tap(leftCard());
		Hub.tapText(YesNoWindow.getInstance(), "確認");
		assertTrue(GameHost.waitForScene("CharCreateScene", 10));
		// 5 diamonds bought, less the 5-diamond price, leaves 0.
		assertEquals(0, Warehouse.getInstance().getDiamond());
		assertEquals(1, MainPlayer.getInstance().getCharID());
		assertTrue(YoSaveManager.getInstance().getSaveFile("ware").getBool("cl", false));
		// Only the left slot's flag changes.
		assertEquals(false, YoSaveManager.getInstance().getSaveFile("ware").getBool("cr", false));
	}

	/** Slot 1's card, on the left. */
	private static RectangularShape leftCard() {
		// The card is found by its exact position among the active scene's children, so moving it
		// in the layout means changing 12 and 75 here.
		final Scene scene = YoActivity.ENGINE.getScene();
		for (int i = 0; i < scene.getChildCount(); i++) {
			final IEntity card = scene.getChild(i);
			if (card.getX() == 12 && card.getY() == 75) {
				return (RectangularShape) card;
			}
		}
		// Reached when no child sits at that position, for example when a different scene is
		// active.
		throw new AssertionError("no left card");
	}
}
