/*
 * Calls the date, power and quest rules directly on fixed strings; only the quest test touches
 * shared state, QuestMgr's completion flag. Server times are written as HH;mm;ss, while
 * getDateFromDate and the saved time of calcuPassTime are given with colons.
 */
package com.welmelor.bigRpg2.daily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welmelor.bigRpg2.DailyGiftMgr;
import com.welmelor.bigRpg2.PowerRestoreMgr;
import com.welmelor.bigRpg2.quest.Quest;
import com.welmelor.bigRpg2.quest.QuestMgr;
import com.welmelor.lib.util.tool.YoCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules area 8 rests on: server days, the minutes of power time, and how quests count. */
@RunWith(RobolectricTestRunner.class)
public class DailyRulesTest {
	@Test
	public void theNextServerDayCrossesMonthsAndYears() {
		// The next day is found across the year end here and across a leap day into March on the
		// next line.
		assertTrue(YoCalendar.isNextDay("2024-01-01 00;00;01", "2023-12-31 23;59;59"));
		assertTrue(YoCalendar.isNextDay("2024-03-01 08;00;00", "2024-02-29 22;00;00"));
		assertFalse("the same day", YoCalendar.isNextDay("2024-03-01 23;00;00", "2024-03-01 01;00;00"));
		assertFalse("a day missed", YoCalendar.isNextDay("2024-03-03 01;00;00", "2024-03-01 23;00;00"));
		assertTrue("no saved day yet: the streak starts", YoCalendar.isNextDay("2024-03-03 01;00;00", ""));
		// Two times a month apart, with the same day of month and clock time, are not the same
		// day, so the month takes part in the comparison.
		assertFalse("a month apart, same day of month", DailyGiftMgr.isToday("2024-04-01 10;00;00", "2024-03-01 10;00;00"));
		assertFalse("unreadable", DailyGiftMgr.isToday("2024-03-01 10;00;00", "yesterday"));
	}

	@Test
	public void theDailyQuestResetsFromTheDayAfterItsSavedServerDay() {
		// Gives the same time on the following day, across the year end, in the semicolon format.
		final String next = YoCalendar.getDateFromDate("2023-12-31 18:30:00");
		assertEquals("2024-01-01 18;30;00", next);
		// The last second before the given day is not past it, yet its first second is, even
		// though the saved time is 18:30.
		assertFalse(YoCalendar.isPastGivenDay("2023-12-31 23;59;59", next));
		assertTrue("any time of that day", YoCalendar.isPastGivenDay("2024-01-01 00;00;01", next));
	}

	@Test
	public void powerTimeCountsWholeMinutesAcrossMidnight() {
		// From 23:00:00 to 01:05:59 the next day is 2 h 5 min 59 s, which counts as 125 whole
		// minutes; the 59 seconds are dropped.
		assertEquals(125, PowerRestoreMgr.calcuPassTime("2024-01-02 01;05;59", "2024-01-01 23:00:00"));
		assertEquals(3 * 24 * 60, PowerRestoreMgr.calcuPassTime("2024-03-04 12;00;00", "2024-03-01 12;00;00"));
		assertEquals("nothing saved", 0, PowerRestoreMgr.calcuPassTime("2024-01-02 01;05;59", ""));
		assertEquals("unreadable", 0, PowerRestoreMgr.calcuPassTime("2024-01-02 01;05;59", "noon"));
	}

	@Test
	public void questsCountTheirOwnEventsUpToTheTarget() {
		final Quest hunt = new Quest("5,3,0,2,0");   // two of monster 3
		final Quest enhance = new Quest("1,0,19,20,1");
		QuestMgr.getInstance().mIsHaveMissionComplete = false;

		hunt.addProgress(5, 4);
		hunt.addProgress(1, -1);
		assertEquals("another monster, another kind of event", 0, hunt.getProgress());
		// The matching kind and monster add one step, so the last assertion finds 1 of 2.
		hunt.addProgress(5, 3);
		enhance.addProgress(5, 3);
		assertFalse(QuestMgr.getInstance().mIsHaveMissionComplete);
		enhance.addProgress(1, -1);                    // an enhance success counts for any quest of its kind
		assertEquals(20, enhance.getProgress());
		// The flag was cleared above, so only this completion could have set it.
		assertTrue(QuestMgr.getInstance().mIsHaveMissionComplete);
		enhance.addProgress(1, -1);
		assertEquals("held at the target", 20, enhance.getProgress());
		assertEquals(1000, enhance.getRewardValue());
		assertEquals(1, hunt.getProgress());
	}
}
