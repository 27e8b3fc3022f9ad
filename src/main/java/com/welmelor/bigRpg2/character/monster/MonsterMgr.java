/*
 * Acts as the single manager for enemies during a chapter. Queued MonsterData entries wait in a
 * list, and a 0.1-second timer spends the replenish count one step at a time. On each step it
 * places the first queued entry into a recycled MonsterEntity from the pool and fades it in at a
 * spread-out x position. killAllMonster empties the queue and the count and sets a forced-end
 * flag, which later timer steps also act on. The remaining methods search the pool by distance or
 * count live and queued enemies.
 */
package com.welmelor.bigRpg2.character.monster;

import com.welmelor.bigRpg2.character.player.MainPlayer;
import com.welmelor.bigRpg2.character.player.PlayerCtrlMgr;
import com.welmelor.bigRpg2.character.player.PlayerEntity;
import com.welmelor.bigRpg2.scene.GameScene;
import com.welmelor.lib.YoActivity;
import com.welmelor.lib.util.YoInt;
import com.welmelor.lib.util.tool.YoTimer;

import java.util.ArrayList;
import java.util.LinkedList;

import org.anddev.andengine.entity.modifier.AlphaModifier;

/**
 * 處理敵人的動態
 */
public final class MonsterMgr {

	/* single instance */
	static MonsterMgr instance;
	public GameScene mGameScene = GameScene.getInstance();
	YoActivity mBase = YoActivity.getBaseActivity();

	public YoInt mMaxAmount = new YoInt(); // amount in same time
	public YoInt mTotalAmount = new YoInt(); // amount in this chapter
	public LinkedList<MonsterData> mMonsterDataList = new LinkedList<MonsterData>();
	public ArrayList<MonsterEntity> mMonsterList = new ArrayList<MonsterEntity>();
	public PlayerCtrlMgr mPlayerCtrlMgr = PlayerCtrlMgr.getInstance();

	public boolean mIsForcedGameOver = false; // 強制結束時，新補充的怪物也一併清除

	YoInt mReplenMonsterCount = new YoInt(0); // 尚待補充的怪物數量
	int mTargetPlayerIndex = 0;

	/* 用來定時增加怪物 */
	public YoTimer mReplenMonsterTimer = new YoTimer(0.1f) {
		// Each tick uses up one replenish step, even when no recycled entity is free. In that case
		// the data stays at the head of the queue for a later tick.
		@Override
		public final void onTimePassed() {
			// stop when there is nothing left to replenish
			if (mReplenMonsterCount._getOriginalValue() <= 0) {
				pause();
				return;
			}

			mReplenMonsterCount.add(-1);

			if (mMonsterDataList.size() > 0) {
				MonsterData lMonsterData = mMonsterDataList.get(0);
				MonsterEntity lMonster = null;
				// Reuses the first recycled entity. If none is recycled, the data stays queued.
				for (int i = 0; i < mMonsterList.size(); i++) {
					MonsterEntity lEntity = mMonsterList.get(i);
					if (lEntity.getIsRecycle() == true) {
						lMonster = lEntity;
						lMonster.setData(lMonsterData);
						lMonster.setVisible(true);
						lMonster.init();
						break;
					}
				}
				
				if (lMonster == null) {
					return;
				}
				lMonster.setAlpha(0);
				// The index runs from 0 to 10, giving x = 50, 200, … 1400, then 50 again for index
				// 10 (10 % 10 = 0) before it resets to 0.
				if (mTargetPlayerIndex > 10)
					mTargetPlayerIndex = 0;
				float lX = (mTargetPlayerIndex % 10) * 150 + 50;
				mTargetPlayerIndex++;
				lMonster.setPosition(lX, lMonster.getY());
				// Fades alpha from 0 to 1 over one second.
				lMonster.registerEntityModifier(new AlphaModifier(1, 0, 1));
				mMonsterDataList.remove(0);

				// Once the game has been forced to end, a monster that has just been placed is
				// killed right away.
				if (mIsForcedGameOver) {
					killAllMonster();
				}
			}
		}
	};

	MonsterMgr() {
		// Starting and then pausing leaves the timer idle until something resumes it.
		mReplenMonsterTimer.start();
		mReplenMonsterTimer.pause();
	}

	public static MonsterMgr getInstance() {
		if (instance == null) {
			instance = new MonsterMgr();
		}
		return instance;
	}

	/**
	 * 將怪物資料送進排序清單，定時會從裡面取出使用
	 * */
	public final void addMondster(MonsterData lMonsterData) {
		// The loop body runs once, so each call queues exactly one entry.
		for (int i = 0; i <= 0; i++) {
			mMonsterDataList.add(lMonsterData);
		}
	}

	/**
	 * 將所有怪物強制死亡並掉落物品
	 */
	public final void killAllMonster() {
		mReplenMonsterCount._generateCheckValue(0);
		mReplenMonsterTimer.pause();
		mIsForcedGameOver = true;
		mMonsterDataList.clear();
		PlayerEntity lPlayer = MainPlayer.getInstance().mPlayerCtrl.mPlayerEntity;
		
		// die and dropItem are called on every entity in the pool, including recycled ones, using
		// the main player's drop rates.
		for (int i = 0; i < mMonsterList.size(); i++) {
			mMonsterList.get(i).die();
			mMonsterList.get(i).dropItem(lPlayer.getItemDropRate(), lPlayer.getCoinDropRate());
		}
	}

	/**
	 * 從場景中抹除所有怪物
	 */
	public final void clearMonsterList() {
		MonsterEntity lMonster;
		for (int i = 0; i < mMonsterList.size(); i++) {
			lMonster = mMonsterList.get(i);
			if (lMonster != null) {
				lMonster.removeMonster();
			}
		}
		mMonsterList.clear();
		mReplenMonsterTimer.pause();
	}

	/**
	 * 取得目前畫面中距離最近的怪物
	 * */
	public final MonsterEntity getNearMonster(float pX) {
		MonsterEntity lTempDestMonster = null;
		// Only monsters that are alive and closer than 1000 units on x count. It returns null if
		// there are none, and ties keep the earlier entry in the list.
		float lTempDist = 1000;
		for (int i = 0; i < mMonsterList.size(); i++) {
			MonsterEntity lMonster = mMonsterList.get(i);
			if (lMonster.getIsDie() == false && Math.abs(pX - lMonster.getX()) < lTempDist) {
				lTempDist = Math.abs(pX - lMonster.getX());
				lTempDestMonster = lMonster;
			}
		}
		return lTempDestMonster;
	}
	
	/**
	 * 取得這一格範圍內有沒有空飛單位
	 * true = 範圍內有空飛
	 * */
	public final boolean haveNearAirMonster(float pX) {
		for (int i = 0; i < mMonsterList.size(); i++) {
			MonsterEntity lMonster = mMonsterList.get(i);
			if (lMonster.getIsDie() == false) {
				// The range is an x distance under 300, and only living monsters are checked.
				if(Math.abs(pX - lMonster.getX()) < 300) {
					if(lMonster.getIsAir()) {
						return true;	
					}
				}
			}
		}
		return false;
	}

	/**
	 * Counts queued data plus pool entities that are not recycled, capped at the chapter total.
	 * For example, 3 queued and 4 active with a total of 5 returns 5.
	 */
	public final int getRemainEnemyAmount() {
		int num = mMonsterDataList.size();
		for (int i = 0; i < mMonsterList.size(); i++) {
			if (mMonsterList.get(i).getIsRecycle() == false) {
				num++;
			}
		}
		if(num > mTotalAmount._getOriginalValue()) {
			num = mTotalAmount._getOriginalValue();
		}
		return num;
	}

}
