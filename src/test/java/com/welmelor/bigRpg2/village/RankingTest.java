package com.welmelor.bigRpg2.village;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welmelor.bigRpg2.character.player.PlayerData;
import com.welmelor.bigRpg2.character.player.MainPlayer;
import com.welmelor.bigRpg2.system.Values;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.leaderboard.LeaderboardService;

/** The rank button shows the leaderboard; a level-up submits the total level under the character's name. */
@RunWith(RobolectricTestRunner.class)
public class RankingTest {
	@Test
	public void theBoardShowsAndALevelUpIsSubmitted() throws Exception {
		Hub.enterVillage();
		Hub.tap("RankBtn");
		// One tap opens the board exactly once.
		assertEquals(1, LeaderboardService.getShowCount());

		// The result screen's reward (GameScene.loadReward) gives a battle's experience.
		final PlayerData data = MainPlayer.getInstance().mPlayerData;
		// Exactly one level's worth of experience takes level 1 to 2, and 2 is submitted under
		// player01.
		assertTrue(data.addExp(data.getMaxExp()));
		assertEquals(Collections.singletonMap("player01", 2L), LeaderboardService.getScores());

		// One level below the cap, a gain worth more than the last two levels rises only to the cap.
		data.setLevel(Values.MAX_LV._getOriginalValue() - 1);
		final int points = MainPlayer.getInstance().getAbilityPoint();
		// Three levels' worth is more than the one level left below the cap, yet the level stops
		// at the cap.
		assertTrue(data.addExp(data.getMaxExp() * 3));
		assertEquals(Values.MAX_LV._getOriginalValue().intValue(), data.getLevel());
		// The capped gain adds 3 ability points in all.
		assertEquals(points + 3, MainPlayer.getInstance().getAbilityPoint());
		// The submitted score is 3 while the level is the cap, so the score is not the level
		// itself.
		assertEquals(Collections.singletonMap("player01", 3L), LeaderboardService.getScores());
	}
}
