/*
 * Builds a page of ItemGrid slots in a grid four slots wide, 84 px apart, and fills them one by
 * one with TradeItem copies of bag items. The slot count comes from Values.OnePageSlot, and
 * mGridArray is indexed [column][row], so that count may be at most 16.
 */
package com.welmelor.bigRpg2.playerTrade;

import android.util.Log;

import com.welmelor.bigRpg2.item.BaseItem;
import com.welmelor.bigRpg2.item.TradeItem;
import com.welmelor.bigRpg2.system.Values;
import com.welmelor.lib.YoActivity;

import java.util.ArrayList;

import org.anddev.andengine.entity.Entity;

public final class ItemPage extends Entity {

	ArrayList<ItemGrid> mGridList;
	ItemGrid[][] mGridArray;

	int mBagPosIndex;

	// ===========================================================
	// Constructor
	// ===========================================================
	public ItemPage() {
		this.mGridArray = new ItemGrid[4][4];
		this.mGridList = new ArrayList<ItemGrid>();
		this.mBagPosIndex = 0;

		ItemGrid bagItem;
		int posX, posY;
		Log.d("ItemPage", "Slots:" + Values.OnePageSlot._getOriginalValue());
		for (int a = 0; a < Values.OnePageSlot._getOriginalValue(); a++) {
			// Slot a goes to column a % 4 and row a / 4, so slot 6 lands at column 2, row 1,
			// position (168, 84).
			posX = a % 4;
			posY = a / 4;

			bagItem = new ItemGrid();
			bagItem.setPosition(posX * 84, posY * 84);
			bagItem.setGridType(0);
			this.attachChild(bagItem);

			this.mGridArray[posX][posY] = bagItem;
			this.mGridList.add(bagItem);
		}
	}

	// ===========================================================
	// Methods
	// ===========================================================
	public final void setItem(BaseItem pItem) {
		int posX, posY;
		ItemGrid grid;
		// The TradeItem keeps the same amount and a reference to the bag item, which
		// ItemGrid.restoreItem uses to reset the amount.
		TradeItem item = new TradeItem(pItem, pItem.getAmount());
		item.mOriginItem = pItem;

		posX = this.mBagPosIndex % 4;
		posY = this.mBagPosIndex / 4;
		grid = this.mGridArray[posX][posY];
		grid.setItem(item);

		// Each call fills the next slot in order. Nothing here resets this index, so later calls
		// keep moving forward.
		this.mBagPosIndex++;
	}

	public final ArrayList<ItemGrid> getPageNonNullGrid() {
		ArrayList<ItemGrid> pageUsedItemList = new ArrayList<ItemGrid>();
		for (ItemGrid grid : this.mGridList) {
			if (grid.mItem != null) {
				pageUsedItemList.add(grid);
			}
		}

		return pageUsedItemList;
	}

	/**
	 * Runs on the update thread so the scene is not modified while it is being updated or drawn.
	 */
	public final void detach() {
		YoActivity.mBaseActivity.runOnUpdateThread(new Runnable() {
			@Override
			public final void run() {
				setPosition(-1000, -1000);
				ItemPage.this.detachSelf();
			}
		});
	}
}
