/*
 * A new character enters the village with its login bonus window open and one day checked; Redeem
 * adds 1000 gold, turns the player's bonus flag off and writes 0 under "db" in the "daily" save,
 * and tapping the reward text that then shows closes the window.
 */
package com.welmelor.bigRpg2.daily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.welmelor.bigRpg2.GameHost;
import com.welmelor.bigRpg2.character.player.MainPlayer;
import com.welmelor.bigRpg2.item.Bag;
import com.welmelor.lib.util.save.YoSaveManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The daily login bonus window of the first day; Redeem gives the day's gold, once. */
@RunWith(RobolectricTestRunner.class)
public class DailyBonusTest {
	@Test
	public void redeemGivesTheFirstDaysGold() throws Exception {
		Daily.enterVillage();
		assertEquals("the first day is checked", 1, Daily.countPictures("DailyCheck"));
		final int gold = Bag.getInstance().getGold();

		Daily.tapText("領取");
		assertEquals(gold + 1000, Bag.getInstance().getGold());
		assertFalse(MainPlayer.getInstance().getIsDailyBonus());
		// The default of 1 means a 0 read here proves the value was written.
		assertEquals(0, YoSaveManager.getInstance().getSaveFile("daily").getInt("db", 1));
		GameHost.advance(1.5);
		assertNotNull(Daily.findText("x1000"));
		Daily.tapText("x1000");
		assertFalse(Daily.showsPicture("DailyWindow"));
	}
}
