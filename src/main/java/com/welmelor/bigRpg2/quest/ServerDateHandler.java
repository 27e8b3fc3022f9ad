/*
 * Handles the server's reply to QuestMgr.load. When the reply is an '@'-prefixed date past the one
 * saved under 'date', it rerolls the daily quest without reward, refills the daily count, stores
 * the new date and saves.
 */
package com.welmelor.bigRpg2.quest;

import android.util.Log;

import com.welmelor.lib.network.YoWebAccessor;
import com.welmelor.lib.util.tool.YoCalendar;

final class ServerDateHandler extends YoWebAccessor.YoWebUpdateHandler {

	final QuestMgr mMgr;

	ServerDateHandler(QuestMgr mgr) {
		mMgr = mgr;
	}

	@Override
	public void onGetResult(String result) {

		// Resets the daily quest once the server date has passed the saved date
		if (result.startsWith("@")) {
			String serverDate = result.substring(1, result.length());
			String saveDate = mMgr.mSaveFile.getString("date", "");
			Log.i("QuestMgr", "SaveDate:" + saveDate + ",serverDate:" + serverDate);
			if (YoCalendar.getInstance().isPastGivenDay(serverDate, saveDate)) {
				Log.i("QuestMgr", "Reset Quest");
				if (mMgr.mDailyQuest != null) {
					mMgr.mDailyQuest.complete(false);
				}
				// This runs after complete, which lowers the count for the daily quest, so the
				// refill is not undone.
				mMgr.mDailyQuestCount.set(mMgr.MAX_DAILY_QUEST_COUNT);	
				mMgr.mSaveFile.setString("date", YoCalendar.getDateFromDate(serverDate));
				mMgr.save();
			}
		}
	}

}
