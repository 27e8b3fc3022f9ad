/*
 * A one-unit usable item worth a set amount of gold, tagged with a key built from the account name
 * and its creation time. Using it removes it from the bag, credits its price through the web
 * character manager and the warehouse, and then refreshes the gold text.
 */
package com.welmelor.bigRpg2.item;

import android.annotation.SuppressLint;

import com.gameanalytics.android.GameAnalytics;
import com.welmelor.bigRpg2.SaveKeyMgr;
import com.welmelor.bigRpg2.network.WebCharInfoMgr;
import com.welmelor.bigRpg2.scene.CharScene;
import com.welmelor.lib.YoActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public final class Check extends UsableItem{

	public Check() {
		super(9997);
		
		// An amount and max stack of 1 keep each check a single unit.
		mAmount._generateCheckValue(1);
		mMaxStack._generateCheckValue(1);

		SimpleDateFormat sdp = new SimpleDateFormat("MM/dd_HH/mm/ss");
		String key = YoActivity.mBaseActivity.getAccount()+"_"+sdp.format(new Date());
		this.mCheckKey = key;
	} // constructor
	
	public Check(int price) {
		this();
		
		// Larger prices are clamped, so 12,000,000 becomes 10,000,000.
		if (price > 10000000) price = 10000000;
		
		this.mPrice._generateCheckValue(price);
		
		SimpleDateFormat sdp = new SimpleDateFormat("MM/dd_HH/mm/ss");
		String key = YoActivity.mBaseActivity.getAccount()+"_"+sdp.format(new Date());
		this.mCheckKey = key;
	}
	
	@Override
	public final StackableItem getNewCopy() {
		// The copy is built by the no-argument constructor, which gives it a new key, and then
		// given the price of this check.
		Check copy = new Check();
		copy.mPrice._generateCheckValue(this.mPrice._getOriginalValue());
		return copy;
	}
	
	@Override
	public final int getSellPrice() { return this.mPrice._getOriginalValue(); }

	@Override
	public final void use() {
		// change key
		SaveKeyMgr.getInstance().changeKey();
		
		// The check leaves the bag before any gold is credited, and its own key goes with the
		// price to the web manager.
		Bag.getInstance().reduceItem(this, 1);

		WebCharInfoMgr.getInstance().addPlayerGold(this.mPrice._getOriginalValue(), this.mCheckKey);
		
		GameAnalytics.newDesignEvent("Add Gold : Check", Float.valueOf(this.mPrice._getOriginalValue().intValue()));
		
		Warehouse.getInstance().modifyGoldWithCheck(this.mPrice._getOriginalValue());

		CharScene.getInstance().updateGoldText();
	}
	
	@Override
	public final String getTradeInfo() {
		String string = super.getTradeInfo();
		
		// Appends the price, a "#" and the key to the base trade string.
		string += this.mPrice + "#" + this.mCheckKey;
		
		return string;
	}
	
}
