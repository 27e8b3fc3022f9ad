/*
 * Represents a dropped stone item on the field. setItemID stores the stone's ID in a YoInt, and
 * show() builds the icon sprite the first time it runs, picking its texture from that ID.
 * Colliding with or destroying the drop fades the icon out, and open() turns the stored ID into a
 * Stone. recycleDrop() resets the ID, tears the sprite down on the update thread and returns the
 * drop to the manager's rock pool.
 */
package com.welmelor.bigRpg2.drop;

import com.welmelor.bigRpg2.item.BaseItem;
import com.welmelor.bigRpg2.item.ItemDB;
import com.welmelor.bigRpg2.item.Stone;
import com.welmelor.lib.util.YoInt;

import org.anddev.andengine.entity.modifier.AlphaModifier;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

public final class RockDrop extends Drop {

	public RockDrop() {
		super(1);
	}
	
	/**
	 * The ID starts at -1 and goes back to -1 on recycle, so show() and open() depend on setItemID
	 * having been called after the drop was taken from the pool.
	 */
	YoInt mItemID = new YoInt(-1);
	public final void setItemID(int id) {
		mItemID._generateCheckValue(id);
	}
	
	Sprite mIconSprite;
	@Override
	public final void show() {
		super.show();
		
		// The sprite is built only once per use and reused by later show() calls until
		// recycleDrop() nulls it.
		if (mIconSprite == null) {
			// set the texture, picked by the stone id range
			ItemDB.getInstance();
			int itemID = mItemID._getOriginalValue();
			// The ID range picks the texture family and the offset within it: 40003 gives
			// "DropStoneEIcon3", 40015 gives "DropStoneMIcon5", 40105 gives "DropStoneIcon5", and
			// 50000 or above gives "notFound".
			TextureRegion tR = mBase.getTexture(itemID < 40010 ? "DropStoneEIcon" + (itemID - 40000)
					: itemID < 40100 ? "DropStoneMIcon" + (itemID - 40010)
					: itemID < 50000 ? "DropStoneIcon" + (itemID - 40100) : "notFound");
			// create the icon sprite
			mIconSprite = new Sprite(0, 0, tR);
			// Centres the icon horizontally on the drop and puts its bottom edge at the drop's
			// origin, so it sits above that point.
			mIconSprite.setPosition(-mIconSprite.getWidth()/2, -mIconSprite.getHeight());
			// attach to self
			attachChild(mIconSprite);
		}
		// set alpha to 1, then show it
		mIconSprite.setAlpha(1f);
		mIconSprite.setVisible(true);
		
		mBase.playSound("DropEquip");
	}
	
	@Override
	public final void collideDrop() {
		super.collideDrop();
		// fade out the icon
		if (mIconSprite != null) {
			// Clearing first stops an earlier fade from running alongside the new one; the fade
			// takes alpha from 1 to 0 over 0.5 seconds.
			mIconSprite.clearEntityModifiers();
			mIconSprite.registerEntityModifier(new AlphaModifier(0.5f, 1f, 0f));
		}
	}
	
	@Override
	public final void destroyDrop() {
		super.destroyDrop();
		// fade out the icon
		if (mIconSprite != null) {
			mIconSprite.clearEntityModifiers();
			mIconSprite.registerEntityModifier(new AlphaModifier(0.5f, 1f, 0f));
		}
	}
	
	@Override
	public final BaseItem open() {
		return new Stone(mItemID._getOriginalValue(), 1);
	}
	
	@Override
	public final void recycleDrop() {
		// call super
		super.recycleDrop();
		// reset itemID
		mItemID._generateCheckValue(-1);
		// reset (detach) the icon sprite
		mBase.runOnUpdateThread(new Runnable() {
			
			@Override
			public final void run() {
				// Nulling the sprite makes the next show() build a fresh sprite with the texture
				// for the next ID.
				if (mIconSprite != null) {
					mIconSprite.reset();
					mIconSprite.setVisible(false);
					mIconSprite.detachSelf();
					mIconSprite = null;
				}
			}
			
		});
		
		// recycle self
		mDropMgr.mRockDropPool.recycle(this);
	}

}
