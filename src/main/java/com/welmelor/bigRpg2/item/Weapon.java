/*
 * Base for a player's weapon sprite. It records its owner, whether that owner is the main player,
 * a weapon type that sets the skill's MP cost, and a damage bonus. Subclasses call setAtkPlus and
 * then setUpDamage to copy the owner's combat stats onto a projectile. Before a skill they call
 * checkCost, which spends MP, or when MP is short shows a floating no-MP effect and marks the
 * weapon weak.
 */
package com.welmelor.bigRpg2.item;

import com.welmelor.bigRpg2.character.player.MainPlayer;
import com.welmelor.bigRpg2.character.player.PlayerEntity;
import com.welmelor.bigRpg2.hud.GameHud;
import com.welmelor.bigRpg2.projectile.Projectile;
import com.welmelor.bigRpg2.projectile.ProjectileMgr;
import com.welmelor.lib.YoActivity;
import com.welmelor.lib.util.YoFloat;
import com.welmelor.lib.util.YoInt;

import org.anddev.andengine.entity.modifier.AlphaModifier;
import org.anddev.andengine.entity.modifier.DelayModifier;
import org.anddev.andengine.entity.modifier.MoveYModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.util.MathUtils;

// 武器
public abstract class Weapon extends Sprite
{
	YoActivity mBase = YoActivity.getBaseActivity();
	
	boolean mIsWeak = false;				// 是否顯示弱化狀態
	int mPlayerType = 1;					// 你是主角還是副手 (0: 主角, 1: 副手)
	
	YoFloat mAtkPlus = new YoFloat(1f); 	// 攻擊力加成
	
	PlayerEntity mPlayerEntity;		// 主人
	
	YoInt mWeaponType = new YoInt(0);		// 武器種類
	YoInt mSkillCost = new YoInt(0);	// 技能花費
	
	public Weapon(int type, float pX, float pY, TextureRegion pTextureRegion, PlayerEntity playerSprite)
	{
		super(pX, pY, pTextureRegion);

		// mPlayerType stays 1 unless main player data exists and its sprite is this owner.
		if(MainPlayer.getInstance().mPlayerData != null)
		{
			if(playerSprite == MainPlayer.getInstance().mPlayerData.mPlayerSprite)
			{
				mPlayerType = 0;
			}
		}
		
		mWeaponType._generateCheckValue(type);
		mPlayerEntity = playerSprite;		// 設定主人
		
		// Type 1 costs 30 MP, type 2 costs 20 and type 3 costs 50; any other type keeps a cost of
		// 0, so checkCost passes whenever MP is not negative.
		switch(mWeaponType._getOriginalValue())
		{
			case 1:
			{
				mSkillCost._generateCheckValue(30);
				break;
			}
			case 2:
			{
				mSkillCost._generateCheckValue(20);
				break;
			}
			case 3:
			{
				mSkillCost._generateCheckValue(50);
				break;
			}
			default:
			{
				break;
			}
		}
	}
	
	/**
	 * Reads the bonus at call time, so setAtkPlus must come first; mPlayerEntity must be non-null.
	 */
	public final void setUpDamage(Projectile tempP)
	{
		tempP.setDamage(
				mPlayerType, 
				mPlayerEntity.getCountry(), 
				mPlayerEntity.getMaxAtk(),
				mPlayerEntity.getHitRate(),
				mPlayerEntity.getCriRate(),
				mPlayerEntity.getItemDropRate(),
				mPlayerEntity.getCoinDropRate(),
				mAtkPlus._getOriginalValue()
			);
	}
	
	// 檢測是否有足夠的魔力可以使用技能
	// 消耗魔力
	public final boolean checkCost()
	{
		// For example, with a cost of 30 and 25 MP an effect is shown, mIsWeak becomes true and
		// nothing is spent. With 40 MP, 30 is taken, leaving 10, and the MP bar is refreshed.
		if(mPlayerEntity.getMp() < mSkillCost._getOriginalValue())
		{
			// 顯示沒有魔力提示
			ProjectileMgr pm = ProjectileMgr.getInstance();
			float posX = mPlayerEntity.getX();
			float posY = mPlayerEntity.getY() - 50;
			// Takes the first hidden sprite from the shared pool; if every sprite is visible, no
			// effect is shown.
			for(Sprite noMpEf:pm.mNoMpList)
			{
				if(noMpEf.isVisible() == true)
				{
					continue;
				}
				// The effect starts 50 px above the owner and up to 100 px to the left. It rises
				// 80 px over 1 s while fading in for 0.3 s, holding for 0.4 s and fading out for
				// 0.3 s.
				noMpEf.setPosition(posX + MathUtils.random(-100, 0), posY);
				noMpEf.setAlpha(0f);
				noMpEf.clearEntityModifiers();
				noMpEf.registerEntityModifier(
						new MoveYModifier(1f, noMpEf.getY(), noMpEf.getY() - 80)
				);
				noMpEf.registerEntityModifier(
						new SequenceEntityModifier(
								pm.mEffectListener, 
								new AlphaModifier(0.3f, 0f, 1f),
								new DelayModifier(0.4f),
								new AlphaModifier(0.3f, 1f, 0f)
							)
				);
				noMpEf.setVisible(true);
				break;
			}
			mIsWeak = true;
			return false;
		}
		mPlayerEntity.modifyMp(-mSkillCost._getOriginalValue());
		GameHud.getInstance().updateMpBar();
		mIsWeak = false;
		return true;
	}
	/**
	 * Same test as checkCost, but it spends nothing, shows nothing and leaves mIsWeak unchanged.
	 */
	public final boolean isHaveCost()
	{
		return mPlayerEntity.getMp() >= mSkillCost._getOriginalValue();
	}
	public final int getWeaponType()
	{
		return mWeaponType._getOriginalValue();
	}
	
	public final boolean getIsWeak()
	{
		return mIsWeak;
	}
	
	public final void setAtkPlus(float amount)
	{
		mAtkPlus._generateCheckValue(amount);
	}
	public final float getAtkPlus()
	{
		return mAtkPlus._getOriginalValue();
	}
	
	public abstract void airAttack();
	public abstract void attack();
	public abstract void useSkill();
}
