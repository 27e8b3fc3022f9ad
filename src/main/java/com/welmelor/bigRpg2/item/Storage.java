/*
 * Holds one item container as a paged grid of cells, with stackable items grouped by group name
 * and equipment keyed by unique ID. Adding an item claims a free save slot and the first empty
 * cell through assignSaveSlot, and freeSaveSlot releases both, while mFreeSlot tracks how many
 * slots are unclaimed. load rebuilds all state from one save file per slot and puts each item back
 * at its saved cell. When no master key is set, load first downloads every slot file and waits for
 * all callbacks. Changes outside loading restart mAutoSaveTimer, whose expiry writes the slot-ID
 * list and page count through save().
 */
package com.welmelor.bigRpg2.item;

import android.util.Log;
import android.util.SparseArray;

import com.welmelor.bigRpg2.JSONParser;
import com.welmelor.bigRpg2.SaveKeyMgr;
import com.welmelor.bigRpg2.character.player.MainPlayer;
import com.welmelor.bigRpg2.ids.ItemType;
import com.welmelor.bigRpg2.scene.TitleScene;
import com.welmelor.bigRpg2.system.Values;
import com.welmelor.lib.YoActivity;
import com.welmelor.lib.util.YoInt;
import com.welmelor.lib.util.save.YoSaveFile;
import com.welmelor.lib.util.save.YoSaveManager;
import com.welmelor.lib.util.tool.YoTimer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public abstract class Storage
{
	/**
	 * While true, setBagPosition receives false as its second argument and assignSaveSlot skips
	 * restarting the auto-save timer, so load writes once at its end instead of per item.
	 */
	boolean mIsLoading;
	YoSaveFile mSaveFile;
	YoSaveManager mSaveMgr = YoSaveManager.getInstance();
	ItemCreator mItemCreator = ItemCreator.getInstance();
	/**
	 * Copied into each item's in-bag flag by assignSaveSlot and load; load also uses it to choose
	 * bag or warehouse check keys and completion steps.
	 */
	boolean mIsBag = false;
	public SparseArray<EquipableItem> mEquipments = new SparseArray<EquipableItem>();
	/**
	 * Keyed by group name; getItemAmountByID and reduceItemByID look groups up by the numeric item
	 * ID turned into text.
	 */
	public HashMap<String, GroupedItem> mStackables = new HashMap<String, GroupedItem>();
	/**
	 * One cell per slot across all pages, with null marking an empty cell; only load and addPage
	 * change its size.
	 */
	public ArrayList<BaseItem> mItemBagPositionList = new ArrayList<BaseItem>();
	/**
	 * Parallel to the cell list by index: entry i holds the unique ID of the item saved in slot i,
	 * or -1 when the slot is free.
	 */
	ArrayList<YoInt> mSaveSlotIDList = new ArrayList<YoInt>();
	YoInt mSlot = new YoInt(), mMaxPage = new YoInt();
	/**
	 * Lowered once per claimed slot and raised once per freed one; addItem refuses to start a new
	 * stack group when it is zero.
	 */
	public YoInt mFreeSlot = new YoInt(); ;
	YoInt mSingleSlot = new YoInt();
	boolean mIsNeedFix = false;

	Storage()
	{
	}

	/**
	 * Returns false for null, an empty stack, or when no group exists and no slot is free; item
	 * types other than the two handled return true without storing anything.
	 */
	public boolean addItem(BaseItem item, boolean separateAdd)
	{
		if (item != null)
		{
			if (ItemType.isType(item, 2))
			{
				StackableItem stackable = (StackableItem) item;
				if (stackable.getAmount() <= 0)
				{
					return false;
				}
				GroupedItem groupItem = mStackables.get(stackable.getGroupItemName());
				// Example: amount 25 with max stack 10 peels off two full copies of 10, leaving 5
				// on the original for the steps after the loop.
				while (stackable.getAmount() > stackable.getMaxStack())
				{
					StackableItem copy = stackable.getNewCopy();
					copy.setAmount(stackable.getMaxStack());
					stackable.modifyAmount(-stackable.getMaxStack());
					if (groupItem != null)
					{
						groupItem.addItem(copy);
					}
					else if (mFreeSlot._getOriginalValue() > 0)
					{
						// The group is created from the first copy, so later copies and the
						// remainder join this group.
						groupItem = new GroupedItem(this, stackable.getType(), copy);
						mStackables.put(stackable.getGroupItemName(), groupItem);
					}
					else
					{
						// Nothing was added, so the split-off stack goes back on the item.
						stackable.modifyAmount(stackable.getMaxStack());
						return false;
					}
				}
				if (groupItem != null)
				{
					if (separateAdd)
					{
						// Adds the item to the group's map and total and claims its own slot
						// without going through GroupedItem.addItem; load uses this to keep each
						// saved stack as a separate entry.
						groupItem.mItemGroup.put(stackable.mUniqueID, stackable);
						groupItem.mAmount.add(stackable.getAmount());
						groupItem.mStorage.assignSaveSlot(stackable);
					}
					else
					{
						groupItem.addItem(stackable);
					}
				}
				else if (mFreeSlot._getOriginalValue() > 0)
				{
					groupItem = new GroupedItem(this, stackable.getType(), stackable);
					mStackables.put(stackable.getGroupItemName(), groupItem);
				}
				else
				{
					return false;
				}
			}
			else if (ItemType.isType(item, 1))
			{
				EquipableItem equip = (EquipableItem) item;
				// Equipment is stored only after it gets a slot, so a full container leaves
				// mEquipments unchanged.
				if (assignSaveSlot(equip))
				{
					mEquipments.put(equip.mUniqueID, equip);
					return true;
				}
				else
				{
					return false;
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Keys are collected first and removed afterwards, because removing from the map while
	 * iterating its entry set would throw ConcurrentModificationException.
	 */
	public final void checkStorageForWrongItem()
	{
		ArrayList<String> toBeRemovedCheckList = new ArrayList<String>();
		for (Map.Entry<String, GroupedItem> groupItem : mStackables.entrySet())
		{
			if (groupItem.getValue().getAmount() <= 0)
			{
				toBeRemovedCheckList.add(groupItem.getKey());
			}
		}
		for (String itemID : toBeRemovedCheckList)
		{
			mStackables.remove(itemID);
		}
	}

	public final GroupedItem getGroupItem(String itemGroupName)
	{
		return mStackables.get(itemGroupName);
	}

	/**
	 * An entry whose item reports a negative bag position is treated as stale and its cell is
	 * emptied, so later indices keep their cells.
	 */
	public final BaseItem getItemByIndex(int index)
	{
		// Only negative indices are screened here; callers must pass an index below the list size
		// or ArrayList.get throws.
		if (index < 0)
		{
			return null;
		}
		else if (mItemBagPositionList.get(index) != null
				&& mItemBagPositionList.get(index).getBagPosition() < 0)
		{
			mItemBagPositionList.set(index, null);
			return null;
		}
		else
		{
			return mItemBagPositionList.get(index);
		}
	}

	public final int getItemAmountByID(int itemID)
	{
		// Only IDs of 9000 and above are looked up; any lower ID returns 0.
		if (itemID >= 9000)
		{
			GroupedItem findGroupItem = mStackables.get(itemID + "");
			if (findGroupItem != null)
			{
				return findGroupItem.getAmount();
			}
			else
			{
				return 0;
			}
		}
		else
		{
			return 0;
		}
	}

	/**
	 * Moves an item from a valid current cell: the old cell is cleared before the new one is
	 * written. An item whose position is negative or past the list is left alone and the target
	 * cell is not written. Passing null just clears the target cell.
	 */
	public final void setItemBagPosition(BaseItem item, int index)
	{
		if (index < 0)
		{
			return;
		}
		else
		{
			if (item != null)
			{
				if (item.getBagPosition() >= 0 && item.getBagPosition() < mItemBagPositionList.size())
				{
					mItemBagPositionList.set(item.getBagPosition(), null);
					item.setBagPosition(index, !mIsLoading);
				}
				else
				{
					return;
				}
			}
			mItemBagPositionList.set(index, item);
		}
	}

	/**
	 * Writes the cell without clearing the item's previous cell, so the caller must clear that
	 * cell or the item occupies two.
	 */
	public final void setItemBagPositionDirect(BaseItem item, int index)
	{
		if (index < 0)
		{
			return;
		}
		else
		{
			if (item != null)
			{
				item.setBagPosition(index, !mIsLoading);
			}
			mItemBagPositionList.set(index, item);
		}
	}

	/**
	 * Takes the lowest slot whose stored ID is negative, stores the item's unique ID there, and
	 * gives the item that slot index and the first empty cell. Returns false when every slot is
	 * taken, leaving the item untouched.
	 */
	public final boolean assignSaveSlot(BaseItem item)
	{
		boolean isSavePositionFound = false;
		for (int i = 0; i < mSaveSlotIDList.size(); i++)
		{
			YoInt slot = mSaveSlotIDList.get(i);
			if (slot._getOriginalValue() < 0)
			{
				slot._generateCheckValue(item.mUniqueID);
				isSavePositionFound = true;
				item.setSaveSlotID(i);
				mFreeSlot.add(-1);
				item.setInBag(mIsBag);
				int bagPos = _getFreeSlotIndex();
				item.setBagPosition(bagPos, !mIsLoading);
				mItemBagPositionList.set(bagPos, item);
				if (!mIsLoading)
				{
					mAutoSaveTimer.restart();
				}
				break;
			}
		}
		return isSavePositionFound;
	}

	/**
	 * Scans from the start, so new items fill the lowest empty cell; returns -1 when every cell is
	 * occupied.
	 */
	private synchronized int _getFreeSlotIndex()
	{
		for (int i = 0; i < mItemBagPositionList.size(); i++)
		{
			if (mItemBagPositionList.get(i) == null)
			{
				return i;
			}
		}
		return -1;
	}

	/**
	 * Counts empty cells directly rather than reading mFreeSlot.
	 */
	public final int getFreeSlotCount()
	{
		int count = 0;
		for (int i = 0; i < mItemBagPositionList.size(); i++)
		{
			if (mItemBagPositionList.get(i) == null)
			{
				count++;
			}
		}
		return count;
	}

	/**
	 * Frees anything only if the item is found in a cell by identity; an item with a negative slot
	 * ID or absent from the list changes nothing, mFreeSlot included.
	 */
	public final void freeSaveSlot(BaseItem item)
	{
		int saveSlot = item.getSaveSlotID();
		if (saveSlot >= 0)
		{
			boolean isFreeHappen = false;
			for (int i = 0; i < mItemBagPositionList.size(); i++)
			{
				if (mItemBagPositionList.get(i) == item)
				{
					isFreeHappen = true;
					mSaveSlotIDList.get(saveSlot)._generateCheckValue(-1);
					item.setSaveSlotID(-1);
					mItemBagPositionList.set(i, null);
					break;
				}
			}
			if (isFreeHappen)
			{
				mFreeSlot.add(1);
				mAutoSaveTimer.restart();
			}
		}
	}

	/**
	 * Each page appends OnePageSlot free slots and empty cells and raises the free count by the
	 * same amount, then saves at once rather than waiting for the timer.
	 */
	public final void addPage()
	{
		mMaxPage.add(1);
		int pageSlot = Values.OnePageSlot._getOriginalValue();
		for (int i = 0; i < pageSlot; i++)
		{
			mSaveSlotIDList.add(new YoInt(-1));
			mItemBagPositionList.add(null);
		}
		mFreeSlot.add(pageSlot);
		save();
	}

	public final int getMaxPage()
	{
		return mMaxPage._getOriginalValue();
	}

	/**
	 * Only equipment is handled here; stackables go through reduceItem(item, amount).
	 */
	public final void reduceItem(BaseItem item)
	{
		if (ItemType.isType(item, 1))
		{
			EquipableItem equiptment = (EquipableItem) item;
			mEquipments.remove(equiptment.mUniqueID);

			freeSaveSlot(item);
		}
	}

	public final void reduceItemByID(int itemID, int amount)
	{
		if (itemID >= 9000)
		{
			GroupedItem groupedItem = mStackables.get(itemID + "");
			if (groupedItem != null)
			{
				reduceItem(groupedItem.getItem(), amount);
			}
		}
	}

	/**
	 * Returns false while the group still holds a positive amount after the reduction. When it
	 * reaches zero the group is removed and true is returned, as it is for a missing group or a
	 * non-stackable item.
	 */
	public final boolean reduceItem(BaseItem item, int amount)
	{
		if (item != null)
		{
			if (ItemType.isType(item, 2))
			{
				StackableItem stackable = (StackableItem) item;
				String groupName = stackable.getGroupItemName();
				GroupedItem groupedItem = mStackables.get(groupName);
				if (groupedItem != null)
				{
					if (groupedItem.reduceItem(stackable, amount) > 0)
					{
						return false;
					}
					else
					{
						mStackables.remove(groupName);
						mAutoSaveTimer.restart();
					}
				}
				// Reached when the group has just been removed or was never found, and writes the
				// item's own save data.
				item.save();
				return true;
			}
		}
		return true;
	}

	/**
	 * The grid size is the saved page count (default BasicBagPage) times OnePageSlot; for example,
	 * 2 pages of 20 slots give 40 slot files, 40 free slots and 40 empty cells.
	 */
	public final void load(YoSaveFile savefile, String filePrefix)
	{
		mIsLoading = true;
		mIsNeedFix = false;
		mEquipments.clear();
		mStackables.clear();
		mItemBagPositionList.clear();
		mSaveSlotIDList.clear();
		mSlot._generateCheckValue(0);
		mMaxPage._generateCheckValue(0);
		mFreeSlot._generateCheckValue(0);
		mSaveFile = savefile;
		mMaxPage._generateCheckValue(mSaveFile.getInt("page", Values.BasicBagPage._getOriginalValue()));
		mSlot._generateCheckValue(mMaxPage._getOriginalValue() * Values.OnePageSlot._getOriginalValue());
		mFreeSlot.set(mSlot);

		SaveKeyMgr saveKeyMgr = SaveKeyMgr.getInstance();		
		mMaxLoadCount = mSlot._getOriginalValue();
		mLoadCount = 0;
		for (int i = 0; i < mSlot._getOriginalValue(); i++)
		{
			final int count = i;
			// With no master key and loading not yet done, each slot file is also fetched from the
			// server, and every callback, success or failure, adds one to mLoadCount. Otherwise a
			// slot file is created locally only when the manager does not have it yet.
			if (saveKeyMgr.getMaterKey() == -1 && !saveKeyMgr.mIsLoadOk)
			{
				mSaveMgr.createDoubleSaveFile(filePrefix + "slot" + count).useEncoding().load().setSaveServer(mBigRpg2IP, mFfolderUrl).loadServer(new YoSaveFile.IOnlineLoadHandler()
				{
					public void onLoadFail()
					{
						LOAD_COUNT.incrementAndGet(Storage.this);
					}
					public void onLoadComplete(YoSaveFile saveFile)
					{
						TitleScene.getInstance().setLoadText("下載中:" + saveFile.mName);
						LOAD_COUNT.incrementAndGet(Storage.this);
					}
				});
			}
			else if (mSaveMgr.getSaveFile(filePrefix + "slot" + count) == null)
			{
				mSaveMgr.createDoubleSaveFile(filePrefix + "slot" + count).useEncoding().load().setSaveServer(mBigRpg2IP, mFfolderUrl);
			}
			mSaveSlotIDList.add(new YoInt(-1));
		}
		// The wait runs on the calling thread, sleeping in 100 ms steps.
		if (saveKeyMgr.getMaterKey() == -1 && !saveKeyMgr.mIsLoadOk)
		{
			// Block until every slot download has either completed or failed
			while (mLoadCount < mMaxLoadCount)
			{
				try
				{
					Thread.sleep(100);
				}
				catch (Exception e)
				{

				}
			}
		}
		// slotIds is a "!"-separated list; a "null" entry becomes -1 and any other entry is parsed
		// as an integer, so a non-numeric entry throws NumberFormatException.
		ArrayList<YoInt> saveSlotIdList = new ArrayList<YoInt>();
		String slotIDList = mSaveFile.getString("slotIds", "");
		if (!slotIDList.equals(""))
		{
			String[] idList = slotIDList.split("!");
			for (int i = 0; i < idList.length; i++)
			{
				if (idList[i].equals("null"))
				{
					saveSlotIdList.add(new YoInt(-1));
				}
				else
					saveSlotIdList.add(new YoInt(Integer.valueOf(idList[i])));
			}
		}
		for (int i = 0; i < mSlot._getOriginalValue(); i++)
		{
			mItemBagPositionList.add(null);
		}
		int checkCounter = 0;
		// Stops at the shorter of the slot count and the parsed list, so slots beyond the saved
		// list are not read.
		for (int i = 0; i < mSlot._getOriginalValue() && saveSlotIdList.size() > i; i++)
		{
			YoSaveFile save = mSaveMgr.getSaveFile(filePrefix + "slot" + i);
			// A missing or negative ItemType marks the slot as empty.
			int itemType = save.getInt("ItemType", -1);
			if (itemType >= 0)
			{
				int uniqueID = save.getInt("uid", 0);
				// The slot loads when its saved ID entry is non-negative; the uid match can only
				// hold in that same case.
				if (saveSlotIdList.get(i)._getOriginalValue() == uniqueID && uniqueID >= 0
						|| saveSlotIdList.get(i)._getOriginalValue() >= 0)
				{
					BaseItem item = null;
					if (itemType == ItemType.STONE)
					{
						int amount = save.getInt("amount", 0);
						int itemID = save.getInt("itemID", 0);
						item = new Stone(itemID, amount);
					}
					else if (itemType == ItemType.POTION)
					{
						int amount = save.getInt("amount", 0);
						int itemID = save.getInt("itemID", 0);
						item = new Potion(itemID, amount);
					}
					else if (itemType == ItemType.USABLE_ITEM)
					{
						int itemID = save.getInt("itemID", 0);
						switch (itemID)
						{
							case 9997:
								item = new Check();
								int price = save.getInt("Price", 0);
								// The price is clamped to 1..10000000: a saved 0 becomes 1, and
								// 20000000 becomes 10000000.
								if (price > 10000000)
								{
									price = 10000000;
								}
								else if (price <= 0)
								{
									price = 1;
								}
								item.mPrice._generateCheckValue(price);
								String checkKey = save.getString("ck", "");
								Log.e("Storage", "checkKey:" + checkKey);
								// Without a saved key, one is built from the account name, "_bag_"
								// or "_ware_", and a counter that rises only across keyless Check
								// items in this load.
								if (checkKey.equals(""))
								{
									String key = "";
									if (mIsBag)
									{
										key = YoActivity.mBaseActivity.getAccount() + "_bag_" + checkCounter;
									}
									else
									{
										key = YoActivity.mBaseActivity.getAccount() + "_ware_" + checkCounter;
									}
									checkCounter++;
									((Check) item).mCheckKey = key;
								}
								else
								{
									((Check) item).mCheckKey = checkKey;
								}
								break;
							case 60005:
								item = new AbilityResetStone();
								break;
							case 60004:
								item = new Gacha();
								break;
							case 60003:
								item = new GiftBox();
								break;
							case 60006:
								item = new ReNamePen();
								break;
						}
					}
					else if (itemType == ItemType.UNUSABLE_ITEM)
					{
						int amount = save.getInt("amount", 0);
						int itemID = save.getInt("itemID", 0);
						switch (itemID)
						{
							case 60000:
							case 60001:
							case 60002:
								item = new BonusTicket(itemID, amount);
								break;
						}
					}
					else if (ItemType.isType(itemType, 1))
					{
						// Equipment is rebuilt from the JSON string stored under "info".
						String equipmentInfo = save.getString("info", "");
						JSONParser.getInstance();
						item = JSONParser.parseEquipment(equipmentInfo);
					}
					if (item != null)
					{
						int bagPos = save.getInt("bagPos", 0);
						// A bag position outside the list, or one that an earlier item already
						// holds, sets mIsNeedFix for this item alone, and the item goes to its slot
						// index.
						mIsNeedFix = bagPos < 0 || bagPos >= mItemBagPositionList.size()
								|| mItemBagPositionList.get(bagPos) != null;
						// addItem already placed the item at the first free bag position. The pair
						// of calls below clears that cell and moves the item to its intended
						// index; a slot index that is taken leaves it at that free cell.
						if (mIsNeedFix)
						{
							item.setSaveSlotID(i);
							addItem(item, true);
							setItemBagPosition(null, item.getBagPosition());
							setItemBagPosition(item, mItemBagPositionList.get(i) == null ? i : item.getBagPosition());
							item.setInBag(mIsBag);
							item.save();
						}
						else
						{
							item.setSaveSlotID(i);
							addItem(item, true);
							setItemBagPosition(null, item.getBagPosition());
							setItemBagPosition(item, bagPos);
							item.setInBag(mIsBag);
							item.save();
						}
					}
				}
			}
		}
		// The flag is cleared before save so that later moves pass true to setBagPosition and
		// restart the timer; save then writes the rebuilt slot-ID list.
		mIsLoading = false;
		save();
		
		// After a completed download, the bag reports its character's load as done. The warehouse
		// loads player 0 and marks the warehouse as loaded before checking overall completion.
		if (saveKeyMgr.getMaterKey() == -1 && !saveKeyMgr.mIsLoadOk && mLoadCount >= mMaxLoadCount)
		{
			if (mIsBag)
			{
				Log.e("Storage",MainPlayer.getInstance().getCharID() + ":item load OK");
				SaveKeyMgr.getInstance().setBagLoadOk(MainPlayer.getInstance().getCharID());				
			}
			else
			{
				SaveKeyMgr instance = SaveKeyMgr.getInstance();
				instance.loadPlayer(0);
				instance.mIsWarehouseLoadOk = true;
				instance.checkIsLoadOk();
			}			
		}		
	}

	/**
	 * Joins every slot ID with a trailing "!", then writes that string and the page count and
	 * saves the file at once.
	 */
	public void save()
	{
		String saveSlotIDList = "";
		for (int i = 0; i < mSaveSlotIDList.size(); i++)
		{
			saveSlotIDList = saveSlotIDList + (mSaveSlotIDList.get(i)) + "!";
		}
		if (!saveSlotIDList.equals(""))
		{
			saveSlotIDList.substring(0, mSaveSlotIDList.size() - 1);
		}
		mSaveFile.setString("slotIds", saveSlotIDList);
		mSaveFile.setInt("page", mMaxPage);
		mSaveFile.save();
	}

	/**
	 * Restarted after each change outside loading; when it expires it calls save().
	 */
	public YoTimer mAutoSaveTimer = new YoTimer(0.2f, false)
	{
		public final void onTimePassed()
		{
			Storage.this.save();
		}
	};
	/**
	 * Server host and folder passed to setSaveServer for every slot file that load creates.
	 */
	String mBigRpg2IP = "203.0.113.10";
	String mFfolderUrl = "203.0.113.10/studio/public_html/game/bigRpg2/playerSave";
	/**
	 * Set to the slot count in load; the download wait ends once mLoadCount reaches it.
	 */
	int mMaxLoadCount = 0;
	// Counted from one download thread per slot, so each count is one atomic step (LOAD_COUNT).
	volatile int mLoadCount = 0;	
	/**
	 * Download callbacks increment mLoadCount through this updater, which requires the field to be
	 * a volatile int.
	 */
	static final AtomicIntegerFieldUpdater<Storage> LOAD_COUNT = AtomicIntegerFieldUpdater.newUpdater(Storage.class, "mLoadCount");
}
