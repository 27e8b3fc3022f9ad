package com.welmelor.bigRpg2.battle;

import static org.junit.Assert.*;

import com.welmelor.bigRpg2.GameHost;
import com.welmelor.bigRpg2.character.BaseCharacter;
import com.welmelor.bigRpg2.character.monster.MonsterMgr;
import com.welmelor.bigRpg2.character.player.MainPlayer;
import com.welmelor.bigRpg2.drop.DropMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** In single mode a stage button starts the battle, which is set up for its area and stage. */
@RunWith(RobolectricTestRunner.class)
public class StageStartTest {
	@Test
	public void theBossStageStartsWithItsMonstersAndCostsOnePower() throws Exception {
		Play.toVillage(Play.WARRIOR);
		final MainPlayer player = MainPlayer.getInstance();
		// A saved frontier of 11-0 makes stage 9 of the first area reachable.
		player.mSaveFile.setInt("area", 11);
		player.mSaveFile.setInt("stage", 0);
		final int power = player.getPower();
		Play.toBattle("翠綠森林", 9);

		assertEquals(power - 1, player.getPower());
		// 20 + 5 * 9 regular monsters, then the boss, queued last (its level terms of hit points count 50 times).
		final MonsterMgr monsters = MonsterMgr.getInstance();
		// The total counts only the 65 regular monsters, while the queue holds 66.
		assertEquals(65, monsters.mTotalAmount._getOriginalValue().intValue());
		assertEquals(66, monsters.mMonsterDataList.size());
		assertTrue(monsters.mMonsterDataList.getLast().getAttribute(BaseCharacter.MAX_HP)
				> 20 * monsters.mMonsterDataList.getFirst().getAttribute(BaseCharacter.MAX_HP));
		// The frontier 11-0 is one stage past 10-9: the drop roll's bound is 3000 + 200.
		assertEquals(3200, DropMgr.getInstance().mDropRate._getOriginalValue().intValue());
		assertTrue(GameHost.texts().toString(), GameHost.texts().contains("65"));
		// No monster is on the field at the start; after 3.5 s, 12 are.
		assertTrue(monsters.mMonsterList.isEmpty());

		GameHost.advance(3.5);
		assertEquals(12, monsters.mMonsterList.size());
	}
}
