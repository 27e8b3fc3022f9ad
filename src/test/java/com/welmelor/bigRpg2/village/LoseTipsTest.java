/*
 * Enters the village and loses three battles in the first area, checking the prompt the village
 * shows after each one. The first loss offers the goods shop and the second the exchange. Each is
 * accepted with the yes button and left with back. The third loss brings no prompt, so each tip
 * appears once and in that order. loseABattle runs the whole battle loop and returns only after
 * the village scene has settled.
 */
package com.welmelor.bigRpg2.village;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.welmelor.bigRpg2.GameHost;
import com.welmelor.bigRpg2.hud.ResultHud;
import com.welmelor.bigRpg2.hud.YesNoWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** After a lost battle in the first area the village points to the shop, then to the exchange, once each. */
@RunWith(RobolectricTestRunner.class)
public class LoseTipsTest {
	@Test
	public void lossesInTheFirstAreaPointToTheShops() throws Exception {
		Hub.enterVillage();
		loseABattle();
		assertNotNull(GameHost.findText("購買裝備"));
		Hub.tapText(YesNoWindow.getInstance(), "確認");
		assertTrue(GameHost.waitForScene("ShopScene", 10));
		GameHost.advance(0.5);
		assertNotNull("the shop of goods", GameHost.findText("小紅藥水"));
		Hub.back();
		assertTrue(GameHost.waitForScene("VillageScene", 10));
		// Coming back from the shop must not raise the tip again.
		assertEquals(false, YesNoWindow.getInstance().isVisible());

		loseABattle();
		assertNotNull(GameHost.findText("購買強化石"));
		Hub.tapText(YesNoWindow.getInstance(), "確認");
		assertTrue(GameHost.waitForScene("ShopScene", 10));
		GameHost.advance(0.5);
		assertNotNull("the exchange", GameHost.findText("購買特殊道具用的鑽石"));
		Hub.back();
		assertTrue(GameHost.waitForScene("VillageScene", 10));

		loseABattle();
		assertEquals("no third tip", false, YesNoWindow.getInstance().isVisible());
	}

	/** Starts stage 1 of the first area alone and stands still until the monsters win, then collects. */
	private static void loseABattle() {
		Hub.tap("StartBtn");
		assertTrue(GameHost.waitForScene("StageScene", 10));
		GameHost.tapText("翠綠森林");
		GameHost.tapText("翠綠森林 1");
		assertTrue(GameHost.waitForScene("GameScene", 10));
		// The player never acts, so the battle ends only when the monsters win, which can take
		// long and explains the 180 limit.
		assertTrue(GameHost.waitFor(() -> ResultHud.getInstance().isVisible(), 180));
		GameHost.advance(3);
		// A tap at the screen's middle, with time advanced before and after it, comes before the
		// result button can be tapped.
		Hub.tapAt(400, 240);
		GameHost.advance(2);
		Hub.tap("ResultBtn");
		assertTrue(GameHost.waitForScene("VillageScene", 10));
		// The half-second advance gives the village time to raise its tip before the caller looks
		// for it.
		GameHost.advance(0.5);
	}
}
