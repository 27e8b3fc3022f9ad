/*
 * Runs a sword's three attacks by putting AndEngine modifiers on the owner's right-hand sprite
 * and, for the skill and the air attack, on the owner's sword-wave projectile. Each attack sets a
 * damage bonus, plays a sound, clears the hand's running modifiers and starts a short rotation or
 * movement sequence. That sequence's listener opens the hit window when it starts. When it
 * finishes, the listener tells the player entity the attack is over and unfreezes it. The wave
 * takes its damage stats from setUpDamage only after the bonus is set, and its own listener shows
 * it while it scales and hides it afterwards.
 */
package com.welmelor.bigRpg2.item;

import com.welmelor.bigRpg2.character.player.PlayerEntity;
import com.welmelor.bigRpg2.projectile.Projectile;
import com.welmelor.lib.util.YoIEntityModifierListener;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.MoveModifier;
import org.anddev.andengine.entity.modifier.RotationModifier;
import org.anddev.andengine.entity.modifier.ScaleModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.util.MathUtils;

public final class Sword extends Weapon
{
	public Sword(TextureRegion pTextureRegion, PlayerEntity playerSprite)
	{
		// Weapon type 1 gives this sword a skill cost of 30 in the Weapon constructor; -35, -40 is
		// the sprite's starting position.
		super(1, -35f, -40f, pTextureRegion, playerSprite);
	}
	
	/**
	 * True while a swing can land a hit; attack and useSkill open it directly, mAtkStartListener
	 * opens it on start, and the finish listeners close it.
	 */
	boolean mIsCanHit = false;		// 是否可攻擊
	
	public final void setIsCanHit(boolean isBool)
	{
		mIsCanHit = isBool;
	}
	
	public final boolean getIsCanHit()
	{
		return mIsCanHit;
	}
	
	/**
	 * Attached to the hand's main sequence in every attack, so the attack state is released only
	 * when that whole sequence ends, for example after 0.2 s for a normal swing.
	 */
	YoIEntityModifierListener mAtkStartListener = new YoIEntityModifierListener()
	{
		@Override
		public final void onModifierStarted(IEntity pItem) 
		{
			setIsCanHit(true);
		}

		@Override
		public final void onModifierFinished(IEntity pItem) 
		{
			mPlayerEntity.setIsAtk();
			mPlayerEntity.setIsAtkFreeze(false);
			setIsCanHit(false);
		}
	};
	
	@Override
	public final void attack()
	{
		if(mPlayerEntity == null)
		{
			return;
		}
		final Sprite rHand = mPlayerEntity.mRHand;
		mIsCanHit = true;
		setAtkPlus(2.8f);
		
		// 音效
		mBase.playSound("Sword");
		
		// 設定動畫
		if(mPlayerEntity.mIsFaceRight == true)
		{
			// Rotation is reset before the modifiers are built, so getRotation() reads 0 and the
			// swing goes from 0 to 120 degrees and back, 0.1 s each way.
			rHand.setRotation(0);
			// Clearing first stops any unfinished earlier sequence from still moving the hand.
			rHand.clearEntityModifiers();
			rHand.registerEntityModifier(
					new SequenceEntityModifier(
							mAtkStartListener,
							new RotationModifier(0.1f, rHand.getRotation(), rHand.getRotation() + 120), 
							new RotationModifier(0.1f, rHand.getRotation() + 120, rHand.getRotation())
						)
			);
			// Runs alongside the rotation: the hand moves from the fixed point (-22, -18) to (28,
			// -23) and back in the same 0.2 s, and this sequence has no listener.
			rHand.registerEntityModifier(
					new SequenceEntityModifier(
						new MoveModifier(0.1f, -22, 28, -18, -23),
						new MoveModifier(0.1f, 28, -22, -23, -18)
					)
			);
		}
		else
		{
			// Mirrored for a left-facing player: -120 degrees, and a path from (6, -18) to (-44,
			// -13) and back.
			rHand.setRotation(0);
			rHand.clearEntityModifiers();
			rHand.registerEntityModifier(
					new SequenceEntityModifier(
							mAtkStartListener,
							new RotationModifier(0.1f, rHand.getRotation(), rHand.getRotation() - 120), 
							new RotationModifier(0.1f, rHand.getRotation() - 120, rHand.getRotation())
						)
			);
			rHand.registerEntityModifier(
					new SequenceEntityModifier(
						new MoveModifier(0.1f, 6, -44, -18, -13),
						new MoveModifier(0.1f, -44, 6, -13, -18)
					)
			);
		}
	}
	
	/**
	 * Hides whatever entity carries it once its modifier ends; it does nothing at start.
	 */
	YoIEntityModifierListener mAtkObjListener = new YoIEntityModifierListener()
	{
		@Override
		public final void onModifierStarted(IEntity pItem) 
		{
		}

		@Override
		public final void onModifierFinished(IEntity pItem) 
		{
			pItem.setVisible(false);
		}
	};
	
	@Override
	public final void useSkill()
	{
		if(mPlayerEntity == null)
		{
			return;
		}
		
		// The hit window and the freeze are set before the cost check, so they also apply when MP
		// is short and only the weaker branch runs.
		mIsCanHit = true;
		mPlayerEntity.setIsAtkFreeze(true);
		
		final Sprite rHand = mPlayerEntity.mRHand;
		
		// 如果有足夠的mp
		if(checkCost() == true)
		{
			// Enough MP gives a bonus of 3. With the sword's cost of 30 and 45 MP, checkCost
			// leaves 15 MP and returns true.
			setAtkPlus(3f);
			
			final Projectile swordWaveP = mPlayerEntity.mSwordWave;
			// Without a wave only the hand animation runs; its listener still ends the attack.
			if(swordWaveP != null)
			{
				// 設定傷害
				setUpDamage(swordWaveP);
				
				swordWaveP.clearEntityModifiers();
				// The wave stretches its x scale from 1 to 3 over 1 s while its y scale stays at
				// 1.
				swordWaveP.registerEntityModifier(
						new ScaleModifier(1f, 1f, 3f, 1f, 1f, mSwordWaveListener)
				);
				// Plays the wave's frames once, 90 ms each.
				swordWaveP.animate(90, false);
				
				// 音效
				mBase.playSound("SwordWave");
			}
		}
		else
		{
			// With too little MP the bonus is 2 and there is no wave; checkCost has already shown
			// the no-MP effect.
			setAtkPlus(2f);
			
			// 音效
			mBase.playSound("SuperBow");
		}
		
		if(mPlayerEntity.mIsFaceRight == true)
		{
			// The hand is tilted to 120 degrees and held there during the jabs; the last step
			// turns it back to 0.
			rHand.setRotation(120);
			rHand.clearEntityModifiers();
			// Every getX()/getY() call runs now, while the sequence is built, so each jab starts
			// from the same base point and moves 30 to 50 px right and 0 to 30 px toward smaller
			// y; the jabs do not add up. Nine 0.1 s jabs, a return from x+50 and the turn back
			// make 1.1 s before mAtkStartListener finishes.
			rHand.registerEntityModifier(
					new SequenceEntityModifier(
							mAtkStartListener,
							new MoveModifier(0.1f, rHand.getX(), rHand.getX() + MathUtils.random(30, 50), rHand.getY(), rHand.getY() + MathUtils.random(-30, 0)),
							new MoveModifier(0.1f, rHand.getX(), rHand.getX() + MathUtils.random(30, 50), rHand.getY(), rHand.getY() + MathUtils.random(-30, 0)),
							new MoveModifier(0.1f, rHand.getX(), rHand.getX() + MathUtils.random(30, 50), rHand.getY(), rHand.getY() + MathUtils.random(-30, 0)),
							new MoveModifier(0.1f, rHand.getX(), rHand.getX() + MathUtils.random(30, 50), rHand.getY(), rHand.getY() + MathUtils.random(-30, 0)),
							new MoveModifier(0.1f, rHand.getX(), rHand.getX() + MathUtils.random(30, 50), rHand.getY(), rHand.getY() + MathUtils.random(-30, 0)),
							new MoveModifier(0.1f, rHand.getX(), rHand.getX() + MathUtils.random(30, 50), rHand.getY(), rHand.getY() + MathUtils.random(-30, 0)),
							new MoveModifier(0.1f, rHand.getX(), rHand.getX() + MathUtils.random(30, 50), rHand.getY(), rHand.getY() + MathUtils.random(-30, 0)),
							new MoveModifier(0.1f, rHand.getX(), rHand.getX() + MathUtils.random(30, 50), rHand.getY(), rHand.getY() + MathUtils.random(-30, 0)),
							new MoveModifier(0.1f, rHand.getX(), rHand.getX() + MathUtils.random(30, 50), rHand.getY(), rHand.getY() + MathUtils.random(-30, 0)),
							new MoveModifier(0.1f, rHand.getX() + 50, rHand.getX(), rHand.getY(), rHand.getY()),
							new RotationModifier(0.1f, rHand.getRotation(), 0)
						)
			);
		}
		else
		{
			// Left-facing version: a tilt of -100, jabs of 30 to 50 px to the left, and a return
			// from x-30.
			rHand.setRotation(-100);
			rHand.clearEntityModifiers();
			rHand.registerEntityModifier(
					new SequenceEntityModifier(
							mAtkStartListener,
							new MoveModifier(0.1f, rHand.getX(), rHand.getX() + MathUtils.random(-50, -30), rHand.getY(), rHand.getY() + MathUtils.random(-30, 0)),
							new MoveModifier(0.1f, rHand.getX(), rHand.getX() + MathUtils.random(-50, -30), rHand.getY(), rHand.getY() + MathUtils.random(-30, 0)),
							new MoveModifier(0.1f, rHand.getX(), rHand.getX() + MathUtils.random(-50, -30), rHand.getY(), rHand.getY() + MathUtils.random(-30, 0)),
							new MoveModifier(0.1f, rHand.getX(), rHand.getX() + MathUtils.random(-50, -30), rHand.getY(), rHand.getY() + MathUtils.random(-30, 0)),
							new MoveModifier(0.1f, rHand.getX(), rHand.getX() + MathUtils.random(-50, -30), rHand.getY(), rHand.getY() + MathUtils.random(-30, 0)),
							new MoveModifier(0.1f, rHand.getX(), rHand.getX() + MathUtils.random(-50, -30), rHand.getY(), rHand.getY() + MathUtils.random(-30, 0)),
							new MoveModifier(0.1f, rHand.getX(), rHand.getX() + MathUtils.random(-50, -30), rHand.getY(), rHand.getY() + MathUtils.random(-30, 0)),
							new MoveModifier(0.1f, rHand.getX(), rHand.getX() + MathUtils.random(-50, -30), rHand.getY(), rHand.getY() + MathUtils.random(-30, 0)),
							new MoveModifier(0.1f, rHand.getX(), rHand.getX() + MathUtils.random(-50, -30), rHand.getY(), rHand.getY() + MathUtils.random(-30, 0)),
							new MoveModifier(0.1f, rHand.getX() - 30, rHand.getX() + 0, rHand.getY() + 0, rHand.getY() + 0),
							new RotationModifier(0.1f, rHand.getRotation(), 0)
						)
			);
		}
	}
	
	/**
	 * Put on the sword-wave projectile: it shows the wave when its scale modifier starts and hides
	 * it when that modifier ends.
	 */
	YoIEntityModifierListener mSwordWaveListener = new YoIEntityModifierListener()
	{
		@Override
		public final void onModifierStarted(IEntity pItem) 
		{
			pItem.setVisible(true);
		}
		
		@Override
		public final void onModifierFinished(IEntity pItem) 
		{
			pItem.setVisible(false);
			// In useSkill the wave ends after 1 s, before the 1.1 s hand sequence, so this closes
			// the hit window 0.1 s before the hand returns.
			if(mPlayerEntity != null)
			{
				mPlayerEntity.setIsAtk();
				mPlayerEntity.setIsAtkFreeze(false);
				setIsCanHit(false);
			}
		}
	};
	
	@Override
	public final void airAttack()
	{
		if(mPlayerEntity == null)
		{
			return;
		}
		final Sprite rHand = mPlayerEntity.mRHand;
		// The bonus is set even when the method returns early below because there is no wave.
		setAtkPlus(1.2f);
		
		final Projectile swordWaveP = mPlayerEntity.mSwordWave;
		// Without a wave the air attack does nothing else: no sound and no hand animation.
		if(swordWaveP == null)
		{
			return;
		}
		
		mBase.playSound("Sword");
		
		// 設定傷害
		setUpDamage(swordWaveP);
		
		swordWaveP.clearEntityModifiers();
		// A short burst: the x scale grows from 1 to 1.7 over 0.24 s at a flat y scale of 0.7,
		// with a new frame every 20 ms.
		swordWaveP.registerEntityModifier(
				new ScaleModifier(0.24f, 1f, 1.7f, 0.7f, 0.7f, mSwordWaveListener)
		);
		swordWaveP.animate(20, false);
		
		if(mPlayerEntity.mIsFaceRight == true)
		{
			rHand.setRotation(0);
			rHand.clearEntityModifiers();
			rHand.registerEntityModifier(
					new SequenceEntityModifier(
							mAtkStartListener,
							new RotationModifier(0.1f, rHand.getRotation(), rHand.getRotation() + 120), 
							new RotationModifier(0.1f, rHand.getRotation() + 120, rHand.getRotation())
						)
			);
			// Unlike the ground swing, this path is relative to the hand's current position: 50 px
			// forward and 5 px toward smaller y, then back, within 0.2 s.
			rHand.registerEntityModifier(
					new SequenceEntityModifier(
						new MoveModifier(0.1f, rHand.getX(), rHand.getX() + 50, rHand.getY(), rHand.getY() - 5),
						new MoveModifier(0.1f, rHand.getX() + 50, rHand.getX(), rHand.getY() - 5, rHand.getY())
					)
			);
		}
		else
		{
			rHand.setRotation(0);
			rHand.clearEntityModifiers();
			rHand.registerEntityModifier(
					new SequenceEntityModifier(
							mAtkStartListener,
							new RotationModifier(0.1f, rHand.getRotation(), rHand.getRotation() - 120), 
							new RotationModifier(0.1f, rHand.getRotation() - 120, rHand.getRotation())
						)
			);
			rHand.registerEntityModifier(
					new SequenceEntityModifier(
						new MoveModifier(0.1f, rHand.getX(), rHand.getX() - 50, rHand.getY(), rHand.getY() - 5),
						new MoveModifier(0.1f, rHand.getX() - 50, rHand.getX(), rHand.getY() - 5, rHand.getY())
					)
			);
		}
	}
}
