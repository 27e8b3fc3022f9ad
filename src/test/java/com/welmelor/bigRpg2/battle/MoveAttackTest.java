package com.welmelor.bigRpg2.battle;

import static com.welmelor.bigRpg2.GameHost.advance;
import static org.junit.Assert.*;

import com.welmelor.bigRpg2.character.player.MainPlayer;
import com.welmelor.bigRpg2.character.player.PlayerEntity;
import com.welmelor.lib.YoActivity;

import org.anddev.andengine.input.touch.TouchEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The arrows move (the camera follows, the edge holds), the held attack, the jump and air attack; the sword's skill. */
@RunWith(RobolectricTestRunner.class)
public class MoveAttackTest {
	@Test
	public void theArrowsMoveTheHeldButtonRepeatsTheSwingAndTheJumpAttacksInTheAir() throws Exception {
		Play.toVillage(Play.WARRIOR);
		// Levels enough to outlast the monsters that come after 3 s.
		Play.train(200000, 0, 0);
		Play.toBattle("翠綠森林", 0);
		advance(0.5);
		final PlayerEntity player = MainPlayer.getInstance().mPlayerCtrl.mPlayerEntity;

		// Before the monsters come (a hit ends a jump): the jump lifts the player, the sword's
		// air attack sends its wave, and the player lands.
		Play.tapAt(750, 400);
		boolean wave = false;
		float top = player.getY();
		for (int i = 0; i < 8; i++) {
			advance(0.05);
			wave |= player.mSwordWave.isVisible();
			top = Math.min(top, player.getY());
		}
		assertTrue(wave);
		// The player rises above y 250 from the ground at about 333.
		assertTrue(top < 250);
		advance(1);
		assertEquals(333, player.getY(), 10);
		assertTrue(!player.getIsJump());

		// The right arrow held for a second moves 180 px; the camera keeps the player centred.
		final float x0 = player.getX();
		Play.touch(220, 400, TouchEvent.ACTION_DOWN);
		advance(1);
		Play.touch(220, 400, TouchEvent.ACTION_UP);
		// The walk is 180 px a second.
		assertEquals(x0 + 180, player.getX(), 15);
		advance(0.5);
		// The camera needs the half second to catch up with the player.
		assertEquals(player.getX(), YoActivity.CAMERA.getCenterX(), 1);
		final float x1 = player.getX();
		advance(0.5);
		// Once the arrow is let go the player does not drift.
		assertEquals(x1, player.getX(), 0.1);
		// Held left long enough to cross the edge, the player stops at x 30.
		Play.touch(60, 400, TouchEvent.ACTION_DOWN);
		advance(4);
		// The left edge holds the player at x 30, however long the arrow is held.
		assertEquals(30, player.getX(), 0.1);
		Play.touch(60, 400, TouchEvent.ACTION_UP);

		// The held attack button swings again every 0.31 s, and stops when let go.
		Play.touch(660, 425, TouchEvent.ACTION_DOWN);
		// At one swing every 0.31 s, 1.3 s hold swings at 0, 0.31, 0.62 and 0.93, at least 4.
		assertTrue(swings(player, 1.3) >= 4);
		Play.touch(660, 425, TouchEvent.ACTION_UP);
		// No swing starts once the button is up.
		assertEquals(0, swings(player, 1));


		// The sword's skill costs 30 MP.
		assertEquals(30, SkillPotionTest.press(player, 568, 425));
	}

	/** Counts the sword swings (the hand turning from rest) over the given time. */
	private static int swings(final PlayerEntity pPlayer, final double pSeconds) {
		int swings = 0;
		// A swing counts once, when the hand leaves rest; one already under way at the start is
		// not counted.
		boolean atRest = pPlayer.mRHand.getRotation() == 0;
		for (double t = 0; t < pSeconds; t += 0.05) {
			advance(0.05);
			final boolean rest = pPlayer.mRHand.getRotation() == 0;
			if (atRest && !rest) {
				swings++;
			}
			atRest = rest;
		}
		return swings;
	}
}
