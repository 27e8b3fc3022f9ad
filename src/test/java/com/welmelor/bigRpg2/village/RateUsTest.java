/*
 * Creates a character and writes area 11 into its save so the village treats the first area as
 * cleared, then plays it. Confirming the one-time rating prompt adds one warehouse page, stores
 * the rate flag in the ware save and opens the market page, which assertMarket checks. After an
 * exit and a second entry the flag keeps the prompt away, while the rate button still opens the
 * market.
 */
package com.welmelor.bigRpg2.village;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.welmelor.bigRpg2.GameHost;
import com.welmelor.bigRpg2.hud.OkWindow;
import com.welmelor.bigRpg2.item.Warehouse;
import com.welmelor.lib.YoActivity;
import com.welmelor.lib.util.save.YoSaveManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Past the first area the village asks once for a rating and gives a warehouse page; the rate button opens the market. */
@RunWith(RobolectricTestRunner.class)
public class RateUsTest {
	@Test
	public void ratingGivesAWarehousePageOnce() throws Exception {
		Hub.start();
		Hub.createCharacter();
		// The save has to be edited after createCharacter writes it and before playCharacter loads
		// it, or the village reads the old area.
		YoSaveManager.getInstance().getSaveFile("player0").setInt("area", 11); // what clearing area 10 saves
		Hub.playCharacter();
		assertNotNull(GameHost.findText("評分就送一頁倉庫!"));
		final int pages = Warehouse.getInstance().getMaxPage();
		Hub.tapText(OkWindow.getInstance(), "確認");
		assertEquals(pages + 1, Warehouse.getInstance().getMaxPage());
		assertTrue(YoSaveManager.getInstance().getSaveFile("ware").getBool("rate", false));
		// The market intent is read only after half a second has passed since the prompt was
		// confirmed.
		GameHost.advance(0.5);
		assertMarket();

		Hub.tap("ExitBtn");
		assertTrue(GameHost.waitForScene("CharSelectScene", 10));
		Hub.playCharacter();
		assertFalse("asked once", OkWindow.getInstance().isVisible());
		Hub.tap("RateBtn");
		assertMarket();
	}

	private static void assertMarket() {
		// getNextStartedActivity consumes the intent, so the second call sees only what the rate
		// button started.
		final Intent link = shadowOf(YoActivity.mBaseActivity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("market://details?id=com.welmelor.bigRpg2", link.getDataString());
	}
}
