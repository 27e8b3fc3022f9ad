/*
 * Base class for items. It keeps the type, ID, price, amount and bag position in YoInt fields, and
 * looks up the name, icon and description in ItemDB by ID. save() writes nothing until setInBag
 * has chosen a bag or warehouse save file. Each new item takes its unique ID from a shared
 * ItemUniqueIdGenerator counter.
 */
package com.welmelor.bigRpg2.item;

import com.welmelor.bigRpg2.character.player.MainPlayer;
import com.welmelor.lib.util.YoInt;
import com.welmelor.lib.util.save.YoSaveFile;
import com.welmelor.lib.util.save.YoSaveManager;

public abstract class BaseItem{
	/**
	 * Stays -1 until a position is set.
	 */
	public YoInt mBagPosition = new YoInt(-1);
	public YoInt mItemType = new YoInt();
	public YoInt mItemID = new YoInt();
	String mDisplayName = "";
	String mIconName="";
	String mDesc="";
	public String mCheckKey="";
	int mUniqueID=-1;
	boolean mIsInBag=true;
	boolean mIsTradable=true;
	YoSaveFile mSave;
	YoInt mSaveSlotID = new YoInt(-1);
	
	public YoInt mPrice = new YoInt();
	public YoInt mAmount = new YoInt(1);
	public final void setBagPosition(int position,boolean isAutoSave) {
		mBagPosition._generateCheckValue(position);
		if(isAutoSave)save();
	}
	public final int getBagPosition() {
		return mBagPosition._getOriginalValue();
	}
	public final String getDesc() {
		// The text is re-read from ItemDB on each call and cached in the field.
		mDesc = ItemDB.getInstance().getDesc(mItemID._getOriginalValue());
		return mDesc;
	}
	public final int getAmount() {
		return mAmount._getOriginalValue();
	}
	public String getIconName() {
		mIconName = ItemDB.getInstance().getIconName(mItemID._getOriginalValue());
		return mIconName;
	}
	public final String getName() {
		return ItemDB.getInstance().getName(mItemID._getOriginalValue());
	}
	public final void setSaveSlotID(int id){
		mSaveSlotID._generateCheckValue(id);
	}
	public final int getSaveSlotID(){
		return mSaveSlotID._getOriginalValue();
	}
	public final int getType(){
		return mItemType._getOriginalValue();
	}
	public final void setItemID(int itemID){
		mItemID._generateCheckValue(itemID);
	}
	public final int getItemID(){
		return mItemID._getOriginalValue();
	}
	public int getPrice() {
		return mPrice._getOriginalValue();
	}
	public int getSellPrice() {
		// Integer division gives a tenth of the price, so a price of 95 sells for 9.
		return mPrice._getOriginalValue()/10;
	}
	public final void setInBag(boolean isInBag){
		mIsInBag=isInBag;
		if(isInBag){
			// Bag items use a file keyed by character ID and slot ID, and warehouse items use a
			// wareslot file per slot ID. A missing file is created as an encoded double save file,
			// loaded and tied to the save server.
			mSave = YoSaveManager.getInstance().getSaveFile(MainPlayer.getInstance().getCharID()+"slot"+getSaveSlotID());
			if(mSave==null)mSave = YoSaveManager.getInstance().createDoubleSaveFile(MainPlayer.getInstance().getCharID()+"slot"+getSaveSlotID()).useEncoding().load().setSaveServer(mBigRpg2IP, mFfolderUrl);
		}else{
			mSave = YoSaveManager.getInstance().getSaveFile("wareslot"+getSaveSlotID());
			if(mSave==null)mSave = YoSaveManager.getInstance().createDoubleSaveFile("wareslot"+getSaveSlotID()).useEncoding().load().setSaveServer(mBigRpg2IP, mFfolderUrl);
		}
	}
	public boolean isTradable() {
		return mIsTradable;
	}
	public void save(){
		if(mSave!=null){
			mSave.setInt("uid", mUniqueID);
			// Price and check key are stored only for item ID 9997.
			if (mItemID._getOriginalValue() == 9997) {
				mSave.setInt("Price", getPrice());
				mSave.setString("ck", mCheckKey);
			}
			mSave.setInt("ItemType", getType());
			mSave.setInt("itemID", getItemID()); // 裝備新增資料.
			mSave.setInt("bagPos", getBagPosition());
			mSave.save();
		}
	}
	String mBigRpg2IP = "203.0.113.10";
	String mFfolderUrl = "203.0.113.10/gamestudio/public_html/game/bigRpg2/playerSave";
	public BaseItem(){
		if(ItemUniqueIdGenerator.instance==null){
			ItemUniqueIdGenerator.instance = new ItemUniqueIdGenerator();
		}
		ItemUniqueIdGenerator generator = ItemUniqueIdGenerator.instance;
		// The counter wraps to 0 when it reaches 8388608, so IDs stay below that and can repeat.
		generator.mCurrnetID++;
		if(generator.mCurrnetID>=8388608){
			generator.mCurrnetID = 0;
		}
		mUniqueID = generator.mCurrnetID;
	}
	public String getTradeInfo() {
		// Concatenates the YoInt object itself, so the text depends on its toString.
		return ""+mItemID;
	}
}
