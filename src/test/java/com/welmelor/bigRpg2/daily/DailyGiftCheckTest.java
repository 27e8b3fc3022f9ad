package com.welmelor.bigRpg2.daily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welmelor.bigRpg2.GameHost;
import com.welmelor.bigRpg2.character.player.MainPlayer;
import com.welmelor.bigRpg2.item.Bag;
import com.welmelor.bigRpg2.item.Warehouse;
import com.welmelor.lib.util.save.YoSaveFile;
import com.welmelor.lib.util.save.YoSaveManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Each village entry checks the server date against the saved one. The same day gives
 * nothing new; the next day extends the login streak, turns the daily bonus, free chest and cloud
 * save on again and resets the diamond purchase counters; missed days start the streak over.
 */
@RunWith(RobolectricTestRunner.class)
public class DailyGiftCheckTest {
	@Test
	public void theServerDayDrivesTheStreakAndTheDailyFlags() throws Exception {
		Daily.enterVillage();
		final YoSaveFile daily = YoSaveManager.getInstance().getSaveFile("daily");
		Daily.redeemDailyBonus();
		Daily.reenterVillage();
		// The second entry on the same day shows no bonus window.
		assertFalse("the same day: no second bonus", Daily.showsPicture("DailyWindow"));

		// what a day's play leaves: diamonds bought for gold twice, the free chest and the cloud save used
		Warehouse.getInstance().setDiamondBuyAmount(2);
		// After the next day these should read 0 and 1.
		Warehouse.getInstance().setDiamondPurchaseTime(4);
		MainPlayer.getInstance().setIsFreeChest(false);
		MainPlayer.getInstance().setIsCanSaveToCloud(false);
		// The server's clock now runs a day ahead, so the next entry counts as a new day.
		Daily.serverDaysAhead(1);
		Daily.reenterVillage();
		assertTrue(GameHost.waitFor(() -> Daily.showsPicture("DailyWindow"), 5));
		assertEquals("day 2 of the streak", 2, Daily.countPictures("DailyCheck"));
		assertEquals(2, daily.getInt("cd", 0));
		// Only the date part is compared, because the time of day moves during the test.
		assertEquals(Daily.serverTime(Daily.DAY).substring(0, 10), daily.getString("ld", "").substring(0, 10));
		assertTrue(MainPlayer.getInstance().getIsFreeChest());
		assertEquals(1, MainPlayer.getInstance().mIsCanSaveToCloud._getOriginalValue().intValue());
		assertEquals(0, MainPlayer.getInstance().mIsSavedToday._getOriginalValue().intValue());
		assertEquals(0, Warehouse.getInstance().getDiamondBuyAmount());
		assertEquals(1, Warehouse.getInstance().getDiamondPurchaseTime());
		final int gold = Bag.getInstance().getGold();
		Daily.redeemDailyBonus();
		// The second day gives 2000, against 1000 on the first.
		assertEquals(gold + 2000, Bag.getInstance().getGold());

		// Skipping days resets the streak to 1.
		Daily.serverDaysAhead(4);
		Daily.reenterVillage();
		assertTrue(GameHost.waitFor(() -> Daily.showsPicture("DailyWindow"), 5));
		assertEquals("days missed: the streak starts over", 1, Daily.countPictures("DailyCheck"));
		assertEquals(1, daily.getInt("cd", 0));
	}
}
