package com.welmelor.bigRpg2.playerTrade;

import com.welmelor.bigRpg2.item.BaseItem;
import com.welmelor.lib.YoActivity;

import org.anddev.andengine.entity.sprite.Sprite;

/**
 * A 5x5 sprite with alpha 0, so only an item's icon attached to it is seen. The icon is centered
 * on this point.
 */
public final class Pointer extends Sprite {

	Sprite mIcon;

	// ===========================================================
	// Constructor
	// ===========================================================
	public Pointer() {
		super(0, 0, 5, 5, YoActivity.mBaseActivity.getTexture("White"));
		this.setAlpha(0);

	}

	// ===========================================================
	// Methods
	// ===========================================================
	public final void setIcon(BaseItem pItem) {
		final String filePath = pItem.getIconName();
		// setIcon attaches a new sprite each time it is called; dropIcon removes the one held in
		// mIcon.
		mIcon = new Sprite(0, 0, YoActivity.mBaseActivity.getTexture(filePath));
		this.attachChild(mIcon);
		mIcon.setPosition((this.getWidth() - mIcon.getWidth()) / 2, (this.getHeight() - mIcon.getHeight()) / 2);
	}

	public final void dropIcon() {
		YoActivity.mBaseActivity.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				if (mIcon != null) {
					// Modifiers and update handlers are cleared before detaching, so nothing keeps
					// acting on the icon after it is dropped.
					mIcon.reset();
					mIcon.detachChildren();
					mIcon.setPosition(-10000, -10000);
					mIcon.setVisible(false);

					mIcon.clearEntityModifiers();
					mIcon.clearUpdateHandlers();

					mIcon.detachSelf();
					mIcon = null;
				}
			}
		});

	}
}
