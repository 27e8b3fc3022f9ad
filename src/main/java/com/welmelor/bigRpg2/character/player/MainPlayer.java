/*
 * Holds the one shared player session: loaded character data, ability points, equipped potions,
 * power and daily-gift flags, all kept in YoInt fields and persisted through YoSaveFile entries.
 * load() must run first, because it assigns mSaveFile, mDailyGiftFile and mPlayerData, which
 * saving, equipping and the daily setters then use. Equip, remove and load paths call save(),
 * which writes immediately on the first call of a burst and pushes later calls through two
 * 0.1-second timers into one deferred _save(). Power is clamped against a maximum derived from
 * level, and PowerRestoreMgr records the time when power rises.
 */
package com.welmelor.bigRpg2.character.player;

import android.util.Log;
import android.util.SparseArray;

import com.welmelor.bigRpg2.JSONParser;
import com.welmelor.bigRpg2.NameCreator;
import com.welmelor.bigRpg2.PowerRestoreMgr;
import com.welmelor.bigRpg2.ids.ItemType;
import com.welmelor.bigRpg2.item.Bag;
import com.welmelor.bigRpg2.item.Equipment;
import com.welmelor.bigRpg2.item.Potion;
import com.welmelor.bigRpg2.quest.QuestMgr;
import com.welmelor.bigRpg2.system.Values;
import com.welmelor.lib.YoActivity;
import com.welmelor.lib.util.YoInt;
import com.welmelor.lib.util.save.YoSaveFile;
import com.welmelor.lib.util.save.YoSaveManager;
import com.welmelor.lib.util.tool.YoTimer;

public final class MainPlayer {

	static MainPlayer instance;
	/**
	 * Creates the instance on first call and returns that same object afterwards.
	 */
	public static MainPlayer getInstance() {
		if (instance == null) {
			instance = new MainPlayer();
		}
		return instance;
	}
	MainPlayer() {		
		
	}
	
	public PlayerData mPlayerData;
	public PlayerCtrl mPlayerCtrl;
	
	/**
	 * The "player"+id and "id" save files and the "daily" gift file all come from this manager.
	 */
	public YoSaveManager mSaveMgr = YoSaveManager.getInstance();
	public  YoSaveFile mSaveFile;
	YoSaveFile mDailyGiftFile;
	
	/**
	 * Ability values keyed 0 to 13; load() fills these keys and _save() writes the same keys back.
	 */
	public SparseArray<YoInt> mAbilitys = new SparseArray<YoInt>();
	
	YoInt mCharID = new YoInt(-1);
	YoInt mExpBonus = new YoInt();
	YoInt mGoldBonus = new YoInt();
	YoInt mDropBonus = new YoInt();
	YoInt mDiamondBonus = new YoInt();
	
	public YoInt 
	mAbilityPoint = new YoInt();
	public YoInt mContinuousDay = new YoInt();
	YoInt 
		mIsDailyBonus = new YoInt(1), 
		mIsFreeChest = new YoInt(1);
	
	public YoInt 
				 mIsCanSaveToCloud = new YoInt(1);	
	
	public YoInt mIsSavedToday = new YoInt(1);
	
	public YoInt mPower = new YoInt();
	public YoInt mMaxPower = new YoInt();	
	
	YoInt mCurrentDegree = new YoInt();
	
	public int mCurrentRoomID = -1;
	
	Potion 
	mPotion1,mPotion2;
	
	boolean mIsSaving = false;
	
	/**
	 * Deferred writer: once its 0.1-second delay passes it runs _save(), re-arms the immediate
	 * path by setting mFirstSave, then pauses itself until save() restarts it.
	 */
	YoTimer mSaveTimer = new YoTimer(0.1f, false){

		@Override
		public final void onTimePassed() {
			_save();			
			mFirstSave = true;
			pause();
		}

		@Override
		public final void restart() {
			// Marks a save as pending as soon as the delay starts, not only when _save() actually
			// runs.
			mIsSaving = true;
			super.restart();
		}
		
	};	
	/**
	 * True when the next save() may write at once; mNoMoreSaveTimer and mSaveTimer set it back to
	 * true after a quiet interval.
	 */
	boolean mFirstSave = true;
	
	public final void modifyAbilityPoint(int pValue){
		mAbilityPoint.add(pValue);
		// Floors the total at zero, so subtracting 5 from 3 leaves 0 rather than -2.
		if(mAbilityPoint._getOriginalValue() < 0){
			mAbilityPoint._generateCheckValue(0);
		}
	}
	
	public final int getAbilityPoint(){
		return mAbilityPoint._getOriginalValue();
	}
	
	public final void setCharID(){
		// Resets the stored character id to -1.
		mCharID._generateCheckValue(-1);
	}
	
	public final int getCharID(){
		return (mCharID != null) ? mCharID._getOriginalValue() : -1;		
	}
	
	public final void saveAvatar(){
		YoSaveFile mTempFile;
		mTempFile = mSaveMgr.getSaveFile("ava"+mCharID);
		// Colons are replaced with semicolons before the avatar JSON is stored as a string.
		mTempFile.setString("info", mPlayerData.getFullJSONNoName().toString().replace(":", ";"));
		mTempFile.save();
	}
	
	/**
	 * Coalesces bursts of saves: the first call writes now and starts the 0.1-second
	 * mNoMoreSaveTimer. A call arriving within that window pauses that timer and restarts
	 * mSaveTimer instead. For three calls in quick succession, the first writes at once, and the
	 * second and third each restart the delay, so one more write follows about 0.1 s after the
	 * third.
	 */
	public final void save(){
		if(mFirstSave){
			mIsSaving = true;
			_save();
			mFirstSave = false;
			mNoMoreSaveTimer.restart();
		}else{
			mNoMoreSaveTimer.pause();
			mSaveTimer.restart();
		}
	}
	
	/**
	 * Needs mSaveFile and mPlayerData from load(). Clears mIsSaving only after Bag.save() returns.
	 */
	final void _save(){
		Log.e("MainPlayer", "Save CharID:" + mCharID._getOriginalValue());
		
		mSaveFile.setInt("exp", mPlayerData.mExp._getOriginalValue());	
		mSaveFile.setInt("tlv", mPlayerData.mTotalLv._getOriginalValue());
		mSaveFile.setString("info", mPlayerData.getCharJSONForSave());
		
		mSaveFile.setInt("ap", mAbilityPoint._getOriginalValue());
		
		mSaveFile.setInt("ap0",mAbilitys.get(0));
		mSaveFile.setInt("ap1",mAbilitys.get(1));
		mSaveFile.setInt("ap2",mAbilitys.get(2));
		mSaveFile.setInt("ap3",mAbilitys.get(3));
		mSaveFile.setInt("ap4",mAbilitys.get(4));
		mSaveFile.setInt("ap5",mAbilitys.get(5));
		mSaveFile.setInt("ap6",mAbilitys.get(6));
		mSaveFile.setInt("ap7",mAbilitys.get(7));
		mSaveFile.setInt("ap8",mAbilitys.get(8));
		mSaveFile.setInt("ap9",mAbilitys.get(9));
		mSaveFile.setInt("ap10",mAbilitys.get(10));
		mSaveFile.setInt("ap11",mAbilitys.get(11));
		mSaveFile.setInt("ap12",mAbilitys.get(12));
		mSaveFile.setInt("ap13",mAbilitys.get(13));
		
		
		// Equipment slots are serialized as "key,value" pairs joined by "!"; slots 0→5 and 1→-1
		// give "0,5!1,-1" once the trailing "!" is cut off below.
		String mTempSaveString = "";
		SparseArray<YoInt> mTempEquipmentList = mPlayerData.mEquipmentSlotIDList;
		for(int i=0;i<mTempEquipmentList.size();i++){
			int mKey = mTempEquipmentList.keyAt(i);
			mTempSaveString+=mKey+","+mTempEquipmentList.get(mKey)+"!";
		}
		
		mTempSaveString = mTempSaveString.substring(0, mTempSaveString.length()-1);
		mSaveFile.setString("eqIdList", mTempSaveString);
		
		
		
		// Potion slots are stored as bag positions joined by "!", with -1 for an empty slot, for
		// example "3!-1".
		int mPot1 = -1;
		int mPot2 = -1;
		if(mPotion1!=null){
			mPot1 = mPotion1.mBagPosition._getOriginalValue();
		}
		if(mPotion2!=null){
			mPot2 = mPotion2.mBagPosition._getOriginalValue();
		}
		
		String mSaveFormat = mPot1+"!"+mPot2;		
		mSaveFile.setString("potIdList", mSaveFormat);
		
		//Bag
		Bag.getInstance().save();
		
		mIsSaving = false;
	}
	
	boolean mIsLoading = false;
	
	/**
	 * The bag is loaded before the equipment and potion lists are parsed, because those lists are
	 * resolved through Bag.getItemByIndex.
	 */
	public final void load(int pCharID){		
		mIsLoading = true;
		mSaveFile = mSaveMgr.getSaveFile("player" + pCharID);
		mCharID._generateCheckValue(pCharID);		
		QuestMgr.getInstance().load(pCharID);		
		Bag.getInstance().load(mSaveFile, pCharID+"");
		mPlayerData = JSONParser.getInstance().parsePlayer(mSaveFile.getString("info", ""));
		mPlayerData.mExp._generateCheckValue(mSaveFile.getInt("exp", 0));		

		//name
		YoSaveFile mTempFile = mSaveMgr.getSaveFile("id");
		// An empty stored name is replaced by a random one, which is written back to the "id" file
		// so later loads reuse it.
		String mName = mTempFile.getString(pCharID+"", "");
		if(mName != null){
			if(mName.equals("")){				
				mName = NameCreator.getInstance().getRandomName();
				mSaveMgr.getSaveFile("id").setString(pCharID+"", mName);	
				mSaveMgr.getSaveFile("id").save();
			}
			mPlayerData.mName = mName;
		}
		
		mPlayerData.mAccount = YoActivity.getBaseActivity().getFullAccount();
		
		mPlayerData.mTotalLv._generateCheckValue(mSaveFile.getInt("tlv", 1));
		mAbilityPoint._generateCheckValue(mSaveFile.getInt("ap", 0));
		
		//防呆
		if(mAbilityPoint._getOriginalValue() > mPlayerData.mLv._getOriginalValue()*3){
			mAbilityPoint._generateCheckValue(0);
		}
		
		mAbilitys.put(0, new YoInt(mSaveFile.getInt("ap0", 0)));
		mAbilitys.put(1, new YoInt(mSaveFile.getInt("ap1", 0)));
		mAbilitys.put(2, new YoInt(mSaveFile.getInt("ap2", 0)));
		mAbilitys.put(3, new YoInt(mSaveFile.getInt("ap3", 0)));
		mAbilitys.put(4, new YoInt(mSaveFile.getInt("ap4", 0)));
		mAbilitys.put(5, new YoInt(mSaveFile.getInt("ap5", 0)));
		mAbilitys.put(6, new YoInt(mSaveFile.getInt("ap6", 0)));
		mAbilitys.put(7, new YoInt(mSaveFile.getInt("ap7", 0)));
		mAbilitys.put(8, new YoInt(mSaveFile.getInt("ap8", 0)));
		mAbilitys.put(9, new YoInt(mSaveFile.getInt("ap9", 0)));
		mAbilitys.put(10, new YoInt(mSaveFile.getInt("ap10", 0)));
		mAbilitys.put(11, new YoInt(mSaveFile.getInt("ap11", 0)));
		mAbilitys.put(12, new YoInt(mSaveFile.getInt("ap12", 0)));
		mAbilitys.put(13, new YoInt(mSaveFile.getInt("ap13", 0)));
		
		String mTempEquipmentList = mSaveFile.getString("eqIdList", ""); 
		
		if(!mTempEquipmentList.equals("")){
			String [] mTempEqList = mTempEquipmentList.split("!");			
			for(int i=0;i<mTempEqList.length;i++){
				String [] mEqInfo = mTempEqList[i].split(",");
				// Writes into slot YoInts that must already exist in mEquipmentSlotIDList; each
				// piece is "slot,value".
				mPlayerData.mEquipmentSlotIDList.get(Integer.valueOf(mEqInfo[0]))._generateCheckValue(Integer.valueOf(mEqInfo[1]));
			}
		}
		
		//Potion
		String mSaveFormat = mSaveFile.getString("potIdList", "");
		
		// Potions are restored and every equipment slot is re-equipped only when a potion list was
		// saved. An exception such as a failed cast stops the remaining steps of the block and is
		// only printed. Each successful equip() also saves the avatar and triggers save().
		if(!mSaveFormat.equals("")){
			String []mPotIDList = mSaveFormat.split("!");
			
			int mPot1ID = Integer.valueOf(mPotIDList[0]);
			int mPot2ID = Integer.valueOf(mPotIDList[1]);
			
			try {
				setPotion1((Potion) Bag.getInstance().getItemByIndex(mPot1ID));
				setPotion2((Potion) Bag.getInstance().getItemByIndex(mPot2ID));
				
				//Equip
				equip((Equipment) Bag.getInstance().getItemByIndex(mPlayerData.getEquipmentSlotID(ItemType.EQ_WEAPON)));
				equip((Equipment) Bag.getInstance().getItemByIndex(mPlayerData.getEquipmentSlotID(ItemType.EQ_HELMET)));
				equip((Equipment) Bag.getInstance().getItemByIndex(mPlayerData.getEquipmentSlotID(ItemType.EQ_ARMOR)));
				equip((Equipment) Bag.getInstance().getItemByIndex(mPlayerData.getEquipmentSlotID(ItemType.EQ_BELT)));
				equip((Equipment) Bag.getInstance().getItemByIndex(mPlayerData.getEquipmentSlotID(ItemType.EQ_NECKLACE)));
				equip((Equipment) Bag.getInstance().getItemByIndex(mPlayerData.getEquipmentSlotID(ItemType.EQ_RING)));
				equip((Equipment) Bag.getInstance().getItemByIndex(mPlayerData.getEquipmentSlotID(ItemType.EQ_GLOVE)));
				equip((Equipment) Bag.getInstance().getItemByIndex(mPlayerData.getEquipmentSlotID(ItemType.EQ_POTION1)));
				equip((Equipment) Bag.getInstance().getItemByIndex(mPlayerData.getEquipmentSlotID(ItemType.EQ_POTION2)));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		mDailyGiftFile = YoSaveManager.getInstance().getSaveFile("daily");			
		mContinuousDay._generateCheckValue(mDailyGiftFile.getInt("cd", 1));
		mIsDailyBonus._generateCheckValue(mDailyGiftFile.getInt("db", 1));
		mIsFreeChest._generateCheckValue(mDailyGiftFile.getInt("fc", 1));
		mIsCanSaveToCloud._generateCheckValue(mDailyGiftFile.getInt("sc", 1));
		mIsSavedToday._generateCheckValue(mDailyGiftFile.getInt("savtd", 1));
		
		//Load Power
		mPower._generateCheckValue(mSaveFile.getInt("Power", Values.BasicMaxPower._getOriginalValue()));
		// Maximum power gains 1 per 5 levels by integer division, so level 12 adds 2 to the base.
		// The stored power read just above is not clamped against it here.
		mMaxPower._generateCheckValue(((mPlayerData.mLv._getOriginalValue()/5)) + Values.BasicMaxPower._getOriginalValue());
		
		// The controller is created once and rebound to the new data on later loads.
		if(mPlayerCtrl == null){
			mPlayerCtrl = new PlayerCtrl(mPlayerData);
		}else{
			mPlayerCtrl.setPlayerData(mPlayerData);
		}
	
		mIsLoading = false;
	}
	
	public final void equip(Equipment pEquipment){
		// Equips only when the required level is at most the player's level. Both the new piece
		// and any piece it replaced are saved.
		if(pEquipment != null&&pEquipment.getRequireLv() <= mPlayerData.mLv._getOriginalValue()){
			Equipment mLastEqment = mPlayerData.equip(pEquipment);
			pEquipment.save();
			if(mLastEqment!=null){
				mLastEqment.save();
			}

			saveAvatar();
			save();
		}
	}
	
	public final Equipment removeEquipment(int pType){
		// The avatar and player are saved even when no equipment came off the slot.
		Equipment mEqument = mPlayerData._removeEquipment(pType, null);
		if(mEqument != null) mEqument.save();
		saveAvatar();
		save();
		return mEqument;
	}
	
	public final int getPotionPos(Potion pPotion){
		// Compares by reference and returns 0 when the potion is in neither slot.
		return (pPotion == mPotion1) ? 1 : (pPotion == mPotion2) ? 2 : 0;
	}
	
	public final Potion getPotion(int pNum){
		// Any number other than 1 returns the second slot.
		return (pNum == 1) ? mPotion1 : mPotion2;
	}
	
	public final void setPotion1(Potion pPotion){
		// The old potion is cleared before the new one is flagged, so passing the same potion
		// again leaves it flagged as equipped.
		if(mPotion1 != null) mPotion1.mIsEquiped = false;
		if(pPotion != null) pPotion.mIsEquiped = true;
		mPotion1 = pPotion;
	}
	
	public final void setPotion2(Potion pPotion){
		if(mPotion2 != null) mPotion2.mIsEquiped = false;
		if(pPotion != null) pPotion.mIsEquiped = true;
		mPotion2 = pPotion;
	}
	
	public final void setContinuousDay(int pIsContinuous){
		mContinuousDay._generateCheckValue(pIsContinuous);
	}
	
	/**
	 * Uses mDailyGiftFile as assigned by load().
	 */
	public final void setIsDailyBonus(boolean pIs){
		if(pIs){
			mIsDailyBonus._generateCheckValue(1);
			mDailyGiftFile.setInt("db", 1);
		}
		else{
			mIsDailyBonus._generateCheckValue(0);
			mDailyGiftFile.setInt("db", 0);
		}
		
		mDailyGiftFile.save();
	}
	
	public final void setIsCanSaveToCloud(boolean pIs){
		// Does nothing until load() or setIsSavedToday() has assigned the daily file.
		if(mDailyGiftFile != null){
			if(pIs){
				mIsCanSaveToCloud._generateCheckValue(1);
				mDailyGiftFile.setInt("sc", 1);
			}
			else{
				mIsCanSaveToCloud._generateCheckValue(0);;
				mDailyGiftFile.setInt("sc", 0);
			}
			
			mDailyGiftFile.save();
		}
	}
	
	public final void setIsFreeChest(boolean pIs){
		if(pIs){
			mIsFreeChest._generateCheckValue(1);
			mDailyGiftFile.setInt("fc", 1);
		}
		else{
			mIsFreeChest._generateCheckValue(0);
			mDailyGiftFile.setInt("fc", 0);
		}
		
		mDailyGiftFile.save();
	}	
	
	public final boolean getIsDailyBonus(){
		return mIsDailyBonus._getOriginalValue() == 1;
	}
	
	public final boolean getIsFreeChest(){
		return mIsFreeChest._getOriginalValue() == 1;
	}
	
	public final void setIsSavedToday(boolean pIs){
		// Fetches the daily file itself, so this setter also works before load().
		mDailyGiftFile = YoSaveManager.getInstance().getSaveFile("daily");
		if(pIs){
			mIsSavedToday._generateCheckValue(1);
			mDailyGiftFile.setInt("savtd", 1);
		}
		else{
			mIsSavedToday._generateCheckValue(0);
			mDailyGiftFile.setInt("savtd", 0);
		}
		
		mDailyGiftFile.save();
	}
	
	public final void setPower(int pPower){
		mPower._generateCheckValue(pPower);
		// Only the upper bound is enforced here. The power timestamp is recorded on every call.
		if(mPower._getOriginalValue() > mMaxPower._getOriginalValue()){
			mPower.set(mMaxPower);
		}
		
		mSaveFile.setInt("Power", mPower._getOriginalValue());
		PowerRestoreMgr.getInstance().savePowerTime();
	}
	
	public final void modifyPower(int pPower){
		// A zero change is a no-op. Otherwise power is clamped to [0, max]; with max 12, 5+10
		// becomes 12 and 5-8 becomes 0.
		if(pPower != 0){
			mPower.add(pPower);
			if(mPower._getOriginalValue() < 0){
				mPower._generateCheckValue(0);
			}
			else if(mPower._getOriginalValue() > mMaxPower._getOriginalValue()){
				mPower.set(mMaxPower);
			}
			
			mSaveFile.setInt("Power", mPower._getOriginalValue());
			mSaveFile.save();
			
			// The restore timestamp is recorded only for gains.
			if(pPower > 0){
				PowerRestoreMgr.getInstance().savePowerTime();
			}				
		}
	}
	
	public final int getPower(){
		return mPower._getOriginalValue();
	}
	
	public final int getMaxPower(){
		return mMaxPower._getOriginalValue();
	}
	
	public final int getAreaProgress(){
		// These progress values default to area 10 and stage 0 when nothing is stored.
		return mSaveFile.getInt("area", 10);
	}
	
	public final int getStageProgress(){
		return mSaveFile.getInt("stage", 0);
	}
	
	public boolean mIsHaveBattle = false;

	
	/**
	 * Ends the immediate-save window: 0.1 s after a first save with no follow-up, the next save()
	 * writes at once again.
	 */
	YoTimer mNoMoreSaveTimer = new YoTimer(0.1f, false){

		@Override
		public final void onTimePassed() {			
			mFirstSave = true;
			pause();
		}
		
	};
}
