/*
 * Sets power one below full with the regeneration clock at now, then opens the login award, which
 * is not ready yet. After five minutes of game time it opens and spins the wheel. The test records
 * gold, power and free bag slots beforehand and then requires exactly one of them to change by one
 * prize. Afterwards the countdown starts again.
 */
package com.welmelor.bigRpg2.daily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.welmelor.bigRpg2.GameHost;
import com.welmelor.bigRpg2.character.player.MainPlayer;
import com.welmelor.bigRpg2.item.Bag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The lucky spin wheel opens after its five-minute countdown and gives one prize. */
@RunWith(RobolectricTestRunner.class)
public class SpinWheelTest {
	@Test
	public void theWheelGivesOnePrizeAfterItsCountdown() throws Exception {
		Daily.createCharacter();
		// With power below full, a power prize can show a visible gain; the clock set to now keeps
		// regeneration from adding power during the test.
		Daily.playerSave().setInt("Power", 4); // one battle fought: a power prize can show
		Daily.playerSave().setString("PowerTime", Daily.serverTime(0));
		Daily.playerSave().save();
		Daily.selectCharacter();
		Daily.redeemDailyBonus();

		Daily.tapPicture("LoginAward");
		assertFalse("the wheel waits for its countdown", Daily.showsPicture("Wheel"));
		// 300 seconds is the five-minute countdown.
		GameHost.advance(300);
		assertNotNull(Daily.findPicture("LoginAward"));
		final int gold = Bag.getInstance().getGold();
		final int power = MainPlayer.getInstance().getPower();
		// An item prize fills a slot, so it shows as one fewer free slot.
		final int freeSlots = Bag.getInstance().mFreeSlot._getOriginalValue();

		Daily.tapPicture("LoginAward");
		assertTrue(Daily.showsPicture("Wheel"));
		assertNotNull("the gold slices", Daily.findText("x500"));
		Daily.tapPicture("Wheel");
		assertTrue(GameHost.waitFor(() -> Daily.showsPicture("Congratulation"), 10));
		GameHost.advance(1.5);

		// Each term is 1 only for its own prize: gold up by 500, power up by 1, or one slot used.
		// A gold prize gives 1 + 0 + 0 = 1; no prize, or two prizes, fails the check.
		final int won = (Bag.getInstance().getGold() - gold == 500 ? 1 : 0)
				+ (MainPlayer.getInstance().getPower() - power == 1 ? 1 : 0)
				+ (freeSlots - Bag.getInstance().mFreeSlot._getOriginalValue() == 1 ? 1 : 0);
		assertEquals("gold, power or an item: " + GameHost.texts(), 1, won);
		Daily.tapPicture("Congratulation");
		assertFalse(Daily.showsPicture("Congratulation"));
		// 03:00 to 04:59 means a new five-minute countdown started and has run for under two
		// minutes.
		assertNotNull("the next countdown runs", Daily.shows(t -> t.getText().matches("0[34]:\\d\\d")));
	}
}
