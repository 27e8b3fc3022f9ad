/*
 * Implements a staff weapon. attack, useSkill and airAttack each pick a magic type and an attack
 * multiplier, then call singMagic. singMagic plays a scale-then-fade cast animation on the
 * player's magic wave sprite. When the scale finishes, mSignListener releases the attack freeze
 * and launches a pooled ProjectileMgr projectile of that type: a horizontal fireball, a thunder
 * flash at the player, or a rising wind. Only invisible projectiles are taken from a pool, and
 * mAtkStartListener hides each one when its motion ends, so visibility marks which pool slots are
 * free.
 */
package com.welmelor.bigRpg2.item;

import com.welmelor.bigRpg2.character.player.PlayerEntity;
import com.welmelor.bigRpg2.projectile.Projectile;
import com.welmelor.bigRpg2.projectile.ProjectileMgr;
import com.welmelor.lib.YoActivity;
import com.welmelor.lib.util.YoIEntityModifierListener;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.AlphaModifier;
import org.anddev.andengine.entity.modifier.MoveXModifier;
import org.anddev.andengine.entity.modifier.MoveYModifier;
import org.anddev.andengine.entity.modifier.ScaleModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

public final class Staff extends Weapon{
	
	/**
	 * mMagicType is read only when the cast animation ends, so starting a new cast before then
	 * changes which projectile fires.
	 */
	int mShootCount = 0, mMagicType = 1;
	boolean mIsShoot = false;
	
	public Staff(TextureRegion textureRegion, PlayerEntity playerSprite) {
		super(3, 5, -55, textureRegion, playerSprite);
	}
	
	YoIEntityModifierListener arrowListener = new YoIEntityModifierListener(){

		@Override
		public void onModifierStarted(IEntity pItem) {		
			mPlayerEntity.setIsAtk();
		}

		@Override
		public void onModifierFinished(IEntity pItem) {
			mIsShoot = false;
			
			mPlayerEntity.setIsAtk();
			mPlayerEntity.setIsAtkFreeze(false);
			
			pItem.setVisible(false);
			pItem.setRotation(0);
			pItem.setPosition(0, 1000);
		}		
	};
	
	@Override
	public final void attack() {
		// The freeze set here is released in mSignListener when the cast scale finishes.
		mPlayerEntity.setIsAtkFreeze(true);
		
		mMagicType = 1;
		setAtkPlus(1.6f);
		
		singMagic(0.2f);
	}

	@Override
	public final void useSkill() {
		mPlayerEntity.setIsAtkFreeze(true);
		
		mMagicType = 2;
		
		// When checkCost passes, the cast is shorter (1.2s rather than 2.0s) and the multiplier is
		// higher (2.3 rather than 1.8).
		if(checkCost()){
			singMagic(1.2f);
			setAtkPlus(2.3f);
		}else{
			singMagic(2.0f);
			setAtkPlus(1.8f);
		}
	}
	
	@Override
	public final void airAttack() {
		mMagicType = 3;
		setAtkPlus(1.2f);
		singMagic(0.2f);
	}
	
	/**
	 * Makes a projectile visible while its modifier runs and hides it afterwards, which returns it
	 * to the pool used by the loops below.
	 */
	YoIEntityModifierListener mAtkStartListener = new YoIEntityModifierListener() {	
		@Override
		public void onModifierStarted(IEntity pItem) {
			pItem.setVisible(true);
		}
		
		@Override
		public void onModifierFinished(IEntity pItem) {
			pItem.setVisible(false);
		}
	};
	
	YoIEntityModifierListener mSignListener = new YoIEntityModifierListener() {
		
		@Override
		public void onModifierStarted(IEntity pItem) {}
		
		@Override
		public void onModifierFinished(IEntity pItem) {
			mPlayerEntity.setIsAtk();
			mPlayerEntity.setIsAtkFreeze(false);
			
			switch(mMagicType){
			case 1:				
				Projectile fire = null;
				// Takes the first hidden fireball. If every one is in flight, fire stays null and
				// nothing is shot.
				for(Projectile f : ProjectileMgr.getInstance().mFireList)
					if(!f.isVisible()){
						fire = f;
						break;
					}
				
				if(fire != null){
					setUpDamage(fire);
					fire.setPosition(mPlayerEntity.getX(), 300);
					
					mBase.playSound("FireBall");
					
					// Facing right, the fireball travels 300px right over 0.8s. Facing left, it is
					// turned 180 degrees and ends a further width past 300px; for example, player
					// x 500 and width 40 give an end x of 160.
					if(mPlayerEntity.getIsFaceRight()){
						fire.setRotation(0);
						fire.registerEntityModifier(new MoveXModifier(0.8f, mPlayerEntity.getX(), mPlayerEntity.getX() + 300, mAtkStartListener));
					}else{
						fire.setRotation(180);
						fire.registerEntityModifier(new MoveXModifier(0.8f, mPlayerEntity.getX(), mPlayerEntity.getX() - 300 - fire.getWidth(), mAtkStartListener));
					}
				}
				
				break;
				
			case 2:				
				Projectile thunder = null;
				for(Projectile th : ProjectileMgr.getInstance().mThunderList)
					if(!th.isVisible()){
						thunder = th;
						// The scale is reset because a weak shot leaves a 0.5 horizontal scale on
						// the pooled sprite.
						thunder.setScale(1);
						break;
					}
				
				if(thunder != null){
					setUpDamage(thunder);
					
					// A weak bolt is half width and placed 93px left of the player. Otherwise it
					// is centred on the player; for example, x 400 and width 120 give 340.
					if(getIsWeak()){
						thunder.setScale(0.5f, 1);
						thunder.setPosition(mPlayerEntity.getX() - 93, 0);
					}else{
						thunder.setScale(1);
						thunder.setPosition(mPlayerEntity.getX() - thunder.getWidth()/2, 0);
					}
					
					thunder.setVisible(true);
					YoActivity.getBaseActivity().playSound("Thunder");
					// The bolt fades from 0.5 to 1 and back to 0 over 0.3s in total, and is hidden
					// when the sequence ends.
					thunder.registerEntityModifier(new SequenceEntityModifier(mAtkStartListener, new AlphaModifier(0.15f, 0.5f, 1), new AlphaModifier(0.15f, 1, 0)));
				}
				
				break;
				
			case 3:
						
				Projectile wind = null;
				for(Projectile w : ProjectileMgr.getInstance().mWindList)
					if(!w.isVisible()){
						wind = w;
						wind.setScale(1);
						break;
					}
				
				if(wind != null){
					mBase.playSound("Wind");
					
					setUpDamage(wind);
					
					// Wind is doubled in width and rises from y 300 to -100 over 0.3s, starting at
					// the magic wave's x.
					wind.setScale(2, 1);
					wind.setPosition(mPlayerEntity.getMagicWave().getX(), 300);
					wind.registerEntityModifier(new MoveYModifier(0.3f, 300, -100, mAtkStartListener));
				}
				
				break;
			}
		}
	};
	
	/**
	 * Centres the magic wave on the player and clears old modifiers so a recast restarts the
	 * animation. It scales x from 0.1 to 2 over the given time, which triggers mSignListener, then
	 * fades out over 0.5s. Nothing is cast if the sprite is null.
	 */
	private void singMagic(float time){
		Sprite magic = mPlayerEntity.mMagicWave;
		if(magic != null){
			magic.setPosition(mPlayerEntity.getX() - magic.getWidth()/2, magic.getY());
			magic.setVisible(true);
			
			if(mMagicType == 2){
				magic.clearEntityModifiers();
				magic.setAlpha(1);
				magic.registerEntityModifier(new SequenceEntityModifier(new ScaleModifier(time, 0.1f, 2, 1, 1, mSignListener),
																		new AlphaModifier(0.5f, 1, 0)));
			}else{
				magic.clearEntityModifiers();
				magic.setAlpha(1);
				magic.registerEntityModifier(new SequenceEntityModifier(new ScaleModifier(time, 0.1f, 2, 1, 1, mSignListener),
																		new AlphaModifier(0.5f, 1, 0)));
			}
		}
	}
}
