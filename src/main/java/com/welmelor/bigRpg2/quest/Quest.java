/*
 * Tracks one quest's progress toward a target count, stores it as a comma-separated string, and on
 * completion pays gold and moves the quest on to a new target. QuestMgr passes each game event to
 * addProgress. When progress reaches the target, addProgress sets a completion flag on the
 * manager. complete then resets progress, raises or rerolls the target by quest type, and saves
 * through QuestMgr. The field order written by getSaveString matches what the String constructor
 * reads back.
 */
package com.welmelor.bigRpg2.quest;

import com.welmelor.bigRpg2.character.player.MainPlayer;
import com.welmelor.bigRpg2.item.Bag;
import com.welmelor.lib.util.YoInt;

import org.anddev.andengine.util.MathUtils;

public final class Quest {

	/**
	 * Read only by the type 5/6 reroll in complete, to bound the rolled area and stage.
	 */
	MainPlayer mPlayer = MainPlayer.getInstance();

	public Param mParam;

	public static final class Param {
		public YoInt mProgress = new YoInt();
		YoInt mTag = new YoInt();
		public YoInt
		mQuestType = new YoInt(),
		mID = new YoInt();
		YoInt mTargetAmount = new YoInt();

		public Param() {

		}

		/**
		 * The ID starts at 0 and progress keeps the value it gets from new YoInt().
		 */
		public Param(int tag, int type, int total) {
			mTag._generateCheckValue(tag);
			mQuestType._generateCheckValue(type);
			mID._generateCheckValue(0);
			mTargetAmount._generateCheckValue(total);
		}

	}

	public Quest(Param param) {
		mParam = param;
	}

	/**
	 * Reads fields in getSaveString order: type, id, progress, target, tag. An empty string leaves
	 * mParam null.
	 */
	public Quest(String data) {
		if (!data.equals("")) {
			final String[] info = data.split(",");
			mParam = new Param();
			mParam.mQuestType.set(info[0]);
			mParam.mID.set(info[1]);
			mParam.mProgress.set(info[2]);
			mParam.mTargetAmount.set(info[3]);
			mParam.mTag.set(info[4]);
		}
	}


	public final String getSaveString() {
		return mParam.mQuestType + "," + mParam.mID + "," + mParam.mProgress + "," + mParam.mTargetAmount + "," + mParam.mTag;
	}


	/**
	 * Counts one event when the type matches and either the id matches or the event id is -1.
	 * Progress is clamped to the target: with target 5 and progress 4, the next event ends at 5
	 * and sets QuestMgr.mIsHaveMissionComplete. Later events stay clamped at 5 and set the flag
	 * again.
	 */
	public final void addProgress(int questType, int id) {
		if ( questType == mParam.mQuestType._getOriginalValue() && id == mParam.mID._getOriginalValue()) {
			mParam.mProgress.add(1);

			if (mParam.mProgress._getOriginalValue() >= mParam.mTargetAmount._getOriginalValue()) {

				mParam.mProgress.set(mParam.mTargetAmount);
				QuestMgr.getInstance().mIsHaveMissionComplete = true;
			}

		} else if (questType == mParam.mQuestType._getOriginalValue() && id == -1) {
			mParam.mProgress.add(1);

			if (mParam.mProgress._getOriginalValue() >= mParam.mTargetAmount._getOriginalValue()) {
				mParam.mProgress.set(mParam.mTargetAmount);
				QuestMgr.getInstance().mIsHaveMissionComplete = true;
			}

		}
	}

	public final void complete(boolean IsSucceed) {

		if (IsSucceed) {

			// The reward is taken before the target is raised below, so it is based on the old
			// target.
			Bag.getInstance().modifyGold(getRewardValue());
		}

		mParam.mProgress._generateCheckValue(0);
		switch (mParam.mQuestType._getOriginalValue()) {
		case 0:	
			// Each progress type grows its target by a fixed step. Type 0 with target 5 next needs
			// 10.
			mParam.mTargetAmount._generateCheckValue(mParam.mTargetAmount._getOriginalValue() + 5);
			break;
		case 1:
			mParam.mTargetAmount._generateCheckValue(mParam.mTargetAmount._getOriginalValue() + 20);
			break;
		case 2:
			mParam.mTargetAmount._generateCheckValue(mParam.mTargetAmount._getOriginalValue() + 100);
			break;
		case 3:
			mParam.mTargetAmount._generateCheckValue(mParam.mTargetAmount._getOriginalValue() + 20);
			break;
		case 5:
		case 6:
			// Type 6 is folded into type 5, and every completion rerolls both id and target.
			mParam.mQuestType._generateCheckValue(5);

			int newAmount = 0;	
			int newID = 0;

			if (MathUtils.random(0, 100) < 80) {
				// Example: area progress 13 may roll 12, giving id (12 - 10) * 10 = 20. The id's
				// tens digit plus 10 gives back the area.
				newID = (MathUtils.random(10, mPlayer.getAreaProgress()) - 10) * 10;	
				if (newID > 90) {
					newID = 90;
				} 

				// newID / 10 + 10 is the chosen area
				if (newID / 10 + 10 < mPlayer.getAreaProgress()) {
					newID += MathUtils.random(0, 4);
				} else {
					// In the player's furthest area, stage progress 1-2 allows an offset up to 1,
					// 3-4 up to 2, 5-6 up to 3 and 7-9 up to 4. Any other value allows only 0.
					int temp = mPlayer.getStageProgress();
					int maxStage = 0;
					if (temp == 1 || temp == 2) maxStage = 1;
					else if (temp == 3 || temp == 4) maxStage = 2;
					else if (temp == 5 || temp == 6) maxStage = 3;
					else if (temp >= 7 && temp <= 9) maxStage = 4;
					newID += MathUtils.random(0, maxStage);
				}

				newAmount = MathUtils.random(20, 50);	

			} else {
				// The other branch picks an id in thousands, capped at 10000, with a target of 2
				// or 3. Example: area progress 12 rolls 1 to 3, so 2 gives id 2000.
				newID = MathUtils.random(1, mPlayer.getAreaProgress() - 10 + 1);
				if (newID >= 10) {
					newID = 10;
				}
				newID *= 1000;

				newAmount = MathUtils.random(2, 3);
			}
			mParam.mID._generateCheckValue(newID);
			mParam.mTargetAmount._generateCheckValue(newAmount);

			break;

		}

		// QuestMgr builds the daily quest with tag 0 and progress quests with tag 1, so only the
		// daily quest uses up a daily count.
		if (mParam.mTag._getOriginalValue() == 0) {
			QuestMgr.getInstance().mDailyQuestCount.add(-1);
		}

		QuestMgr.getInstance().save();
	}

	/**
	 * The reward is the target divided by its type's step, times 1000. Type 0 with target 15 pays
	 * 3000, and types outside 0-3 pay 0.
	 */
	public final int getRewardValue() {
		int result = 0;
		switch (mParam.mQuestType._getOriginalValue()) {
		case 0:
			result = (int) (mParam.mTargetAmount._getOriginalValue() / 5);
			break;
		case 1:
			result = (int) (mParam.mTargetAmount._getOriginalValue() / 20);
			break;
		case 2:
			result = (int) (mParam.mTargetAmount._getOriginalValue() / 100);
			break;
		case 3:
			result = (int) (mParam.mTargetAmount._getOriginalValue() / 20);
			break;
		}
		return result * 1000;
	}
	public final int getTotalAmount() {
		return mParam.mTargetAmount._getOriginalValue();
	}
	public final int getProgress() {
		return mParam.mProgress._getOriginalValue();
	}
	@Override
	public final String toString() {
		return mParam.mQuestType + "," + mParam.mID;
	}

}
