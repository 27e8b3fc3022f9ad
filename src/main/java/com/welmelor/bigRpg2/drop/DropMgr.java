/*
 * Singleton that decides whether a drop appears and hands out pooled coin, equipment and rock
 * drops. randomDrop rolls against mDropRate, picks a category, then a level, and takes a
 * configured object from the matching pool. mCount counts live drops: it goes up here and down in
 * Drop.recycleDrop.
 */
package com.welmelor.bigRpg2.drop;

import com.welmelor.bigRpg2.system.Values;
import com.welmelor.lib.YoActivity;
import com.welmelor.lib.util.YoInt;
import com.welmelor.lib.util.YoPercentBlock;
import com.welmelor.lib.util.YoPool;

import org.anddev.andengine.util.MathUtils;

public final class DropMgr {

	public YoPool<CoinDrop> mCoinDropPool;
	public YoPool<RockDrop> mRockDropPool;
	public YoPool<EquipDrop> mEquipDropPool;
	
	YoActivity mBase = YoActivity.getBaseActivity();
	
	public YoInt mStage = new YoInt();
	// upper bound of the drop roll; higher values make drops rarer
	public YoInt mDropRate = new YoInt(3000);
	public int mCount = 0;
	
	static DropMgr instance;
	private DropMgr() {
		mCoinDropPool = new CoinDropPool();
		mRockDropPool = new RockDropPool();
		mEquipDropPool = new EquipDropPool();
	}
	public static DropMgr getInstance() {
		if(instance == null)
			instance = new DropMgr();
		return instance;
	}
	
	public final int getStage() {
		return mStage._getOriginalValue();
	}
	
	/**
	 * rackItem / coin / equip / nothing
	 */
	public final Drop randomDrop(final int pMaterialRate, final int pCoinRate, final boolean pIsEasyDrop) {
		Drop drop = null;
		int lRandomRate = mDropRate._getOriginalValue();
		if(pIsEasyDrop)
			lRandomRate = 100;
		// lRandom lies in [-20, rate]. With the default 3000 and a coin rate of 100, 120 of the
		// 3021 values pass, about 4%. An easy drop (rate 100) passes almost always.
		final int lRandom = MathUtils.random(-20, lRandomRate);
		switch (YoPercentBlock.getPercentBlock(1, 1, 2)) {
		case 0:// Coin
			if(lRandom < pCoinRate) {
				// random(30,100) includes both ends, so this never blocks with 30 or fewer live
				// drops and always blocks at 101 or more.
				if(MathUtils.random(30, 100) < mCount)
					return null;
				int lv = 1;
				// Coin level is 0 unless pCoinRate beats a roll in [-20, mDropRate]. It is 2 if
				// the rate also beats a roll in [0, mDropRate], otherwise 1. These rolls use
				// mDropRate even for easy drops.
				if(pCoinRate > MathUtils.random(-20, mDropRate._getOriginalValue()))
					if(pCoinRate > MathUtils.random(0, mDropRate._getOriginalValue()))
						lv = 2;
					else lv = 1;
				else lv = 0;
				mCount++;
				drop = getCoin(lv);
			}
			break;
		case 1:// equip
			if(lRandom < pMaterialRate) {
				if(MathUtils.random(30, 100) < mCount)
					return null;
				int lv = 1;
				// Half the time the level depends on pMaterialRate. A rate at or below a roll in
				// [-10,100] gives 0, and failing the [-5,200] roll keeps 1. Rolls in [-1,300] and
				// [0,400] then give 2 or 3. Beating both gives 4, with nested 1-in-11, 1-in-21 and
				// 1-in-501 chances of 5, 6 and 7.
				if(MathUtils.random(0, 1) == 0) {
					if(pMaterialRate <= MathUtils.random(-10, 100)) lv = 0;
					else if(pMaterialRate > MathUtils.random(-5, 200))
						if(pMaterialRate <= MathUtils.random(-1, 300)) lv = 2;
						else
							if(pMaterialRate <= MathUtils.random(0, 400)) lv = 3;
							else {
								lv = 4;
								if(MathUtils.random(0, 10) == 5) {
									lv = 5;
									if(MathUtils.random(0, 20) == 5) {
										lv = 6;
										if(MathUtils.random(0, 500) == 5) lv = 7;
									}
								}
							}
				}
				
				else if(MathUtils.random(0, 1) != 1)
					lv = 0;
				else if(MathUtils.random(0, 1) == 1)
				{
					// This half ignores the rate: level 0 has a 1/2 chance and level 1 has 1/4.
					// The remaining 1/4 enters this chain, where each further level needs one more
					// roll (1/2, 1/3, 1/4, 1/5, 1/6).
					lv = 2;
					if(MathUtils.random(0, 1) == 1) {
						lv = 3;
						if(MathUtils.random(0, 2) == 1) {
							lv = 4;
							if(MathUtils.random(0, 3) == 1) {
								lv = 5;
								if(MathUtils.random(0, 4) == 1) {
									lv = 6;
									if(MathUtils.random(0, 5) == 1) lv = 7;
								}
							}
						}
					}
				}
				
				mCount++;
				drop = getEquipDrop(lv);
			}
			break;
		case 2:// rock
			if(lRandom < pMaterialRate) {
				drop = randomRockDrop();
			}
			break;
		}
		return drop;
	}
	
	public final Drop getCoin(final int pLv) {
		CoinDrop lCoin = mCoinDropPool.getObject();
		lCoin.setLv(pLv);
		return lCoin;
	}
	
	public final Drop getEquipDrop(final int pLv) {
		EquipDrop lDrop = mEquipDropPool.getObject();
		lDrop.setLv(pLv);
		return lDrop;
	}
	
	public final Drop randomRockDrop() {
		
		// Uses the same limit on live drops as the coin and equip paths.
		if(MathUtils.random(30, 100) < mCount)
			return null;
		
		RockDrop rock = mRockDropPool.getObject();;
		final int lRandom = YoPercentBlock.getPercentBlock(3, 2, 1);
		switch (lRandom) {
		case 0:// flat rock
			// A flat rock is any of the StoneAmount ids counted up from 40100. Ore and material
			// ids add the picked block index to 40000 or 40010.
			rock.setItemID(MathUtils.random(40100, 40100 + Values.StoneAmount._getOriginalValue() - 1));
			break;
		case 1:// ore
			rock.setItemID(YoPercentBlock.getPercentBlock(1600, 800, 400, 200, 1) + 40000);
			break;
		case 2:// mat
			rock.setItemID(YoPercentBlock.getPercentBlock(500, 500, 500, 500, 1, 500, 1) + 40010);
			break;
		}
		
		mCount++;
		return rock;
	}
}
