/*
 * Keeps several stacks of one stackable item as a single group, so callers see one entry with a
 * combined amount while each stack keeps its own save slot. mItemGroup holds the stacks by unique
 * ID, mAmount holds the group total, and mStorage is the storage whose save slots are assigned and
 * freed as stacks appear or empty. addItem fills unfull stacks and splits the rest into new ones;
 * reduceItem takes amounts out across stacks. The two merge methods move amounts between single
 * stacks, and getters such as price and trade info answer from the stack with the highest key.
 */
package com.welmelor.bigRpg2.item;

import android.util.SparseArray;

public final class GroupedItem extends StackableItem {

	/**
	 * Stacks keyed by mUniqueID; SparseArray keeps keys in ascending order, so the last entry is
	 * the stack with the highest ID, which getItem and reduceItem rely on.
	 */
	public SparseArray<StackableItem> mItemGroup = new SparseArray<StackableItem>();
	/**
	 * Storage that gets assignSaveSlot and freeSaveSlot calls whenever a stack is added to or
	 * removed from this group.
	 */
	Storage mStorage;

	public GroupedItem(Storage storage, int itemType, StackableItem item) {
		mStorage = storage;
		mItemType._generateCheckValue(itemType);
		mItemID._generateCheckValue(item.getItemID());
		mMaxStack._generateCheckValue(item.getMaxStack());
		// The total starts at zero so the addItem call below brings it to exactly the first item's
		// amount.
		mAmount._generateCheckValue(0);

		this.addItem(item);
		// Read after addItem, which may have changed the item's amount and stored it in the group.
		mIconName = item.getIconName();
	}

	@Override
	public final StackableItem getNewCopy() {
		return null;
	}

	@Override
	public final boolean isTradable() {
		// Delegates to the top stack; returns false when getItem gives null.
		BaseItem item = getItem();
		if (item != null)
			return item.isTradable();
		else
			return false;

	}

	@Override
	public final String getIconName() {
		return mIconName;
	}

	@Override
	public final String getTradeInfo() {
		return this.getItem().getTradeInfo();
	}

	@Override
	public final int getPrice() {
		return getItem().getPrice();
	}

	/** 將兩個堆疊物合併,返回true代表來源物 fromItem 會被free掉 */
	public final boolean mergeItem(StackableItem fromItem, StackableItem toItem) {
		// Same-group merge, so the group total is not changed. Example with max stack 10: toItem 6
		// plus fromItem 7 gives 13, so toItem becomes 10, fromItem keeps 3 and false is returned;
		// with fromItem 3 the sum 9 fits, fromItem drops to 0, leaves the group and frees its Bag
		// or Warehouse slot.
		boolean ret = false;
		int val = toItem.getAmount() + fromItem.getAmount();
		if (val <= mMaxStack._getOriginalValue()) {
			toItem.setAmount(val);
			fromItem.setAmount(0);
			mItemGroup.remove(fromItem.mUniqueID);
			if (fromItem.mIsInBag) {
				Bag.getInstance().freeSaveSlot(fromItem);
			} else {
				Warehouse.getInstance().freeSaveSlot(fromItem);
			}
			toItem.save();
			ret = true;
		} else { // val > mMaxStack
			toItem.setAmount(mMaxStack._getOriginalValue());
			val -= mMaxStack._getOriginalValue();

			fromItem.setAmount(val);
			fromItem.save();
			toItem.save();
			ret = false;
		}
		return ret;
	}

	/** 將另一個儲存空間的堆疊物合併到目標物,返回true代表來源物已全部移出 **/
	public final boolean mergeItemFromTwoStorage(StackableItem fromItem, StackableItem toItem) {
		boolean ret = false;
		// Cross-storage merge: this group's total grows by the moved amount, and the source is
		// reduced through its own storage's group so that group's total and slots stay consistent.
		int val = toItem.getAmount() + fromItem.getAmount();

		if (val <= mMaxStack._getOriginalValue()) {
			toItem.setAmount(val);
			mAmount.add(fromItem.getAmount());

			if (fromItem.mIsInBag) {
				// fromItem.getAmount() is read as the argument before reduceItem runs, so the full
				// source amount is removed.
				Bag.getInstance().getGroupItem(fromItem.getGroupItemName()).reduceItem(fromItem, fromItem.getAmount());
			} else {
				Warehouse.getInstance().getGroupItem(fromItem.getGroupItemName())
						.reduceItem(fromItem, fromItem.getAmount());
			}
			toItem.save();
			ret = true;
		} else {
			// Only the free space of toItem moves. Example with max 10: toItem 6 and fromItem 7
			// give val 4, so toItem becomes 10, this total grows by 4 and the source keeps 3.
			val = mMaxStack._getOriginalValue() - toItem.getAmount();

			mAmount.add(val);
			toItem.setAmount(mMaxStack._getOriginalValue());

			if (fromItem.mIsInBag) {
				Bag.getInstance().getGroupItem(fromItem.getGroupItemName()).reduceItem(fromItem, val);
			} else {
				Warehouse.getInstance().getGroupItem(fromItem.getGroupItemName()).reduceItem(fromItem, val);
			}
			toItem.save();
			ret = false;
		}

		return ret;
	}

	public final int reduceItem(StackableItem item, int amount) {
		// Clamps the request to the group total, so the total never drops below zero.
		if (amount > mAmount._getOriginalValue()) {
			amount = mAmount._getOriginalValue();
		}
		modifyAmount(-amount);

		// Empties stacks one by one until the request is met, starting with the given item and
		// then taking the highest-keyed remaining stack. Example: stacks 10, 10 and 5 and a
		// request of 7 on the 5 stack empty it, then take 2 from the last stack left.
		for (;;) {
			if (amount <= item.getAmount()) {
				item.modifyAmount(-amount);
				if (item.getAmount() <= 0) {
					mItemGroup.remove(item.mUniqueID);
					mStorage.freeSaveSlot(item);
				} else {
					item.save();
				}
				break;
			} else { // amount > item.getAmount()
				int val = item.getAmount();
				item.modifyAmount(-val);
				mItemGroup.remove(item.mUniqueID);
				mStorage.freeSaveSlot(item);

				// The variable holds a key, not an index; it is the largest remaining unique ID.
				int lastKeyIndex = mItemGroup.keyAt(mItemGroup.size() - 1);
				StackableItem nextItem = mItemGroup.get(lastKeyIndex);
				item = nextItem;
				amount -= val;
			}
		}

		// Returns the group total left after the reduction.
		return mAmount._getOriginalValue();
	}

	public final StackableItem getItem() {
		// Picks the stack with the highest unique ID, the same stack reduceItem moves on to after
		// emptying one.
		int lastKeyIndex = mItemGroup.keyAt(mItemGroup.size() - 1);
		return mItemGroup.get(lastKeyIndex);
	}

	/** 先填滿未滿的堆疊,剩餘數量再分成新的堆疊 **/
	public final void addItem(StackableItem item) {
		// buf is the part of the new item not yet placed; the group total grows by the full amount
		// at once.
		int buf = item.getAmount();
		mAmount.add(item.getAmount());

		for (int i = 0; i < mItemGroup.size(); i++) {
			int index = mItemGroup.keyAt(i);
			StackableItem iItem = mItemGroup.get(index);
			int iItemval = iItem.getAmount();

			// Full stacks are skipped. Example with max 10: stacks 7 and 10 plus an item of 8 fill
			// the 7 stack to 10, leaving buf 5.
			if (iItemval != mMaxStack._getOriginalValue()) {
				if (buf + iItemval > mMaxStack._getOriginalValue()) {
					iItem.setAmount(mMaxStack._getOriginalValue());
					int putin = mMaxStack._getOriginalValue() - iItemval;
					buf -= putin;
					iItem.save();
				} else {
					iItem.modifyAmount(buf);
					buf = 0;
					iItem.save();
				}
			}
		}

		item.setAmount(buf);

		if (buf > 0) {
			if (mMaxStack._getOriginalValue() != 1) {
				int val = buf / mMaxStack._getOriginalValue();
				if (val > 0) {
					// Makes (buf-1)/max full copies so that the item itself can take the last 1 to
					// max units. Example with max 10 and buf 25: two copies of 10, then the item
					// keeps 5; with buf 20 one copy, and the item keeps 10.
					for (int i = 0; i < (buf - 1) / mMaxStack._getOriginalValue(); i++) {
						StackableItem newItem = item.getNewCopy();
						newItem.setAmount(mMaxStack._getOriginalValue());
						mItemGroup.put(newItem.mUniqueID, newItem);
						mStorage.assignSaveSlot(newItem);
					}
				}
			}

			if (mMaxStack._getOriginalValue() > 1) {
				// remainder left after the full stacks created above
				item.setAmount((buf - 1) % mMaxStack._getOriginalValue() + 1);
			} else {
				item.setAmount(1);
			}
			// The item enters the group and gets a save slot only when something is left after
			// filling existing stacks.
			mItemGroup.put(item.mUniqueID, item);
			mStorage.assignSaveSlot(item);
		}

	}

	@Override
	public final String getGroupItemName() {
		return getItem().getGroupItemName();
	}

}
