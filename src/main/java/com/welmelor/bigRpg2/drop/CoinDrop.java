/*
 * Shows a pooled, animated coin drop and turns it into a coin item whose id holds its level. setLv
 * picks the animation, and open returns item 50000 plus that level, which Drop's collision timer
 * turns into gold. After a collision or a timeout, the sprite fades while the base class moves the
 * drop or waits. recycleDrop then returns the coin to DropMgr's coin pool.
 */
package com.welmelor.bigRpg2.drop;

import com.welmelor.bigRpg2.item.BaseItem;
import com.welmelor.bigRpg2.item.UnusableItem;
import com.welmelor.lib.util.YoInt;

import org.anddev.andengine.entity.modifier.AlphaModifier;
import org.anddev.andengine.entity.sprite.AnimatedSprite;

public final class CoinDrop extends Drop {
	
	YoInt mLv;
	AnimatedSprite mCoinSprite;
	
	public CoinDrop() {
		super(0);
		mLv = new YoInt();
		// deepCopy gives this sprite its own tile region, so each coin animates on its own. The
		// offset puts the sprite's bottom centre on the drop's origin.
		mCoinSprite = new AnimatedSprite(0, 0, mBase.getTiledTexture("Coin").deepCopy());
		mCoinSprite.setPosition(-mCoinSprite.getWidth()/2, -mCoinSprite.getHeight());
		attachChild(mCoinSprite);
	}
	
	public final void setLv(final int pLv) {
		mLv._generateCheckValue(pLv);
		// Each level loops its own four frames at 100 ms: level 0 uses tiles 8–11, level 1 uses
		// 4–7 and level 2 uses 0–3. Any other value leaves the animation unchanged.
		switch (mLv._getOriginalValue()) {
		case 0:
			mCoinSprite.animate(new long[]{100,100,100,100}, 8, 11, true);break;
		case 1:
			mCoinSprite.animate(new long[]{100, 100, 100, 100}, 4, 7, true);break;
		case 2:
			mCoinSprite.animate(new long[]{100,100,100,100}, 0, 3, true);break;
		}
	}

	@Override
	public final void show() {
		super.show();
		mCoinSprite.setAlpha(1.0f);
		mCoinSprite.setVisible(true);
		mBase.playSound("DropCoin");
	}

	@Override
	public final void collideDrop() {
		super.collideDrop();
		if(mCoinSprite != null) {
			mCoinSprite.clearEntityModifiers();
			mCoinSprite.registerEntityModifier(new AlphaModifier(0.5f, 1, 0));
		}
	}

	@Override
	public final void destroyDrop() {
		super.destroyDrop();
		if(mCoinSprite != null) {
			mCoinSprite.clearEntityModifiers();
			mCoinSprite.registerEntityModifier(new AlphaModifier(0.5f, 1, 0));
		}
	}

	@Override
	public final BaseItem open() {
		// Example: level 2 gives item 50002, which Drop's timer turns into 100 gold.
		final UnusableItem lItem = new UnusableItem(50000 + mLv._getOriginalValue());
		lItem.setAmount(1);
		return lItem;
	}

	@Override
	public final void recycleDrop() {
		super.recycleDrop();
		mCoinSprite.stopAnimation();
		mDropMgr.mCoinDropPool.recycle(this);
	}
	
	

}
