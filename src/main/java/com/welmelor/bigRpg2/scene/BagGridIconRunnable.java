/*
 * Rebuilds one bag grid cell's visuals from its current item. It first removes the old icon. Then
 * it either blanks the cell, or attaches a centered icon sprite, sets the frame tile from the
 * item's rare level and shows a stack count. An item that passes type check 2 and whose amount has
 * fallen to zero or below is cleared from the cell here, so mGrid.mItem can change as a side
 * effect.
 */
package com.welmelor.bigRpg2.scene;

import com.welmelor.bigRpg2.ids.ItemType;
import com.welmelor.bigRpg2.item.IEquipable;
import com.welmelor.bigRpg2.item.StackableItem;

import org.anddev.andengine.entity.sprite.Sprite;

final class BagGridIconRunnable implements Runnable {
	final CharScene.BagGrid mGrid;

	BagGridIconRunnable(CharScene.BagGrid grid) {
		mGrid = grid;
	}

	@Override
	public void run() {
		// Detaching first keeps at most one icon sprite per cell, whichever branch follows.
		mGrid.detachIcon();
		if (mGrid.mItem == null) {
			mGrid.setCurrentTileIndex(0);
			mGrid.mAmountText.setText("");
		} else if (ItemType.isType(mGrid.mItem, 2) && ((StackableItem) mGrid.mItem).getAmount() <= 0) {
			mGrid.setCurrentTileIndex(0);
			mGrid.mAmountText.setText("");
			mGrid.mItem = null;
		} else {
			mGrid.mIconSprite = new Sprite(0, 0, mGrid.mScene.getTexture(mGrid.mItem.getIconName()));
			mGrid.mIconLayer.attachChild(mGrid.mIconSprite);
			// Centers the icon in the cell. For example, a 64-wide cell and a 48-wide icon give x
			// = (64 - 48) / 2 = 8, and height works the same way.
			mGrid.mIconSprite.setPosition((mGrid.getWidth() - mGrid.mIconSprite.getWidth()) / 2, (mGrid.getHeight() - mGrid.mIconSprite.getHeight()) / 2);

			final int type = mGrid.mItem.getType();
			// Tile 0 is the default frame. Only type 1 items replace it with their rare level.
			mGrid.setCurrentTileIndex(0);
			if (ItemType.isType(type, 1)) {
				IEquipable equip = (IEquipable) mGrid.mItem;
				mGrid.setCurrentTileIndex(equip.getRareLevel());
				if (equip.isEquiped()) {
					new BagGridEquipedThread(this).start();
				}
				mGrid.mAmountText.setText("");
			}
			// A count appears only when the max stack is above 1, so stackables that hold one per
			// slot show no number.
			if (ItemType.isType(type, 2) && ((StackableItem) mGrid.mItem).getMaxStack() > 1) {
				mGrid.mAmountText.setText(((StackableItem) mGrid.mItem).getAmount() + "");
			} else {
				mGrid.mAmountText.setText("");
			}
		}
	}
}
