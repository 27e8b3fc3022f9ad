/*
 * Base class for items held in stacks. It keeps the maximum stack size, capped at 10, and the
 * current amount in YoInt counters, and writes the amount into the item's save file. Subclasses
 * must provide getNewCopy.
 */
package com.welmelor.bigRpg2.item;

import android.util.Log;

import com.welmelor.lib.util.YoInt;

public abstract class StackableItem extends BaseItem{
	
	YoInt mMaxStack = new YoInt(10);
	
	public final void setMaxStack(int max){
		// Values above 10 are clamped; for example, setMaxStack(25) stores 10.
		if(max > 10)
			max = 10;
		mMaxStack._generateCheckValue(max);
	}
	
	public final int getMaxStack(){
		// Also caps on read, because subclasses can set mMaxStack directly without going through
		// setMaxStack.
		return mMaxStack._getOriginalValue() <= 10 ? mMaxStack._getOriginalValue() : 10;
	}
	
	public final void setAmount(int amount){
		mAmount._generateCheckValue(amount);
	}	
	
	public final void modifyAmount(int amount){
		mAmount.add(amount);
		// Amounts never go below zero; for example, 3 modified by -5 gives 0.
		if(mAmount._getOriginalValue() < 0)
			mAmount._generateCheckValue(0);
	}
	
	public final void save(){
		// With no save file attached, nothing is written and only an error is logged. Otherwise
		// the amount is stored before the base save runs.
		if(mSave == null)
			Log.e("StackableItem", "[ERROR] : no save file found! check if setInBag() is set correctly!!");
		else{
			mSave.setInt("amount", getAmount());
			super.save();
		}			
	}
	
	public abstract StackableItem getNewCopy();
	
	public String getGroupItemName(){
		return getItemID() + "";
	}
	
	public String getTradeInfo(){
		return super.getTradeInfo() + "#";
	}
}
