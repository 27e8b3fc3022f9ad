/*
 * Seeds the progress quests with the level-up quest already at 5 of 5, opens the progress tab and
 * claims it. The test then checks the gold, the new target shown, the single claim button gone and
 * the rewritten save.
 */
package com.welmelor.bigRpg2.daily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welmelor.bigRpg2.GameHost;
import com.welmelor.bigRpg2.item.Bag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A finished progress quest pays its gold and starts over with a larger target. */
@RunWith(RobolectricTestRunner.class)
public class ProgressQuestClaimTest {
	@Test
	public void aFinishedProgressQuestPaysAndGrows() throws Exception {
		Daily.createCharacter();
		// Quests are separated by '!' and their fields by ','; the first quest's "5,5" shows as "5
		// / 5", and after the claim it is saved as "0,0,0,10,1": count reset, target 5 raised to
		// 10.
		Daily.playerSave().setString("prog", "0,0,5,5,1!1,0,3,20,1!2,0,0,100,1!3,0,0,20,1"); // five level-ups made
		Daily.playerSave().save();
		Daily.selectCharacter();
		Daily.redeemDailyBonus();
		Daily.tapPicture("QuestBtn");
		GameHost.waitForScene("QuestScene", 10);
		Daily.tapText("進度任務");
		GameHost.advance(1);
		assertNotNull(Daily.findText("5 / 5"));
		assertNotNull("unfinished quests", Daily.findText("3 / 20"));
		// Read just before the claim, so the check sees only the claim's 1000 and not the daily
		// bonus.
		final int gold = Bag.getInstance().getGold();

		Daily.tapText("領取獎勵");
		assertEquals(gold + 1000, Bag.getInstance().getGold());
		assertNotNull("five more level-ups", Daily.findText("0 / 10"));
		assertNull("one claim", Daily.findText("領取獎勵"));
		assertTrue(Daily.playerSave().getString("prog", "").startsWith("0,0,0,10,1!1,0,3,20,1"));
	}
}
