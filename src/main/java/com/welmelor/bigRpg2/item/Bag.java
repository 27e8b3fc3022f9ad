/*
 * Singleton player bag built on Storage and paired with the Warehouse singleton, which holds the
 * gold and diamonds. loadBagToVBagList fills a virtual bag from the real free slots and the room
 * left in stacks. addItemToVBag then uses that virtual bag up to test whether a batch of items
 * fits without touching the real bag, so the load must come before a run of adds. modifyGold
 * changes gold within limits, with logging and save handling.
 */
package com.welmelor.bigRpg2.item;

import android.util.SparseArray;

import com.welmelor.bigRpg2.SaveKeyMgr;
import com.welmelor.bigRpg2.hud.OkWindow;
import com.welmelor.bigRpg2.ids.ItemType;
import com.welmelor.bigRpg2.network.WebCharInfoMgr;
import com.welmelor.bigRpg2.scene.GameScene;
import com.welmelor.bigRpg2.scene.VillageScene;
import com.welmelor.bigRpg2.system.Values;
import com.welmelor.lib.YoActivity;
import com.welmelor.lib.util.YoInt;

import java.util.HashMap;
import java.util.Map;

public final class Bag extends Storage {
	static Bag instance;
	
	public static Bag getInstance(){
		if(instance==null){
			instance = new Bag();
		}
		return instance;
	}
	public Warehouse mWarehouse;
	/**
	 * Free slots left in the virtual bag. It is reset from mFreeSlot on load and lowered by
	 * addItemToVBag.
	 */
	YoInt mFreeSIotAmount = new YoInt(0);
	HashMap<Integer,Integer> mVBagList = new HashMap<Integer, Integer>();// 使用堆疊型物品的ID當key值,剩餘空間當value.
	
	private Bag(){
		mIsBag = true;
		mWarehouse = Warehouse.getInstance();
	}
	
	public final int getTotalFreeSlot(){
		return getFreeSlotCount()+mWarehouse.getFreeSlotCount();
	}
	public final void loadBagToVBagList(){
		mVBagList.clear();
		mFreeSIotAmount._generateCheckValue(0);
		mFreeSIotAmount.set(mFreeSlot);
		
		for(Map.Entry<String, GroupedItem> e : mStackables.entrySet()){
			GroupedItem gItem = e.getValue();
			int value = gItem.mItemID._getOriginalValue();
			
			SparseArray<StackableItem> list = gItem.mItemGroup;
			int amount = 0;
			for(int i=0;i<list.size();i++){
				StackableItem item = list.get(list.keyAt(i));
				// Room is summed over every stack of one item ID, e.g. stacks of 7 and 10 with a
				// max of 10 give 3+0=3.
				amount += item.getMaxStack()-item.mAmount._getOriginalValue();
			}
			mVBagList.put(value, amount);
		}
	}
	/**
	 * Null entries are skipped. Outgoing stacks free whole slots by floor division, and incoming
	 * stacks need slots by ceiling division, so a stack of 25 with max 10 frees 2 but needs 3.
	 * Room in partial stacks already held is not credited.
	 */
	public final boolean canTradeItem(BaseItem[] recieved,BaseItem[] send){
		boolean canTrade = false;
		int totalFreeSlot = mFreeSlot._getOriginalValue();
		
		// 先處理要拿給別人的物品.
		BaseItem item;
		int temp;
		for(int i=0;i<send.length;i++){
			item = send[i];
			if(item==null)continue;
			if(ItemType.isType(item, 2)){
				StackableItem si = (StackableItem)item;
				temp=si.mAmount._getOriginalValue()/si.getMaxStack();
				totalFreeSlot+=temp;
			}else{
				totalFreeSlot+=1;
			}
		}
		// 再處理要收進來的物品.
		for(int i=0;i<recieved.length;i++){
			item = recieved[i];
			if(item==null)continue;
			if(ItemType.isType(item, 2)){
				StackableItem si = (StackableItem)item;
				temp=si.mAmount._getOriginalValue()/si.getMaxStack();
				if(si.mAmount._getOriginalValue()%si.getMaxStack()!=0)temp++;
				totalFreeSlot-=temp;
			}else{
				totalFreeSlot-=1;
			}
		}
		if(totalFreeSlot>=0)canTrade=true;
		
		return canTrade;
	}
	public final boolean addItemToVBag(BaseItem item,boolean copy){
		boolean hasFreeSlot;
		// A stackable item fits in whole free slots plus the room left for its ID. With 2 free
		// slots, a max stack of 10 and 4 room left, up to 24 fit.
		if(ItemType.isType(item, 2)){
			StackableItem stoneItem = (StackableItem)item;
			int totalFreeSlot = mFreeSIotAmount._getOriginalValue()*stoneItem.getMaxStack();
			int freeAtEndSlot = 0;
			if(mVBagList.containsKey(item.mItemID._getOriginalValue()))
				freeAtEndSlot = mVBagList.get(item.mItemID._getOriginalValue());
			totalFreeSlot+=freeAtEndSlot;
			if(item.mAmount._getOriginalValue()<=totalFreeSlot){
				hasFreeSlot=true;
				// The virtual bag is only consumed when copy is true. Otherwise the call is a pure
				// check.
				if(copy){
					int totalFree_now = freeAtEndSlot-item.mAmount._getOriginalValue();
					// The leftover room cannot hold it, so enough free slots are used up. The new
					// leftover is the room those fresh stacks have left.
					if(totalFree_now<0){
						// Ceiling of the shortfall over the stack size: adding 15 with 4 room
						// gives -11, so 2 slots are used and the leftover becomes -11+20=9.
						int usedSlots = (-totalFree_now+stoneItem.getMaxStack()-1)/stoneItem.getMaxStack();
						mFreeSIotAmount.add(-usedSlots);
						totalFree_now += usedSlots*stoneItem.getMaxStack();
					}
					mVBagList.put(item.mItemID._getOriginalValue(), totalFree_now);
				}
			}else{
				hasFreeSlot=false;
			}
		}else{
			// Each non-stackable item needs one whole free slot.
			if(mFreeSIotAmount._getOriginalValue()>0){
				mFreeSIotAmount.add(-1);
				hasFreeSlot=true;
			}else{
				hasFreeSlot=false;
			}
		}
		return hasFreeSlot;
	}
	
	@Override
	public final void save(){
		super.save();
	}
	
	/**
	 * Returns true only on the normal path. A change that would pass MAX_GOLD is logged and not
	 * applied, shows a warning, and clamps gold only if it is already above the maximum.
	 */
	public final boolean modifyGold(int amount){
		boolean isModified = false;
		if(mWarehouse.mGold._getOriginalValue()+amount>Values.MAX_GOLD._getOriginalValue()){
			WebCharInfoMgr.getInstance().logMoneyPlayer(mWarehouse.mBase.getFullAccount(),
					""+mWarehouse.mDiamond._getOriginalValue(),
					""+mWarehouse.mGold._getOriginalValue(), "maxMoney"+amount);
			if(mWarehouse.mGold._getOriginalValue()>Values.MAX_GOLD._getOriginalValue()){
				mWarehouse.mGold.set(Values.MAX_GOLD);
			}
			OkWindow.getInstance().setText("\u8b66\u544a", "\u91d1\u5e63\u592a\u591a\u62ff\u4e0d\u52d5\u4e86");
			OkWindow.getInstance().show();
			mWarehouse.mAutoSaveTimer.restart();
		}else{
			// 金幣變為負數時刪除存檔並結束程式.
			if(mWarehouse.mGold._getOriginalValue()+amount<0){
				// Three player saves and the warehouse save are deleted, and false is returned
				// with gold unchanged.
				for(int i=0;i<3;i++){
					mWarehouse.mSaveMgr.getSaveFile("player"+i).delete();
				}
				mWarehouse.mSaveMgr.getSaveFile("ware").delete();
				YoActivity.getBaseActivity().onDestroy();
				return isModified;
			}
			// A single change of at least 1000000 rotates the save key, clears its check flag and
			// is logged before it is applied.
			if(amount>=1000000){
				SaveKeyMgr.getInstance().changeKey();
				SaveKeyMgr.getInstance().mIsCheck = false;
				WebCharInfoMgr.getInstance().logMoneyPlayer(mWarehouse.mBase.getFullAccount(),
						""+mWarehouse.mDiamond._getOriginalValue(),
						""+mWarehouse.mGold._getOriginalValue(), ""+amount);
			}
			mWarehouse.mGold.add(amount);
			if(mWarehouse.mGold._getOriginalValue()>=Values.MAX_GOLD._getOriginalValue()){
				mWarehouse.mGold.set(Values.MAX_GOLD);
			}
			mWarehouse.mAutoSaveTimer.restart();
			// Gains made outside the game and village scenes go to the per-time check with their
			// amount.
			if(YoActivity.getBaseActivity().getCurrentScene()!=GameScene.getInstance()
					&&YoActivity.getBaseActivity().getCurrentScene()!=VillageScene.getInstance()&&amount>0){
				SaveKeyMgr.getInstance().checkAllPerTime(amount);
			}
			isModified = true;
		}
		return isModified;
	}
	public final boolean modifyDiamond(int amount){
		return mWarehouse.modifyDiamond(amount);
	}
	public final int getGold(){
		return mWarehouse.mGold._getOriginalValue();
	}
	public final int getDiamond(){
		return mWarehouse.mDiamond._getOriginalValue();
	}
	public final boolean addItem(BaseItem item){
		return addItem(item,false);
	}
	@Override
	public final boolean addItem(BaseItem item, boolean copyItem) {
		boolean isAdd = super.addItem(item, copyItem);
		if(item!=null){
			item.setInBag(true);
		}
		return isAdd;
	}
}
