package com.welmelor.bigRpg2.scene;

import com.welmelor.lib.YoActivity;
import com.welmelor.lib.util.widget.YoText;

import org.anddev.andengine.entity.sprite.Sprite;

/**
 * Marks a bag cell whose item is equipped (or set in a potion quick slot) with a small "E" on its
 * icon layer. The mark is made on the update thread, and only if the cell still shows the icon it
 * had when the mark was asked for; BagGrid.detachIcon removes it with the icon.
 */
final class BagGridEquipedThread extends Thread {
	final BagGridIconRunnable mRunnable;
	final Sprite mIcon;

	BagGridEquipedThread(BagGridIconRunnable r) {
		mRunnable = r;
		mIcon = r.mGrid.mIconSprite;
	}

	@Override
	public void run() {
		// Entities are changed only on the update thread; this thread just hands the work over.
		YoActivity.getBaseActivity().runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				final CharScene.BagGrid grid = mRunnable.mGrid;
				if (mIcon == null || grid.mIconSprite != mIcon)
					return;

				// This is the same corner, 4,2, where the quick-slot numbers sit in CharScene.
				YoText mark = new YoText(4, 2, "Strok20", "E", 1);
				grid.mIconLayer.attachChild(mark);
			}
		});
	}
}
