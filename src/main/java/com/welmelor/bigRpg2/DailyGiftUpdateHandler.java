/*
 * Handles the server-time reply for DailyGiftMgr and applies the daily reset. A reply starting
 * with "@" carries the server time, which is checked against the save file's "ld" value. A
 * next-day result extends the "cd" streak, an older one restarts it at 1, and the same day only
 * fires the callback. For any "@" reply the file is then saved and the manager marked checked.
 */
package com.welmelor.bigRpg2;

import android.util.Log;

import com.welmelor.bigRpg2.character.player.MainPlayer;
import com.welmelor.bigRpg2.item.Warehouse;
import com.welmelor.lib.network.YoWebAccessor;
import com.welmelor.lib.util.tool.YoCalendar;

public final class DailyGiftUpdateHandler extends YoWebAccessor.YoWebUpdateHandler{
	final DailyGiftMgr giftMgr;
	private final DailyGiftMgr.ICheckGiftHandler handler;
	
	public DailyGiftUpdateHandler(DailyGiftMgr mgr, DailyGiftMgr.ICheckGiftHandler hand){
		giftMgr = mgr;
		handler = hand;
	}
	
	@Override
	public final void onGetResult(String result) {
		// Any reply without the leading "@" is only logged: no state changes, and mHasChecked
		// stays false.
		if (!result.startsWith("@")){
			Log.e("DailyGiftMgr", "Daily Gift error result:" + result);
		}else{
			// Everything after the "@" is the server time; it is later stored under "ld" and
			// compared by isToday.
			String serverDate = result.substring(1, result.length());
			String saveDate = giftMgr.mDailyGiftFile.getString("ld", "");
			Log.i("DailyGiftMgr", "saveDate:" + saveDate + ",serverDate:" + serverDate);
			
			int continuousDay;
			if (YoCalendar.getInstance().isNextDay(serverDate, saveDate)){
				// With no stored date the streak starts from 0, so this branch stores 1; otherwise
				// a saved 4 becomes 5.
				if (saveDate.equals(""))continuousDay = 0;
				else continuousDay = giftMgr.mDailyGiftFile.getInt("cd", 0);
				continuousDay += 1;
				MainPlayer.getInstance().setContinuousDay(continuousDay);
				giftMgr.mDailyGiftFile.setInt("cd", continuousDay);
				
				// Per-day resets. Daily bonus, free chest and cloud save become available, diamond
				// purchase time goes to 1 with amount 0, and the saved-today flag is cleared. The
				// third branch repeats the same resets.
				MainPlayer.getInstance().setIsDailyBonus(true);
				MainPlayer.getInstance().setIsFreeChest(true);
				MainPlayer.getInstance().setIsCanSaveToCloud(true);
				Warehouse.getInstance().setDiamondPurchaseTime(1);
				Warehouse.getInstance().setDiamondBuyAmount(0);
				MainPlayer.getInstance().setIsSavedToday(false);
				
				// The callback runs before "ld" is updated and before save(), so the file still
				// holds the previous date at this point.
				handler.onDailyGift();
				giftMgr.mDailyGiftFile.setString("ld", serverDate);
			}else if (DailyGiftMgr.isToday(serverDate, saveDate)){
				handler.onDailyGift();
			}else if (YoCalendar.getInstance().isPastGivenDay(serverDate, saveDate)){
				continuousDay = giftMgr.mDailyGiftFile.getInt("cd", 1);
				
				MainPlayer.getInstance().setIsDailyBonus(true);
				MainPlayer.getInstance().setIsFreeChest(true);
				MainPlayer.getInstance().setIsCanSaveToCloud(true);
				Warehouse.getInstance().setDiamondPurchaseTime(1);
				Warehouse.getInstance().setDiamondBuyAmount(0);
				MainPlayer.getInstance().setIsSavedToday(false);
				
				MainPlayer.getInstance().setContinuousDay(1);
				giftMgr.mDailyGiftFile.setInt("cd", 1);
				
				handler.onDailyGift();
				giftMgr.mDailyGiftFile.setString("ld", serverDate);
			}
			
			// Runs after all three branches and also when none matched, in which case the file is
			// written unchanged.
			giftMgr.mDailyGiftFile.save();
			giftMgr.mHasChecked = true;
		}
	}
}
