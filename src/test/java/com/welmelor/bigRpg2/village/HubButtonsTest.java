/*
 * Enters the village, then for five buttons taps, waits for the scene, checks a text on it and
 * backs out. The trade window opens and closes with back, and the login award opens only after
 * five minutes of game time.
 */
package com.welmelor.bigRpg2.village;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welmelor.bigRpg2.GameHost;
import com.welmelor.bigRpg2.hud.PlayerTradeWindow;
import com.welmelor.bigRpg2.hud.SpinWheelWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each hub button reaches its scene or window. */
@RunWith(RobolectricTestRunner.class)
public class HubButtonsTest {
	@Test
	public void eachButtonReachesItsPlace() throws Exception {
		Hub.enterVillage();
		visit("QuestBtn", "QuestScene", "每日任務");
		visit("OnlineShopBtn", "ShopScene", "購買特殊道具用的鑽石");
		visit("ShopBtn", "ShopScene", "小紅藥水");
		visit("CharBtn", "CharScene", "Lv.1");
		// GachaScene is checked for the scene alone; null skips the text check.
		visit("GachaBtn", "GachaScene", null);

		Hub.tap("DealBtn");
		assertTrue(PlayerTradeWindow.getInstance().isVisible());
		Hub.back();
		assertFalse(PlayerTradeWindow.getInstance().isVisible());

		Hub.tap("LoginAward");
		assertFalse("the award waits five minutes", SpinWheelWindow.getInstance().isVisible());
		// Advancing 300 seconds passes the wait, so the second tap opens the wheel.
		GameHost.advance(300);
		Hub.tap("LoginAward");
		assertTrue(SpinWheelWindow.getInstance().isVisible());
	}

	/**
	 * Each visit ends back in VillageScene, so the next button is tapped from the hub.
	 */
	private static void visit(final String pButton, final String pScene, final String pShows) {
		Hub.tap(pButton);
		assertTrue(pScene, GameHost.waitForScene(pScene, 10));
		GameHost.advance(0.5);
		assertTrue(GameHost.texts().toString(), pShows == null || GameHost.findText(pShows) != null);
		Hub.back();
		assertTrue(pScene, GameHost.waitForScene("VillageScene", 10));
	}
}
