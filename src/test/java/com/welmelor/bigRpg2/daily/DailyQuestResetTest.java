/*
 * A quest saved at 7 progress with two claims left survives a re-entry on the same server day;
 * with the servers' clock a day ahead, the next re-entry draws a quest at 0 progress, refills the
 * claims to five and saves the next reset date.
 */
package com.welmelor.bigRpg2.daily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welmelor.bigRpg2.GameHost;
import com.welmelor.bigRpg2.quest.QuestMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** On a new server day the daily quest is drawn anew and the day's five come back. */
@RunWith(RobolectricTestRunner.class)
public class DailyQuestResetTest {
	@Test
	public void aNewServerDayRefillsTheDailyQuests() throws Exception {
		Daily.createCharacter();
		Daily.playerSave().setString("daily", "5,0,7,30,0");
		Daily.playerSave().setInt("dayc", 2);
		Daily.playerSave().save();
		Daily.selectCharacter();
		Daily.redeemDailyBonus();
		Daily.reenterVillage();
		assertEquals("the same day", 2, QuestMgr.getInstance().getDailyQuestCount());
		assertEquals(7, QuestMgr.getInstance().mDailyQuest.getProgress());

		Daily.serverDaysAhead(1);
		Daily.reenterVillage();
		assertTrue(GameHost.waitFor(() -> QuestMgr.getInstance().getDailyQuestCount() == 5, 5));
		assertEquals(0, QuestMgr.getInstance().mDailyQuest.getProgress());
		assertEquals(5, Daily.playerSave().getInt("dayc", 0));
		// With the clock a day ahead, the next reset falls two days from now; only the yyyy-MM-dd
		// part is compared because seconds pass while the test runs.
		assertEquals("the next reset", Daily.serverTime(2 * Daily.DAY).substring(0, 10), Daily.playerSave().getString("date", "").substring(0, 10));
	}
}
