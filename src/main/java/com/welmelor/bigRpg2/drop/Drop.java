/*
 * Base class for collectible drops: an entity with a transparent hitbox and a repeating timer that
 * checks for contact with the player's body. On contact, open() makes an item, which becomes gold
 * or goes into the bag. collideDrop and destroyDrop both end in recycleDrop, through mListener,
 * once their modifier finishes. The constructor and show() leave the timer paused, so
 * resumeTimer() must follow show(), which sets mPlayerBody.
 */
package com.welmelor.bigRpg2.drop;

import com.welmelor.bigRpg2.character.player.MainPlayer;
import com.welmelor.bigRpg2.hud.ResultHud;
import com.welmelor.bigRpg2.item.Bag;
import com.welmelor.bigRpg2.item.BaseItem;
import com.welmelor.bigRpg2.item.ItemCreator;
import com.welmelor.bigRpg2.projectile.ProjectileMgr;
import com.welmelor.bigRpg2.scene.GameScene;
import com.welmelor.lib.YoActivity;
import com.welmelor.lib.util.YoIEntityModifierListener;
import com.welmelor.lib.util.YoInt;
import com.welmelor.lib.util.tool.YoTimer;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.DelayModifier;
import org.anddev.andengine.entity.modifier.MoveYModifier;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.util.modifier.ease.EaseExponentialOut;

public abstract class Drop extends Entity {
	
	/**
	 * These are captured once, when the class loads, and all drops share them.
	 */
	protected static YoActivity mBase = YoActivity.getBaseActivity();
	protected static ProjectileMgr mProjectileMgr = ProjectileMgr.getInstance();
	protected static Bag mBag = Bag.getInstance();
	protected Sprite mPlayerBody;
	
	protected YoInt mType = new YoInt();
	protected ResultHud mResultHud;
	
	protected GameScene mGameScene;
	protected ItemCreator mItemCreator;
	protected DropMgr mDropMgr;
	
	/**
	 * Counts timer ticks since the drop went live; recycleDrop resets it to 0.
	 */
	int mCount = 0;
	boolean mIsCollideEnable = true;
	
	YoIEntityModifierListener mListener = new YoIEntityModifierListener() {
		@Override public final void onModifierStarted(IEntity pItem) {
			
		}

		@Override public final void onModifierFinished(IEntity pItem) {
			recycleDrop();
		}
	};
	
	protected Sprite mCollide;
	protected YoTimer mUpdateTimer; 
	
	public Drop(final int pType) {
		mDropMgr = DropMgr.getInstance();
		mGameScene = GameScene.getInstance();
		mItemCreator = ItemCreator.getInstance();
		mResultHud = ResultHud.getInstance();
		
		// A transparent White sprite that serves only as the collision box, bottom-centred like
		// the visible sprites.
		mCollide = new Sprite(0, 0, mBase.getTexture("White"));
		mCollide.setPosition(-mCollide.getWidth()/2, -mCollide.getHeight());
		mCollide.setAlpha(0);
		attachChild(mCollide);
		mType._generateCheckValue(pType);
		
		mUpdateTimer = new YoTimer(0.3f) {
			@Override
			public final void onTimePassed() {
				// result appear
				if(mResultHud.isVisible())
					stop();
				
				// recycle myself
				mCount++;
				// Timeout: the 43rd tick pauses the timer and starts destroyDrop, so an
				// uncollected drop lasts 43 timer intervals.
				if(mCount > 42) {
					pauseTimer();
					destroyDrop();
					return;
				}
				
				// check collide
				if(mIsCollideEnable && mPlayerBody.collidesWith(mCollide)) {
					// open() runs on each tick that finds contact, so EquipDrop rolls a new item
					// every time it is called. Ids 50000–50002 give 1, 10 or 100 gold.
					final BaseItem lItem = open();
					switch (lItem.mItemID._getOriginalValue()) {
					case 50000:
						mBase.playSound("Coin");
						mGameScene.addEarnGold(1);
						collideDrop();
						break;
					case 50001:
						mBase.playSound("Coin");
						mGameScene.addEarnGold(10);
						collideDrop();
						break;
					case 50002:
						mBase.playSound("Coin");
						mGameScene.addEarnGold(100);
						collideDrop();
						break;
					default:
						if(mBag.addItemToVBag(lItem, true)) {
							mBase.playSound("Get");
							mGameScene.mEarnItemList.add(lItem);
							collideDrop();
						}
						else {
							// bag is full
							if(mCount < 20) mCount = 20;
							mIsCollideEnable = false;
						}
						break;
					}
				}
			}
		};
		mUpdateTimer.start();
		mUpdateTimer.pause();
	}
	
	public void show() {
		setVisible(true);
		mPlayerBody = MainPlayer.getInstance().mPlayerCtrl.mPlayerEntity.mBody;
		mUpdateTimer.pause();
	}
	
	public void collideDrop() {
		mUpdateTimer.pause();
		clearEntityModifiers();
		registerEntityModifier(new MoveYModifier(0.5f, getY(), getY() - 50, mListener, EaseExponentialOut.getInstance()));
	}
	
	public void destroyDrop() {
		clearEntityModifiers();
		registerEntityModifier(new DelayModifier(0.5f, mListener));
	}
	
	public void recycleDrop() {
		// Keeps DropMgr's count of live drops, which limits new drops, in step with the drops that
		// come back.
		DropMgr.getInstance().mCount--;
		mCount = 0;
		mIsCollideEnable = true;
		clearEntityModifiers();
		setVisible(false);
		mUpdateTimer.pause();
	}
	
	public final void pauseTimer() {
		mUpdateTimer.pause();
	}
	
	public final void resumeTimer() {
		mUpdateTimer.mIsPaused = false;
	}
	
	public final void stopTimer() {
		mUpdateTimer.stop();
	}
	
	public final int getType() {
		return mType._getOriginalValue();
	}
	
	public abstract BaseItem open();

}
