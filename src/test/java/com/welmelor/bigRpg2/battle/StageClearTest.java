package com.welmelor.bigRpg2.battle;

import static org.junit.Assert.*;

import com.welmelor.bigRpg2.GameHost;
import com.welmelor.bigRpg2.character.monster.MonsterMgr;
import com.welmelor.bigRpg2.character.player.MainPlayer;
import com.welmelor.bigRpg2.quest.Quest;
import com.welmelor.bigRpg2.quest.QuestMgr;
import com.welmelor.bigRpg2.scene.GameScene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Monsters die (kill quest, remaining count), drops are picked up, and the cleared frontier stage moves the saved progress on. */
@RunWith(RobolectricTestRunner.class)
public class StageClearTest {
	@Test
	public void killingEveryMonsterWhilePickingUpDropsClearsTheStage() throws Exception {
		Play.toVillage(Play.WARRIOR);
		final MainPlayer main = MainPlayer.getInstance();
		Play.train(8000000, 80, 80); // drop rates at which a battle of 20 all but surely drops something (within the level's 3 points a level)
		// A daily quest to kill 50 of monster 0, the only kind of stage 10-1.
		QuestMgr.getInstance().mDailyQuest = new Quest("5,0,0,50,0");
		final int cleared = QuestMgr.getInstance().getProgressQuest(3).mParam.mProgress._getOriginalValue();
		Play.toBattle("翠綠森林", 0);
		final GameScene game = GameScene.getInstance();
		assertTrue(GameHost.texts().contains("20"));
		// A killed monster leaves the remaining count at once, before its body comes back as the next one.
		assertTrue(GameHost.waitFor(() -> !MonsterMgr.getInstance().mMonsterList.isEmpty(), 5));
		MonsterMgr.getInstance().mMonsterList.get(0).die();
		GameHost.advance(1.5);
		assertTrue(GameHost.texts().toString(), GameHost.texts().contains("19"));

		final int[] earned = Play.fightAndPickUp();

		assertTrue(game.mIsGameOver);
		assertEquals(0, MonsterMgr.getInstance().getRemainEnemyAmount());
		assertTrue(GameHost.texts().contains("0"));
		assertEquals(20, QuestMgr.getInstance().mDailyQuest.mParam.mProgress._getOriginalValue().intValue());
		assertTrue(earned[0] + " gold, " + earned[1] + " items", earned[0] > 0 || earned[1] > 0);

		assertTrue(main.mIsHaveBattle);
		assertEquals(10, main.getAreaProgress());
		assertEquals(1, main.getStageProgress());
		assertEquals(cleared + 1, QuestMgr.getInstance().getProgressQuest(3).mParam.mProgress._getOriginalValue().intValue());
	}
}
