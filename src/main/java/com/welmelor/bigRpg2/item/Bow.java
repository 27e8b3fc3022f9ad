/*
 * Fires arrows by taking projectiles from ProjectileMgr, setting each one's damage from the
 * player's stats, and sliding it toward a target point with AndEngine move modifiers. attack fires
 * one rising arrow and one level arrow, useSkill fires a rising fan that shrinks when checkCost
 * fails, and airAttack fires a falling fan once per air-attack allowance. Every arrow shares
 * mArrowListener, which restores the player's attack state when its flight ends, and mAtkTimer
 * does the same after 0.3 seconds. mIsShoot is set on firing and cleared by either path, and
 * useSkill is blocked while it is set.
 */
package com.welmelor.bigRpg2.item;

import com.welmelor.bigRpg2.character.player.PlayerEntity;
import com.welmelor.bigRpg2.projectile.Projectile;
import com.welmelor.bigRpg2.projectile.ProjectileMgr;
import com.welmelor.lib.util.YoIEntityModifierListener;
import com.welmelor.lib.util.tool.YoTimer;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.MoveModifier;
import org.anddev.andengine.entity.modifier.MoveXModifier;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

public final class Bow extends Weapon{
	/**
	 * Subtracted from the player's y as the start height of most modifier paths; the setPosition
	 * calls in attack use a literal 20 instead.
	 */
	int offsetY = 20;
	/**
	 * True from the moment attack or useSkill fires until the first arrow finishes or mAtkTimer
	 * fires; useSkill does nothing while it is true.
	 */
	boolean mIsShoot = false;

	public Bow(TextureRegion pTextureRegion, PlayerEntity playerEntity) {
		super(2, 5, -55, pTextureRegion, playerEntity);
		
		// Started and then paused at once, so the timer stays idle until attack or useSkill clears
		// mIsPaused.
		mAtkTimer.start();
		mAtkTimer.pause();
		
	} // Bow
	
	/**
	 * Shared by all arrows, so the first arrow of a volley to finish ends the shot state; each
	 * finished arrow is hidden, unrotated and moved to (0, 1000).
	 */
	YoIEntityModifierListener mArrowListener = new YoIEntityModifierListener() {
		@Override
		public final void onModifierStarted(IEntity pItem) {}
		@Override
		public final void onModifierFinished(IEntity pItem) {
			if (mPlayerEntity != null) {
				mPlayerEntity.setIsAtk();
				mPlayerEntity.setIsAtkFreeze(false);
				mIsShoot = false;
				pItem.setVisible(false);
				pItem.setRotation(0);
				pItem.setPosition(0, 1000);
			}
			
		}
		
	};
	
	/**
	 * Pauses itself after firing, so it runs once per unpause and frees the player even if no
	 * arrow has finished yet.
	 */
	YoTimer mAtkTimer = new YoTimer(0.3f) {
		@Override
		public final void onTimePassed() {
			mIsShoot = false;
			if (mPlayerEntity != null) {
				mPlayerEntity.setIsAtk();
				mPlayerEntity.setIsAtkFreeze(false);
				this.pause();
			}
		}
	};

	@Override
	public final void attack() {
		if (mPlayerEntity != null) {
			mAtkTimer.mIsPaused = false;
			mIsShoot = true;
			mPlayerEntity.mIsAtk = false;
			// Each setDamage reads mAtkPlus just after a setAtkPlus call: 2.5 for this first
			// arrow, 1.0 for the second.
			setAtkPlus(2.5f);
			mBase.playSound("Bow");
			
			// On a null arrow nothing flies, though the shot flag and timer are already set.
			Projectile arrow = ProjectileMgr.getInstance().getBowArrow();
			if (arrow != null) {
				arrow.setIsThrough(false);
				arrow.setDamage(mPlayerType, mPlayerEntity.getCountry(), mPlayerEntity.getMaxAtk(), mPlayerEntity.getHitRate(), mPlayerEntity.getCriRate(), mPlayerEntity.getItemDropRate(), mPlayerEntity.getCoinDropRate(), mAtkPlus._getOriginalValue());
				arrow.setPosition(mPlayerEntity.getX(), mPlayerEntity.getY() - 20);
				arrow.clearEntityModifiers();
				
				// Facing right, the arrow goes in one second from x to x + 600 while rising from y
				// - offsetY to y 0; facing left it starts one arrow width left of the player and
				// ends at x - 600.
				if (mPlayerEntity.mIsFaceRight) {
					arrow.setRotation(-30 );
					arrow.registerEntityModifier(new MoveModifier(1.0f, mPlayerEntity.getX(), mPlayerEntity.getX() + 600, mPlayerEntity.getY() - offsetY, 0, mArrowListener));
				} else {
					arrow.setRotation(-150);
					arrow.registerEntityModifier(new MoveModifier(1.0f, mPlayerEntity.getX() - arrow.getWidth(), mPlayerEntity.getX() - 600, mPlayerEntity.getY() - offsetY, 0, mArrowListener));
				}
				
				// Only fired when the first arrow was; MoveXModifier moves it level for 800 pixels
				// in one second, so it keeps the y of its setPosition call.
				arrow = ProjectileMgr.getInstance().getBowArrow();
				if (arrow != null) {
					setAtkPlus(1.0f);
					arrow.setIsThrough(false);
					arrow.setDamage(mPlayerType, mPlayerEntity.getCountry(), mPlayerEntity.getMaxAtk(), mPlayerEntity.getHitRate(), mPlayerEntity.getCriRate(), mPlayerEntity.getItemDropRate(), mPlayerEntity.getCoinDropRate(), mAtkPlus._getOriginalValue());
					arrow.setPosition(mPlayerEntity.getX(), mPlayerEntity.getY() - 20);
					arrow.clearEntityModifiers();
					
					if (mPlayerEntity.mIsFaceRight) {
						arrow.setRotation(0 );
						arrow.registerEntityModifier(new MoveXModifier(1.0f, mPlayerEntity.getX(), mPlayerEntity.getX() + 800, mArrowListener));
					} else {
						arrow.setRotation(180);
						arrow.registerEntityModifier(new MoveXModifier(1.0f, mPlayerEntity.getX() - arrow.getWidth(), mPlayerEntity.getX() - 800, mArrowListener));
					}					
				}
			} // if arrow are not null
		} // if player is not null
	} // attack

	@Override
	public final void useSkill() {
		// Ignored while a shot is in flight.
		if (!this.mIsShoot) {
			mBase.playSound("SuperBow");
			mAtkTimer.mIsPaused = false;
			mIsShoot = true;

			Projectile arrow;
			float atkTime = 0.5f;
			setAtkPlus(3.0f);
			// With checkCost true, four piercing arrows take 0.5 seconds; facing right from x they
			// end at x + 200, 320, 440 and 560, all at y 0.
			if (this.checkCost()) {
				for (int i = 0; i < 4; i++) {
					arrow = ProjectileMgr.getInstance().getBowArrow();
					// A null from the pool returns at once, skipping the rest of the volley and
					// the centre arrow.
					if (arrow == null) return;
					arrow.setIsThrough(true);
					arrow.setDamage(mPlayerType, mPlayerEntity.getCountry(), mPlayerEntity.getMaxAtk(), mPlayerEntity.getHitRate(), mPlayerEntity.getCriRate(), mPlayerEntity.getItemDropRate(), mPlayerEntity.getCoinDropRate(), mAtkPlus._getOriginalValue());
					arrow.setPosition(mPlayerEntity.getX(), mPlayerEntity.getY());
					arrow.clearEntityModifiers();
					if (mPlayerEntity.mIsFaceRight) {
						arrow.setRotation(-30 );
						arrow.registerEntityModifier(new MoveModifier(0.5f, mPlayerEntity.getX(), mPlayerEntity.getX() + 200 + i * 120, mPlayerEntity.getY() - offsetY, 0, mArrowListener));
					} else {
						arrow.setRotation(-150);
						arrow.registerEntityModifier(new MoveModifier(0.5f, mPlayerEntity.getX() - arrow.getWidth(), mPlayerEntity.getX() - 200 - i * 120, mPlayerEntity.getY() - offsetY, 0, mArrowListener));
					}					
				}
			} else {
				// Failed cost path: only indices 2 and 3 run, so two arrows reach x ± 440 and x ±
				// 560 in 1.0 second, with 2.0 passed to setAtkPlus instead of 3.0.
				atkTime = 1.0f;
				setAtkPlus(2.0f);
				
				for (int i = 2; i < 4; i++) {
					arrow = ProjectileMgr.getInstance().getBowArrow();
					if (arrow == null) return;
					arrow.setIsThrough(true);
					arrow.setDamage(mPlayerType, mPlayerEntity.getCountry(), mPlayerEntity.getMaxAtk(), mPlayerEntity.getHitRate(), mPlayerEntity.getCriRate(), mPlayerEntity.getItemDropRate(), mPlayerEntity.getCoinDropRate(), mAtkPlus._getOriginalValue());
					arrow.setPosition(mPlayerEntity.getX(), mPlayerEntity.getY());
					arrow.clearEntityModifiers();
					if (mPlayerEntity.mIsFaceRight) {
						arrow.setRotation(-30 );
						arrow.registerEntityModifier(new MoveModifier(1.0f, mPlayerEntity.getX(), mPlayerEntity.getX() + 200 + i * 120, mPlayerEntity.getY() - offsetY, 0, mArrowListener));
					} else {
						arrow.setRotation(-150);
						arrow.registerEntityModifier(new MoveModifier(1.0f, mPlayerEntity.getX() - arrow.getWidth(), mPlayerEntity.getX() - 200 - i * 120, mPlayerEntity.getY() - offsetY, 0, mArrowListener));
					}					
				}				
			}
			// A last arrow starts 10 pixels lower and aims at x ± 260 with the duration chosen
			// above: 0.5 seconds after a paid skill, 1.0 otherwise.
			arrow = ProjectileMgr.getInstance().getBowArrow();
			if (arrow != null) {
				arrow.setIsThrough(true);
				arrow.setDamage(mPlayerType, mPlayerEntity.getCountry(), mPlayerEntity.getMaxAtk(), mPlayerEntity.getHitRate(), mPlayerEntity.getCriRate(), mPlayerEntity.getItemDropRate(), mPlayerEntity.getCoinDropRate(), mAtkPlus._getOriginalValue());
				arrow.setPosition(mPlayerEntity.getX(), mPlayerEntity.getY() + 10);
				arrow.clearEntityModifiers();

				if (mPlayerEntity.mIsFaceRight) {
					arrow.setRotation(-30 );
					arrow.registerEntityModifier(new MoveModifier(atkTime, mPlayerEntity.getX(), mPlayerEntity.getX() + 200 + 60, mPlayerEntity.getY() - offsetY, 0, mArrowListener));
				} else {
					arrow.setRotation(-150);
					arrow.registerEntityModifier(new MoveModifier(atkTime, mPlayerEntity.getX() - arrow.getWidth(), mPlayerEntity.getX() - 200 - 60, mPlayerEntity.getY() - offsetY, 0, mArrowListener));
				}
			}
			
		} // if it is not shooting
	} // useSkill

	@Override
	public final void airAttack() {
		if (mPlayerEntity != null) {
			mBase.playSound("SuperBow");
			// mIsShoot and mAtkTimer are left alone here; clearing mIsCanAirAtk limits this to one
			// fan until the flag is set true again.
			mPlayerEntity.mIsAtk = false;
			
			if (mPlayerEntity.mIsCanAirAtk) {
				mPlayerEntity.mIsCanAirAtk = false;
				setAtkPlus(1.0f);
				
				Projectile arrow;
				// Four piercing arrows, rotated 30 or 150 degrees, move in 0.45 seconds from the
				// player's y to y 300, reaching x ± 200, 320, 440 and 560.
				for (int i = 0; i < 4; i++) {
					arrow = ProjectileMgr.getInstance().getBowArrow();
					if (arrow == null) return;
					arrow.setIsThrough(true);
					arrow.setDamage(mPlayerType, mPlayerEntity.getCountry(), mPlayerEntity.getMaxAtk(), mPlayerEntity.getHitRate(), mPlayerEntity.getCriRate(), mPlayerEntity.getItemDropRate(), mPlayerEntity.getCoinDropRate(), mAtkPlus._getOriginalValue());
					arrow.clearEntityModifiers();
					
					if (mPlayerEntity.mIsFaceRight) {
						arrow.setRotation(30 );
						arrow.registerEntityModifier(new MoveModifier(0.45f, mPlayerEntity.getX(), mPlayerEntity.getX() + 200 + i * 120, mPlayerEntity.getY(), 300, mArrowListener));
					} else {
						arrow.setRotation(150);
						arrow.registerEntityModifier(new MoveModifier(0.45f, mPlayerEntity.getX() - arrow.getWidth(), mPlayerEntity.getX() - 200 - i * 120, mPlayerEntity.getY(), 300, mArrowListener));
					}					
				}
				// A fifth arrow starts 10 pixels below the player; facing right it ends at x +
				// 260, facing left at x - 360.
				arrow = ProjectileMgr.getInstance().getBowArrow();
				if (arrow != null) {
					arrow.setIsThrough(true);
					arrow.setDamage(mPlayerType, mPlayerEntity.getCountry(), mPlayerEntity.getMaxAtk(), mPlayerEntity.getHitRate(), mPlayerEntity.getCriRate(), mPlayerEntity.getItemDropRate(), mPlayerEntity.getCoinDropRate(), mAtkPlus._getOriginalValue());
					arrow.setPosition(mPlayerEntity.getX(), mPlayerEntity.getY() + 10);
					arrow.clearEntityModifiers();
					
					if (mPlayerEntity.mIsFaceRight) {
						arrow.setRotation(30 );
						arrow.registerEntityModifier(new MoveModifier(0.45f, mPlayerEntity.getX(), mPlayerEntity.getX() + 200 + 60, mPlayerEntity.getY(), 300, mArrowListener));
					} else {
						arrow.setRotation(150);
						arrow.registerEntityModifier(new MoveModifier(0.45f, mPlayerEntity.getX() - arrow.getWidth(), mPlayerEntity.getX() - 300 - 60, mPlayerEntity.getY(), 300, mArrowListener));
					}
				}			
				
			} // if can air atk
		} // if player is not null
	} // airAttack

} // end of class
