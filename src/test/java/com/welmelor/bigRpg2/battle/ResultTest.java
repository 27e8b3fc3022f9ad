package com.welmelor.bigRpg2.battle;

import static com.welmelor.bigRpg2.GameHost.advance;
import static org.junit.Assert.*;

import com.welmelor.bigRpg2.GameHost;
import com.welmelor.bigRpg2.character.player.MainPlayer;
import com.welmelor.bigRpg2.character.player.PlayerData;
import com.welmelor.bigRpg2.hud.ResultHud;
import com.welmelor.bigRpg2.quest.QuestMgr;
import com.welmelor.bigRpg2.scene.GameScene;

import java.util.List;

import org.anddev.andengine.entity.IEntity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.leaderboard.LeaderboardService;
import standin.server.ServerStandIn;

/** The reward by rank (HP left) and kills, the result screen and its counts, and the level up. */
@RunWith(RobolectricTestRunner.class)
public class ResultTest {
	@Test
	public void aClearedStageIsRewardedByRankAndKillsAndLevelsThePlayerUp() throws Exception {
		Play.toVillage(Play.WARRIOR);
		final MainPlayer main = MainPlayer.getInstance();
		final PlayerData data = main.mPlayerData;
		Play.train(200000, 0, 0);
		data.addExp(data.getMaxExp() - data.getExp() - 10);
		final int level = data.getLevel();
		final int points = main.getAbilityPoint();
		final long ranked = LeaderboardService.getScores().get(data.getName());
		// The level quest, done by the training, is claimed: it starts again from 0.
		QuestMgr.getInstance().getProgressQuest(0).complete(true);
		Play.toBattle("翠綠森林", 0);
		final int[] earned = Play.fightAndPickUp();

		// The gold picked up until the reward is counted.
		final GameScene game = GameScene.getInstance();
		// Pickups are counted on every poll, because gold picked up after the last check would
		// otherwise be left out of the expected reward.
		assertTrue(GameHost.waitFor(() -> {
			Play.noteEarnings(game, earned);
			return ResultHud.getInstance().isVisible();
		}, 10));
		final int hp = main.mPlayerCtrl.mPlayerEntity.getHpPercent();
		// HP percent to rank: 90 and up is 0, 60 and up is 1, 30 and up is 2, anything lower is 3.
		final int rank = hp >= 90 ? 0 : hp >= 60 ? 1 : hp >= 30 ? 2 : 3;
		assertEquals(rank, Play.rank());
		// For example, 100 gold picked up at rank 0 gives (100 + 220 + 20) * 2 = 680; at rank 3 it
		// gives 340 * 1.2 = 408.
		final int gold = (int) ((earned[0] + (10 + 1) * 20 + 20) * (1 + new float[] { 1f, 0.8f, 0.5f, 0.2f }[rank]));

		// The window waits above the screen until the rank, once shown, is tapped away.
		final IEntity window = ResultHud.getInstance().getChild(0);
		Play.tapAt(400, 240);
		advance(3);
		assertEquals(-520, window.getY(), 0);
		Play.tapAt(400, 240);
		assertTrue(GameHost.waitFor(() -> window.getY() == 0, 3));
		boolean countingUp = false;
		// The shown gold is sampled every 0.05 s for 2 s; one value strictly between 0 and the
		// final sum shows that it counts up rather than jumping.
		for (int i = 0; i < 40; i++) {
			advance(0.05);
			final int shown = Integer.parseInt(Play.spriteTexts(window).get(1));
			countingUp |= shown > 0 && shown < gold;
		}
		assertTrue(countingUp);
		final List<String> numbers = Play.spriteTexts(window);
		assertEquals("40", numbers.get(0));
		assertEquals(String.valueOf(gold), numbers.get(1));

		// 10 exp short of the level, the 40 won level the player up.
		assertEquals(level + 1, data.getLevel());
		// Ten were missing, so 40 - 10 = 30 carry over into the new level.
		assertEquals(30, data.getExp());
		assertEquals(points + 3, main.getAbilityPoint());
		// Integer division: at level 10 this gives 5 + 2 = 7.
		assertEquals(5 + (level + 1) / 5, main.getMaxPower());
		assertEquals(main.getMaxPower(), main.getPower());
		assertEquals(ranked + 1, LeaderboardService.getScores().get(data.getName()).longValue());
		// The quest was restarted from 0 above, so this one level up makes it 1.
		assertEquals(1, QuestMgr.getInstance().getProgressQuest(0).mParam.mProgress._getOriginalValue().intValue());
		// The character is saved to the server in the background, so this polls for up to 5 s.
		assertTrue(GameHost.waitFor(() -> String.valueOf(ServerStandIn.getCharJson(GameHost.ACCOUNT)).contains("\"lv\":" + (level + 1)), 5));
		// The OK button waits off screen until the effect, once its wings are open, is tapped away.
		final IEntity ok = (IEntity) Play.field(ResultHud.getInstance(), "mOkBtn");
		assertTrue(ok.getX() > 800);
		advance(2);
		Play.tapAt(400, 240);
		assertEquals(302, ok.getX(), 0);
	}
}
