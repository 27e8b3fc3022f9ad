/*
 * Opens the quest scene from a fresh village with the daily bonus taken. The daily tab shows
 * first, with the hunt line and no progress quests. The progress tab then lists the four progress
 * quests instead. Switching back restores the hunt, and the close button returns to the village.
 */
package com.welmelor.bigRpg2.daily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welmelor.bigRpg2.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The quest scene from the village, its daily and progress tabs (no event tab), and back. */
@RunWith(RobolectricTestRunner.class)
public class QuestSceneTest {
	@Test
	public void theTabsShowTheDailyQuestAndTheProgressList() throws Exception {
		Daily.enterVillage();
		Daily.redeemDailyBonus();
		Daily.tapPicture("QuestBtn");
		assertTrue(GameHost.waitForScene("QuestScene", 10));
		// One second of game time lets the scene lay out the tab before its texts are searched.
		GameHost.advance(1);

		assertEquals("the gold bar", "1000", Daily.barNumber("GoldBar"));
		assertNotNull(Daily.findText("每日任務"));
		assertNull("no event quest, no tab", Daily.findText("活動任務"));
		// The hunt line has a count after 狩獵, a monster name, then "(done / target)" in brackets.
		assertNotNull("the daily hunt", Daily.shows(t -> t.getText().matches("狩獵\\d+隻.+ \\(\\d+ / \\d+\\)")));
		assertNull(Daily.findText("提升等級"));

		Daily.tapText("進度任務");
		GameHost.advance(1);
		assertNull(Daily.findText("狩獵"));
		for (final String quest : new String[] { "提升等級", "強化成功", "強化失敗", "通關關卡" }) {
			assertNotNull(quest, Daily.findText(quest));
		}
		// A fresh character's progress quests include one at 0 of a 20 target.
		assertNotNull(Daily.findText("0 / 20"));

		Daily.tapText("每日任務");
		GameHost.advance(1);
		assertNotNull(Daily.findText("狩獵"));
		Daily.tapPicture("CloseBtn");
		assertTrue(GameHost.waitForScene("VillageScene", 10));
	}
}
