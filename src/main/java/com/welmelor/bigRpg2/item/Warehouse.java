/*
 * Keeps the single warehouse storage: gold, bought diamonds, diamond purchase counters and a
 * rating flag, saved in the file "ware" along with the stored items. Currency changes are
 * range-checked. A change that would pass the cap is refused with a warning window, and one that
 * would go below zero deletes the save files and calls onDestroy. Each accepted change restarts
 * the auto-save timer. load() binds mSaveFile, so it must run before save() or setRateUs().
 */
package com.welmelor.bigRpg2.item;

import com.welmelor.bigRpg2.SaveKeyMgr;
import com.welmelor.bigRpg2.hud.OkWindow;
import com.welmelor.bigRpg2.network.WebCharInfoMgr;
import com.welmelor.bigRpg2.system.Values;
import com.welmelor.lib.YoActivity;
import com.welmelor.lib.util.YoInt;
import com.welmelor.lib.util.save.YoSaveManager;

public final class Warehouse extends Storage
{
	private static Warehouse instance;
	
	/**
	 * Built on the first call; every later call returns that same instance.
	 */
	public static Warehouse getInstance()
	{
		if(instance == null)
		{
			instance = new Warehouse();
		}
		return instance;
	}
	
	public YoInt mGold 		= new YoInt();		// 金幣
	public YoInt mDiamond 	= new YoInt();		// 鑽石 (買的)
	YoInt mDiamondBuyAmount = new YoInt(0);		// 已買鑽石的數量
	/**
	 * Defaults are 0 bought and 1 purchase; load() falls back to the same values when a key is
	 * missing.
	 */
	YoInt mDiamondPurchaseTime = new YoInt(1);	// 買鑽石的次數
	
	/**
	 * Starts true, but load() replaces it with the saved value, or false if none is saved.
	 */
	public boolean mHasRate = true;
	
	/**
	 * Writes the flag and saves immediately.
	 */
	public final void setRateUs()
	{
		mHasRate = true;
		mSaveFile.setBool("rate", true);
		save();
	}
	
	YoActivity mBase = YoActivity.getBaseActivity();
	
	private Warehouse()
	{
		// Marks this storage as not the bag.
		mIsBag = false;
	}
	
	// 修改錢
	public final boolean modifyGoldWithCheck(int oGold)
	{
		// A change that would pass MAX_GOLD is refused whole. With a cap of 100 and 90 gold,
		// adding 20 leaves 90 and returns false. Gold that is already above the cap is pulled down
		// to it.
		if(mGold._getOriginalValue() + oGold > Values.MAX_GOLD._getOriginalValue())
		{
			WebCharInfoMgr.getInstance().logMoneyPlayer(mBase.getFullAccount(), mDiamond._getOriginalValue() + "", mGold._getOriginalValue() + "", "maxMoney:" + oGold);
			if(mGold._getOriginalValue() > Values.MAX_GOLD._getOriginalValue())
			{
				mGold.set(Values.MAX_GOLD);
			}
			OkWindow.getInstance().setText("\u8b66\u544a", "\u91d1\u5e63\u592a\u591a\u62ff\u4e0d\u52d5\u4e86");
			OkWindow.getInstance().show();
			mAutoSaveTimer.restart();
			return false;
		}
		else if(mGold._getOriginalValue() + oGold < 0)
		{
			// 金額變成負數視為作弊，刪除所有存檔
			for(int i = 0; i < 3; i++)
			{
				mSaveMgr.getSaveFile("player" + i).delete();
			}
			mSaveMgr.getSaveFile("ware").delete();
			// Runs after the deletes, and the method returns without changing gold.
			YoActivity.getBaseActivity().onDestroy();

			return false;
		}
		else if(oGold >= 1000000)
		{
			// A single gain of 1000000 or more is still applied, but first the save key is
			// changed, the check flag is cleared and the amount is logged.
			SaveKeyMgr.getInstance().changeKey();
			SaveKeyMgr.getInstance().mIsCheck = false;
			WebCharInfoMgr.getInstance().logMoneyPlayer(mBase.getFullAccount(), mDiamond._getOriginalValue() + "", mGold._getOriginalValue() + "", "useCheck" + oGold);
		}
		mGold.add(oGold);
		if(mGold._getOriginalValue() >= Values.MAX_GOLD._getOriginalValue())
		{
			mGold.set(Values.MAX_GOLD);
		}
		mAutoSaveTimer.restart();
		
		return true;
	}

	// 修改鑽石
	public final boolean modifyDiamond(int oDiamond)
	{
		// Same rules as gold, checked against MAX_TOKEN, but with no logging and no large-amount
		// path.
		if(mDiamond._getOriginalValue() + oDiamond > Values.MAX_TOKEN._getOriginalValue())
		{
			if(mDiamond._getOriginalValue() > Values.MAX_TOKEN._getOriginalValue())
			{
				mDiamond.set(Values.MAX_TOKEN);
			}
			OkWindow.getInstance().setText("\u8b66\u544a", "\u947d\u77f3\u592a\u591a\u62ff\u4e0d\u52d5\u4e86");
			OkWindow.getInstance().show();
			mAutoSaveTimer.restart();
			return false;
		}
		else if(mDiamond._getOriginalValue() + oDiamond < 0)
		{
			// 鑽石變成負數視為作弊，刪除所有存檔
			for(int i = 0; i < 3; i++)
			{
				mSaveMgr.getSaveFile("player" + i).delete();
			}
			mSaveMgr.getSaveFile("ware").delete();
			YoActivity.getBaseActivity().onDestroy();

			return false;
		}
		mDiamond.add(oDiamond);
		if(mDiamond._getOriginalValue() >= Values.MAX_TOKEN._getOriginalValue())
		{
			mDiamond.set(Values.MAX_TOKEN);
		}
		mAutoSaveTimer.restart();
		
		return true;
	}
	
	public final void setDiamondPurchaseTime(int oTime)
	{
		// Replaces the stored count and restarts the auto-save timer, as the currency changes do.
		mDiamondPurchaseTime._generateCheckValue(oTime);
		mAutoSaveTimer.restart();
	}
	
	public final void setDiamondBuyAmount(int oAmount)
	{
		mDiamondBuyAmount._generateCheckValue(oAmount);
		mAutoSaveTimer.restart();
	}
	
	public final int getDiamondBuyAmount()
	{
		return mDiamondBuyAmount._getOriginalValue();
	}
	public final int getGold()
	{
		return mGold._getOriginalValue();
	}
	
	public final int getDiamond()
	{
		return mDiamond._getOriginalValue();
	}
	
	public final int getDiamondPurchaseTime()
	{
		return mDiamondPurchaseTime._getOriginalValue();
	}
	
	// 其他
	public final boolean addItem(BaseItem oItem)
	{
		// Calls Storage.addItem with true, then marks the item as out of the bag even when the add
		// returns false.
		boolean result = super.addItem(oItem, true);
		
		if(oItem != null)
		{
			oItem.setInBag(false);
		}
		
		return result;
	}
	
	// 讀檔
	public final void load()
	{
		// Binds mSaveFile; every later save() and setRateUs() writes through it.
		mSaveFile = YoSaveManager.getInstance().getSaveFile("ware");
		mGold._generateCheckValue(mSaveFile.getInt("gold", 0));
		mDiamond._generateCheckValue(mSaveFile.getInt("dia", 0));
		mHasRate = mSaveFile.getBool("rate",  false);
		mDiamondPurchaseTime._generateCheckValue(mSaveFile.getInt("dpt", 1));
		mDiamondBuyAmount._generateCheckValue(mSaveFile.getInt("dba", 0));
		mHasRate = mSaveFile.getBool("rate", false);
		
		// The stored items are read last, through Storage, under the same name.
		load(mSaveFile, "ware");
	}
	
	// 存檔
	@Override
	public final void save()
	{
		// "rate" is not written here. setRateUs() writes it and saves.
		mSaveFile.setInt("gold", mGold);
		// The keys match those read in load(); super.save() then writes the items.
		mSaveFile.setInt("dia", mDiamond);
		mSaveFile.setInt("dba", mDiamondBuyAmount);
		mSaveFile.setInt("dpt", mDiamondPurchaseTime);
		
		super.save();
	}
}
