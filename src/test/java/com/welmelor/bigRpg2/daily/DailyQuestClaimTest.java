/*
 * A daily quest already at 30 of 30, with one claim left for the day, is written into the first
 * character's save before it is loaded. Claiming it on the quest scene adds 1000 gold to the bag,
 * the gold bar and the "ware" save, leaves no claims, and brings up the stamp in place of the
 * "Wanted" picture.
 */
package com.welmelor.bigRpg2.daily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.welmelor.bigRpg2.GameHost;
import com.welmelor.bigRpg2.item.Bag;
import com.welmelor.bigRpg2.quest.QuestMgr;
import com.welmelor.lib.util.save.YoSaveManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A finished daily quest pays level x 1000 gold; the claim uses up one of the day's five,
 * and the last one stamps the board.
 */
@RunWith(RobolectricTestRunner.class)
public class DailyQuestClaimTest {
	@Test
	public void theLastDailyQuestOfTheDayPaysAndStamps() throws Exception {
		// createCharacter stops at the card, so the save can be edited and written before
		// selectCharacter loads it.
		Daily.createCharacter();
		Daily.playerSave().setString("daily", "5,0,30,30,0"); // 30 green slimes hunted
		Daily.playerSave().setInt("dayc", 1);                 // four claimed today already
		Daily.playerSave().save();
		Daily.selectCharacter();
		Daily.redeemDailyBonus();
		Daily.tapPicture("QuestBtn");
		GameHost.waitForScene("QuestScene", 10);
		GameHost.advance(1);
		assertNotNull(Daily.findText("(30 / 30)"));
		final int gold = Bag.getInstance().getGold();

		// The bag, the bar's sprite text and the saved gold are each checked, so the screen and
		// the save must follow the claim, not only the bag.
		Daily.tapText("領取獎勵");
		assertEquals("level 1: 1000 gold", gold + 1000, Bag.getInstance().getGold());
		assertEquals("" + (gold + 1000), Daily.barNumber("GoldBar"));
		assertEquals(0, QuestMgr.getInstance().getDailyQuestCount());
		// The default of -1 means a 0 read here proves the count was written.
		assertEquals(0, Daily.playerSave().getInt("dayc", -1));
		GameHost.advance(2);
		assertTrue("the stamp", Daily.showsPicture("QuestComplete2"));
		assertFalse(Daily.showsPicture("Wanted"));
		assertEquals(gold + 1000, YoSaveManager.getInstance().getSaveFile("ware").getInt("gold", 0));
	}
}
