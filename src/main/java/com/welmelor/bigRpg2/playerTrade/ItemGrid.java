/*
 * A single inventory or trade slot drawn as three stacked children: a tiled frame sprite, a layer
 * for the item icon, and a layer for the amount text, attached in that order so the text draws
 * above the icon. setItem records the item at once and rebuilds the visuals on the update thread.
 * takeItem, takePartialItem and restoreItem change only visibility and the amount, and keep mItem.
 * The frame tile follows the item's mRareLevel. Grid type 2 dims the frame to gray.
 */
package com.welmelor.bigRpg2.playerTrade;

import com.welmelor.bigRpg2.ids.ItemType;
import com.welmelor.bigRpg2.item.BaseItem;
import com.welmelor.bigRpg2.item.StackableItem;
import com.welmelor.bigRpg2.item.TradeItem;
import com.welmelor.lib.YoActivity;
import com.welmelor.lib.util.widget.YoText;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.sprite.BaseSprite;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.sprite.TiledSprite;

public final class ItemGrid extends Entity {

	final String TAG = "ItemGrid";
	/**
	 * Cleared by takeItem and reset, and set again by setItem, takePartialItem and restoreItem;
	 * mItem may stay non-null while this is false.
	 */
	boolean mIsUsable = false;
	public BaseItem mItem = null;

	TiledSprite mBaseGrid;
	Sprite mIconSprite;
	YoText mAmountText;
	Entity mLayer01, mLayer02;
	int mGridType;

	// ===========================================================
	// Constructor
	// ===========================================================
	public ItemGrid() {
		// The frame texture is deep-copied so each slot can change its own tile index and color
		// without affecting other slots.
		this.mBaseGrid = new TiledSprite(0, 0, YoActivity.mBaseActivity.getTiledTexture("BagGrid").deepCopy());
		this.attachChild(this.mBaseGrid);

		this.mLayer01 = new Entity();
		this.attachChild(this.mLayer01);

		this.mLayer02 = new Entity();
		this.attachChild(this.mLayer02);
		// Amount text sits 45 px down; a 3 is also passed to YoText.
		this.mAmountText = new YoText(0, 45, "Strok30", "", 3);
		this.mLayer02.attachChild(this.mAmountText);
	}

	// ===========================================================
	// Methods
	// ===========================================================
	public final void setItem(final BaseItem pItem) {
		this.mItem = pItem;
		this.mIsUsable = true;
		// Only mItem and mIsUsable change on the caller's thread; the sprite work below waits for
		// the update thread.
		YoActivity.mBaseActivity.runOnUpdateThread(new Runnable() {
			@Override
			public final void run() {
				// The old icon is removed first so a slot never holds two icon sprites after
				// repeated calls.
				detachIcon();
				// Restores full color, undoing any gray tint set for grid type 2.
				mBaseGrid.setColor(1, 1, 1);
				if (mItem == null) {
					mBaseGrid.setCurrentTileIndex(0);
					mAmountText.setText("");
				} else {
					// For type 2 items the amount is shown, for example "12" for a stack of 12;
					// this cast expects the item to be a StackableItem.
					if (ItemType.isType(mItem, 2)) {
						mBaseGrid.setCurrentTileIndex(0);
						mAmountText.setText(((StackableItem) mItem).getAmount() + "");
						mAmountText.setVisible(true);

					}

					mIconSprite = new Sprite(0, 0, YoActivity.mBaseActivity.getTexture(mItem.getIconName()));
					mLayer01.attachChild(mIconSprite);
					// Centers the icon inside the frame using the frame's size, for example an 84
					// px frame and a 64 px icon give an offset of 10.
					mIconSprite.setPosition((getWidth() - mIconSprite.getWidth()) / 2, (getHeight() - mIconSprite.getHeight()) / 2);

					// Type 1 items swap the frame tile to their rare level; only potions among
					// them keep the amount text visible.
					if (ItemType.isType(mItem, 1)) {
						int rareLevel = ((TradeItem) mItem).mRareLevel;
						mBaseGrid.setCurrentTileIndex(rareLevel);
						if (ItemType.isType(mItem, ItemType.POTION)) {

							mAmountText.setVisible(true);
						} else {

							mAmountText.setVisible(false);
						}

					}

				}

			}
		});
	}

	public final BaseItem getItem() {
		return this.mItem;
	}

	@Override
	public final void reset() {
		// Unlike setItem, this runs immediately on the calling thread.
		this.detachIcon();
		this.mItem = null;
		this.mIsUsable = false;
		this.mAmountText.setText("");
		this.mBaseGrid.setCurrentTileIndex(0);
		if (this.mGridType == 2) {
			this.mBaseGrid.setColor(0.5f, 0.5f, 0.5f);
		}

	}

	public final BaseSprite getCollider() {
		return this.mBaseGrid;
	}

	/**
	 * Hides the icon and amount but keeps mItem, so restoreItem can show it again.
	 */
	public final void takeItem() {
		this.mIsUsable = false;
		if (this.mIconSprite != null) {
			this.mIconSprite.setVisible(false);
		}

		this.mBaseGrid.setCurrentTileIndex(0);
		this.mAmountText.setVisible(false);
	}

	public final void takePartialItem(int pAmount) {
		this.mIsUsable = true;
		if (this.mIconSprite != null) {
			this.mIconSprite.setVisible(true);
		}

		// Clamps the request to the current amount: 8 asked against 5 held removes 5 and leaves 0.
		pAmount = pAmount > this.mItem.getAmount() ? this.mItem.getAmount() : pAmount;
		((TradeItem) this.mItem).modifyAmount(-pAmount);
		this.mAmountText.setText(this.mItem.getAmount() + "");
		this.mAmountText.setVisible(true);
	}

	public final void restoreItem(boolean pRestoreAmount) {
		this.mIsUsable = true;
		if (this.mIconSprite != null) {
			this.mIconSprite.setVisible(true);
		}

		TradeItem item = (TradeItem) this.mItem;

		if (pRestoreAmount) {
			// The original amount comes from the bag item that ItemPage stored in mOriginItem.
			item.setAmount(item.mOriginItem.getAmount());
		}

		this.mAmountText.setText(this.mItem.getAmount() + "");

		if (ItemType.isType(this.mItem, 1)) {
			int rareLevel = ((TradeItem) this.mItem).mRareLevel;
			this.mBaseGrid.setCurrentTileIndex(rareLevel);
			if (ItemType.isType(this.mItem, ItemType.POTION)) {

				this.mAmountText.setVisible(true);
			} else {

				this.mAmountText.setVisible(false);
			}
		}

		// This check runs last, so it decides the final visibility of the amount text even for
		// type 1 items.
		if (ItemType.isType(this.mItem, 2)) {
			this.mAmountText.setVisible(true);
		} else {
			this.mAmountText.setVisible(false);
		}
	}

	public final void detachIcon() {
		if (mIconSprite != null) {
			// The sprite is moved off-screen and hidden before detaching, so it cannot show for a
			// frame before removal.
			mIconSprite.setPosition(-1000, -1000);
			mIconSprite.setVisible(false);
			mIconSprite.detachSelf();
			mIconSprite = null;
		}
	}

	public final boolean getIsUsable() {
		return this.mIsUsable;
	}

	public final void setGridType(int pType) {
		this.mGridType = pType;
		if (pType == 2) {
			mBaseGrid.setColor(0.5f, 0.5f, 0.5f);
		}

	}

	public final int getGridType() {
		return this.mGridType;
	}

	// ===========================================================
	// Getter & Setter
	// ===========================================================
	public final float getWidth() {
		return mBaseGrid.getWidth();
	}

	public final float getHeight() {
		return mBaseGrid.getHeight();
	}
}
