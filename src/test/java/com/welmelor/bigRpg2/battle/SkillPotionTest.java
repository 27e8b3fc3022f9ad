package com.welmelor.bigRpg2.battle;

import static com.welmelor.bigRpg2.GameHost.advance;
import static org.junit.Assert.*;

import com.welmelor.bigRpg2.GameHost;
import com.welmelor.bigRpg2.character.monster.MonsterMgr;
import com.welmelor.bigRpg2.character.player.MainPlayer;
import com.welmelor.bigRpg2.character.player.PlayerEntity;
import com.welmelor.bigRpg2.item.Potion;
import com.welmelor.bigRpg2.projectile.ProjectileMgr;

import org.anddev.andengine.input.touch.TouchEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The staff's skill and its MP cost ("NoMp" when short), the battle potions; the fireballs. */
@RunWith(RobolectricTestRunner.class)
public class SkillPotionTest {
	@Test
	public void theSkillSpendsItsManaUntilShortAndThePotionSlotRefillsItUntilEmpty() throws Exception {
		Play.toVillage(Play.WIZARD);
		// Levels enough to outlast the monsters, with 300 MP.
		Play.train(200000, 0, 0);
		Play.toBattle("翠綠森林", 0);
		advance(0.5);
		final PlayerEntity player = MainPlayer.getInstance().mPlayerCtrl.mPlayerEntity;
		final int max = player.getMaxMp();
		assertEquals(max, player.getMp());

		// A staff's thunder costs 50 MP; when short, the cast goes on weakened and "NoMp" shows.
		// (The starting staff may bring MP and its regeneration: the MP is read at the press.)
		assertEquals(50, press(player, 568, 425));
		assertTrue(GameHost.texts().contains((max - 50) + "/" + max));
		// At most ten more casts, so a staff that regenerates MP cannot keep the loop going
		// forever.
		for (int i = 0; i < 10 && player.getMp() >= 50; i++) {
			advance(1.5);
			assertEquals(50, press(player, 568, 425));
		}
		advance(1.5);
		// Once below 50 MP, a cast takes nothing.
		assertEquals(0, press(player, 568, 425));
		assertTrue(Play.anyVisible(ProjectileMgr.getInstance().mNoMpList));
		advance(2.5);

		// The second slot holds ten MP potions of 10 points; the emptied slot is cleared.
		final Potion potion = MainPlayer.getInstance().getPotion(2);
		// A potion raises MP, so the MP taken comes out negative.
		assertEquals(-10, press(player, 451, 420));
		assertEquals(9, potion.mAmount._getOriginalValue().intValue());
		for (int i = 0; i < 9; i++) {
			press(player, 451, 420);
		}
		assertNull(MainPlayer.getInstance().getPotion(2));
		assertFalse(potion.mIsEquiped);
		// Pressing the cleared slot changes nothing.
		assertEquals(0, press(player, 451, 420));

		// The staff: the held attack's fireballs bring the monsters down.
		final int remain = MonsterMgr.getInstance().getRemainEnemyAmount();
		Play.touch(660, 425, TouchEvent.ACTION_DOWN);
		advance(5);
		Play.touch(660, 425, TouchEvent.ACTION_UP);
		assertTrue(MonsterMgr.getInstance().getRemainEnemyAmount() < remain);
	}

	/** Presses and lets go of the button; the MP it took. */
	static int press(final PlayerEntity pPlayer, final float pX, final float pY) {
		// MP is read before the touch, and the 0.1 s pause comes after the difference, so
		// regeneration during the pause is not counted.
		final int mp = pPlayer.getMp();
		Play.touch(pX, pY, TouchEvent.ACTION_DOWN);
		Play.touch(pX, pY, TouchEvent.ACTION_UP);
		final int spent = mp - pPlayer.getMp();
		advance(0.1);
		return spent;
	}
}
