package com.welmelor.bigRpg2.battle;

import static com.welmelor.bigRpg2.GameHost.advance;
import static org.junit.Assert.*;

import com.welmelor.bigRpg2.GameHost;
import com.welmelor.bigRpg2.character.monster.MonsterEntity;
import com.welmelor.bigRpg2.character.monster.MonsterMgr;
import com.welmelor.bigRpg2.character.player.MainPlayer;
import com.welmelor.bigRpg2.character.player.PlayerEntity;
import com.welmelor.bigRpg2.hud.GameHud;
import com.welmelor.bigRpg2.projectile.ProjectileMgr;
import com.welmelor.lib.YoActivity;

import org.anddev.andengine.input.touch.TouchEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The damage rules, criticals, block, alarm, regeneration, a miss; 11-1's monsters chase and shoot. */
@RunWith(RobolectricTestRunner.class)
public class MonsterFightTest {
	@Test
	public void hitsFollowTheDamageRulesAndShootingMonstersChaseAndHitThePlayer() throws Exception {
		Play.toVillage(Play.ARCHER);
		final MainPlayer main = MainPlayer.getInstance();
		main.mPlayerData.addExp(8000000);
		// 30 and 20 are the block and the regeneration that the checks below rely on.
		main.mAbilitys.get(7)._generateCheckValue(30);
		main.mAbilitys.get(8)._generateCheckValue(20);
		main.mPlayerData.updateAttributeValue();
		// Area 11 makes the battle 11-1, whose monsters shoot.
		main.mSaveFile.setInt("area", 11);
		Play.toBattle("幽暗洞窟", 0);
		advance(0.3);
		final PlayerEntity player = main.mPlayerCtrl.mPlayerEntity;
		final int def = main.mPlayerData.getAttribute(3);
		final int max = player.getMaxHp();
		assertEquals("the bow's skill costs 20 MP", 20, SkillPotionTest.press(player, 568, 425));

		// Attack 100 takes 80 to 100 before defence, so a roll of 0.8 to 1.0.
		assertLost(player, 80 - def, 100 - def, 100, 1000, 0);
		// Attack 1 still takes exactly 1, however high the defence.
		assertLost(player, 1, 1, 1, 1000, 0);
		// Block 30 cancels a crit rate of 30; a crit rate of 1000 always crits: x1.8, red edges, shake.
		for (int i = 0; i < 5; i++) {
			// The crit is random, so five tries; none may crit while the block cancels it.
			assertLost(player, 80 - def, 100 - def, 100, 1000, 30);
		}
		// A certain crit is 1.8 times: 144 to 180 before defence.
		assertLost(player, 144 - def, 180 - def, 100, 1000, 1000);
		assertTrue(GameHud.getInstance().mRedLeft.isVisible());
		boolean shaken = false;
		for (int i = 0; i < 3; i++) {
			// The shake moves the camera's centre off its resting y of 240.
			shaken |= YoActivity.CAMERA.getCenterY() != 240;
			advance(0.05);
		}
		assertTrue(shaken);
		advance(0.3);
		assertEquals(240, YoActivity.CAMERA.getCenterY(), 0);

		// At 30 % HP the edges pulse; regeneration (20, and the bow's) gives a tenth of it a second.
		player.damage((int) ((player.getHp() - max * 3 / 10 + def) / 0.8f) + 2, 1000, 0, 4, 1);
		assertTrue(player.getHp() <= max * 3 / 10);
		assertTrue(GameHud.getInstance().mAlert);
		final int hp = player.getHp();
		advance(2);
		final int regen = main.mPlayerData.getAttribute(8) / 10;
		// Two seconds give two or three ticks of a tenth of attribute 8, as a tick may fall at
		// either end.
		assertTrue(player.getHp() - hp >= 2 * regen && player.getHp() - hp <= 3 * regen);
		player.addHpPercent(100);
		assertFalse(GameHud.getInstance().mAlert);
		assertTrue(GameHost.texts().contains(max + "/" + max));

		// The player walks off; the monsters follow and shoot until a bullet hits.
		advance(1.5);
		boolean bullet = false;
		// The right arrow is held for 2.5 s, walking the player away.
		Play.touch(220, 400, TouchEvent.ACTION_DOWN);
		for (int i = 0; i < 50; i++) {
			bullet |= bulletFlies();
		}
		Play.touch(220, 400, TouchEvent.ACTION_UP);
		final float monstersX = averageX();
		for (int i = 0; i < 60; i++) {
			bullet |= bulletFlies();
		}
		// The monsters follow by more than 50 px.
		assertTrue(averageX() > monstersX + 50);
		// Up to 30 s of frames, stopping at the first HP lost.
		for (int i = 0; i < 600 && player.getHp() == max; i++) {
			bullet |= bulletFlies();
		}
		assertTrue(bullet);
		assertTrue(player.getHp() < max);

		// A hit rate far below the monster's dodge misses and shows "Miss".
		final MonsterEntity monster = MonsterMgr.getInstance().mMonsterList.get(0);
		final int monsterHp = monster.getHp();
		// A hit of -1000 against any dodge misses; damage returns false and takes no HP.
		assertFalse(monster.damage(0, 100, -1000, 0, 0, 0, 6, 0));
		assertEquals(monsterHp, monster.getHp());
		assertTrue(Play.anyVisible(ProjectileMgr.getInstance().mMiss0List));
	}

	private static void assertLost(final PlayerEntity pPlayer, final int pMin, final int pMax, final int pAtk, final int pHit, final int pCri) {
		final int before = pPlayer.getHp();
		// damage returns true for a hit that lands.
		assertTrue(pPlayer.damage(pAtk, pHit, pCri, 4, 1));
		final int lost = before - pPlayer.getHp();
		assertTrue(lost + " not in " + pMin + ".." + pMax, lost >= pMin && lost <= pMax);
	}

	/** Advances a twentieth of a second; whether a monster's bullet flies then. */
	private static boolean bulletFlies() {
		advance(0.05);
		return Play.anyVisible(ProjectileMgr.getInstance().mBulletList);
	}

	private static float averageX() {
		float sum = 0;
		for (final MonsterEntity m : MonsterMgr.getInstance().mMonsterList) {
			sum += m.getX();
		}
		return sum / MonsterMgr.getInstance().mMonsterList.size();
	}
}
