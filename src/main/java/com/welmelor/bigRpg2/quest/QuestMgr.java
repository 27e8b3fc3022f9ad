/*
 * A lazily created singleton that holds the player's quests: one daily quest, a list of progress
 * quests, and optional event and time quests. load must run before quest or save, because it opens
 * the per-character save file. It restores or creates each quest, then requests the server date so
 * ServerDateHandler can reset the daily quest. quest passes each event to every quest, and save
 * writes the daily quest, the '!'-joined progress quests and the remaining daily count.
 */
package com.welmelor.bigRpg2.quest;

import com.welmelor.lib.network.YoWebAccessor;
import com.welmelor.lib.util.YoInt;
import com.welmelor.lib.util.save.YoSaveFile;
import com.welmelor.lib.util.save.YoSaveManager;

import java.util.ArrayList;

import org.anddev.andengine.util.MathUtils;

public final class QuestMgr {

	static QuestMgr instance;
	public static QuestMgr getInstance() {
		if (instance == null) {
			instance = new QuestMgr();
		}
		return instance;
	}

	YoSaveFile mSaveFile;
	ArrayList<Quest> mProgressQuests = new ArrayList<Quest>();	
	public Quest mDailyQuest, mEventQuest, mTimeQuest;

	/**
	 * The full daily count. ServerDateHandler refills mDailyQuestCount from it on a new day.
	 */
	YoInt MAX_DAILY_QUEST_COUNT = new YoInt(5);
	YoInt mDailyQuestCount = new YoInt(MAX_DAILY_QUEST_COUNT);


	QuestMgr() {
	}


	public final void load(int charID) {

		mSaveFile = YoSaveManager.getInstance().getSaveFile("player" + charID);

		mProgressQuests.clear();

		//desoveDailyQuest:
		String save = mSaveFile.getString("daily", "");

		// With no saved 'dayc', a new save starts with the full count of 5.
		mDailyQuestCount._generateCheckValue(mSaveFile.getInt("dayc", MAX_DAILY_QUEST_COUNT._getOriginalValue()));


		if (!save.equals("")) {
			final String[] info = save.split(",");

			if (info[1] != null) {
				// A saved daily id below 100 is kept. Otherwise a new type-5 quest is built and
				// completed without reward, which rerolls it, uses one daily count and saves.
				if (Integer.valueOf(info[1]) < 100 &&
						Integer.valueOf(info[1]) < 10000) {
					mDailyQuest = new Quest(save);
				} else {
					// The target is random from 50 up to (10 - remaining count) * 20. With a count
					// of 5 that is 50 to 100.
					Quest.Param param = new Quest.Param(0, 5, MathUtils.random(50, (10 - mDailyQuestCount._getOriginalValue()) * 20));
					mDailyQuest = new Quest(param);
					mDailyQuest.complete(false);
				}
			}

		} else {

			Quest.Param param = new Quest.Param(0, 5, MathUtils.random(50, (10 - mDailyQuestCount._getOriginalValue()) * 20));
			mDailyQuest = new Quest(param);
		}

		//desoveProgressQuest:
		String dataString = mSaveFile.getString("prog", "");
		String[] data = dataString.split("!");

		// A new save gets four progress quests, types 0-3, with targets 5, 20, 100 and 20. On that
		// path each quest's list index equals its type, which getProgressQuest relies on.
		if (dataString.equals("")) {
			Quest.Param param; Quest quest;

			param = new Quest.Param(1, 0, 5);
			quest = new Quest(param);
			mProgressQuests.add(quest);

			param = new Quest.Param(1, 1, 20);
			quest = new Quest(param);
			mProgressQuests.add(quest);

			param = new Quest.Param(1, 2, 100);
			quest = new Quest(param);
			mProgressQuests.add(quest);

			param = new Quest.Param(1, 3, 20);
			quest = new Quest(param);
			mProgressQuests.add(quest);

		} else {
			for (int i = 0; i < data.length; i ++) {
				Quest quest = new Quest(data[i]);
				mProgressQuests.add(quest);
			}
		}

		YoWebAccessor accessor = new YoWebAccessor("http://game-server.example/serverTime.html");
		// ServerDateHandler receives the reply and may reset the daily quest.
		accessor.getHTML(new ServerDateHandler(this));

	}

	public final int getDailyQuestCount() {
		return mDailyQuestCount._getOriginalValue();
	}

	public final Quest getProgressQuest(int type) {
		return mProgressQuests.get(type);
	}

	public boolean mIsHaveMissionComplete = false;	

	public final void quest(int questType, int id) {

		if (mDailyQuest != null)
			mDailyQuest.addProgress(questType, id);

		for (Quest quest : mProgressQuests) {
			quest.addProgress(questType, id);
		}

		if (mEventQuest != null)
			mEventQuest.addProgress(questType, id);

		if (mTimeQuest != null)
			mTimeQuest.addProgress(questType, id);

		// Type 5 events skip saving here; a completed quest still saves through Quest.complete.
		if (questType != 5) {
			save();
		}
	}


	/**
	 * mSaveFile from load and a non-null mDailyQuest are required. The trailing '!' is removed,
	 * and the count and file are written only when at least one progress quest produced text.
	 */
	public final void save() {
		mSaveFile.setString("daily", mDailyQuest.getSaveString());
		if (mEventQuest != null)
			mSaveFile.setString("event", mEventQuest.getSaveString());

		String saveString = "";
		for (Quest quest : mProgressQuests) {
			saveString += quest.getSaveString() + "!";
		}
		if (saveString.length() >= 2) {
			saveString = saveString.substring(0, saveString.length() - 1);	//去掉尾部的 !
			mSaveFile.setString("prog", saveString);
			mSaveFile.setInt("dayc", mDailyQuestCount);
			mSaveFile.save();
		}
	}

}
