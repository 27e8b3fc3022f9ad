/*
 * Shows a pooled chest drop whose level picks the chest tile. From level 5 up, the level also adds
 * a pulsing rare effect and extra sounds. open() builds a random Equipment: its slot tier is
 * scaled by DropMgr's stage, its value range depends on whether that stage matches the player's
 * progress, and the level sets its rarity and holes. recycleDrop resets the level and returns the
 * chest to the equipment pool.
 */
package com.welmelor.bigRpg2.drop;

import com.welmelor.bigRpg2.character.player.MainPlayer;
import com.welmelor.bigRpg2.ids.ItemType;
import com.welmelor.bigRpg2.item.BaseItem;
import com.welmelor.bigRpg2.item.Equipment;
import com.welmelor.bigRpg2.system.Values;
import com.welmelor.lib.util.YoInt;
import com.welmelor.lib.util.YoPercentBlock;

import org.anddev.andengine.entity.modifier.AlphaModifier;
import org.anddev.andengine.entity.modifier.DelayModifier;
import org.anddev.andengine.entity.modifier.LoopEntityModifier;
import org.anddev.andengine.entity.modifier.ScaleModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.sprite.TiledSprite;
import org.anddev.andengine.util.MathUtils;

public final class EquipDrop extends Drop {

	YoInt mLv = new YoInt();
	
	TiledSprite mChestSprite, mRareEffect;
	
	public EquipDrop() {
		super(2);
		
		// The scale centre and the -140 offset both sit at local y 140, so the effect grows from
		// the drop's origin.
		mRareEffect = new TiledSprite(0, 0, mBase.getTiledTexture("RareEffect").deepCopy());
		mRareEffect.setScaleCenter(mRareEffect.getScaleCenterX(), 140);
		mRareEffect.setPosition(-mRareEffect.getWidth()/2, -140);
		mRareEffect.setVisible(false);
		attachChild(mRareEffect);
		
		mChestSprite = new TiledSprite(0, 0, mBase.getTiledTexture("EquipChest").deepCopy());
		mChestSprite.setPosition(-mChestSprite.getWidth()/2, -mChestSprite.getHeight());
		attachChild(mChestSprite);
	}
	
	public final int getLv() {
		return mLv._getOriginalValue();
	}
	
	public final void setLv(final int pLv) {
		mLv._generateCheckValue(pLv);
		mChestSprite.setCurrentTileIndex(mLv._getOriginalValue());
	}

	@Override
	public final void show() {
		super.show();
		mChestSprite.setAlpha(1.0f);
		mChestSprite.setVisible(true);
		// Switching on level+1 matches the rarity open() assigns. Levels 0–4 reach default, which
		// plays the normal sound and returns before the rare effect is set up.
		switch (mLv._getOriginalValue() + 1) {
		case 6:// eq lv 6
			mRareEffect.setCurrentTileIndex(0);
			mBase.playSound("DropRare");
			break;
		case 7:
			mRareEffect.setCurrentTileIndex(1);
			mBase.playSound("DropRare");mBase.playSound("DropRare");
			break;
		case 8:
			mRareEffect.setCurrentTileIndex(2);
			mBase.playSound("DropRare");mBase.playSound("DropRare");mBase.playSound("DropRare");
			break;
		default: mBase.playSound("DropEquip");return;
		}
		
		mRareEffect.clearEntityModifiers();
		mRareEffect.setVisible(true);
		// A one-shot pop (x 0.5→2, then x 2→0.8 while y goes 1→3) runs alongside a looping pulse
		// near x 0.8, y 3 and an alpha loop between 0.8 and 1.
		mRareEffect.registerEntityModifier(new SequenceEntityModifier(
				new ScaleModifier(0.2f, 0.5f, 2, 1, 1),
				new ScaleModifier(0.5f, 2, 0.8f, 1, 3)));
		mRareEffect.registerEntityModifier(new LoopEntityModifier(
				new SequenceEntityModifier(
						new DelayModifier(0.7f),
						new ScaleModifier(0.3f, 0.8f, 0.7f, 3, 2.9f),
						new ScaleModifier(0.3f, 0.7f, 0.8f, 2.9f, 3))));
		mRareEffect.registerEntityModifier(new LoopEntityModifier(
				new SequenceEntityModifier(
						new AlphaModifier(0.3f, 0.8f, 1),
						new AlphaModifier(0.3f, 1, 0.8f))));
	}

	@Override
	public final void collideDrop() {
		super.collideDrop();
		if(mChestSprite != null) {
			mChestSprite.clearEntityModifiers();
			mChestSprite.registerEntityModifier(new AlphaModifier(0.5f, 1, 0));
			
			// Level 5 and up is exactly where show() made the effect visible, so only then does it
			// fade with the chest.
			if(mLv._getOriginalValue() >= 5) {
				mRareEffect.clearEntityModifiers();
				mRareEffect.registerEntityModifier(new AlphaModifier(0.5f, 1, 0));
			}
		}
	}

	@Override
	public final void destroyDrop() {
		super.destroyDrop();
		if(mChestSprite != null) {
			mChestSprite.clearEntityModifiers();
			mChestSprite.registerEntityModifier(new AlphaModifier(0.5f, 1, 0));
			
			if(mLv._getOriginalValue() >= 5) {
				mRareEffect.clearEntityModifiers();
				mRareEffect.registerEntityModifier(new AlphaModifier(0.5f, 1, 0));
			}
		}
	}

	@Override
	public final BaseItem open() {
		// The locals mType and mStage shadow the inherited fields. Here mType is the equipment id,
		// and the drop's own type is left untouched.
		YoInt mType = new YoInt(-1);
		int lValue = 0;
		final YoInt mStage = new YoInt(DropMgr.getInstance().getStage());
		// The tier spread grows with the stage: stage 35 gives (35+1)/10 = 3, so a roll in 0–3.
		// Each slot then caps the roll at 6, 10 or 5.
		final int tempPercent = MathUtils.random(0, (mStage._getOriginalValue() + 1) / 10);
		switch (YoPercentBlock.getPercentBlock(1, 1, 1, 1, 1, 1, 1, 1, 1)) {
		case 0:
			lValue = tempPercent >= 6 ? 6 : tempPercent;
			mType._generateCheckValue(0 + lValue);
			break;
		case 1:
			lValue = tempPercent >= 6 ? 6 : tempPercent;
			mType._generateCheckValue(1000 + lValue);
			break;
		case 2:
			lValue = tempPercent >= 6 ? 6 : tempPercent;
			mType._generateCheckValue(2000 + lValue);
			break;
		case 3:
			lValue = tempPercent >= 10 ? 10 : tempPercent;
			mType._generateCheckValue(3000 + lValue);
			break;
		case 4:
			lValue = tempPercent >= 10 ? 10 : tempPercent;
			mType._generateCheckValue(4000 + lValue);
			break;
		case 5:
			lValue = tempPercent >= 5 ? 5 : tempPercent;
			mType._generateCheckValue(8000 + lValue);
			break;
		case 6:
			lValue = tempPercent >= 5 ? 5 : tempPercent;
			mType._generateCheckValue(5000 + lValue);
			break;
		case 7:
			// Necklace and ring ids ignore the tier and pick any index below their configured
			// amount.
			mType._generateCheckValue(6000 + MathUtils.random(0, Values.NecklaceAmount._getOriginalValue() - 1));
			break;
		case 8:
			mType._generateCheckValue(7000 + MathUtils.random(0, Values.RingAmount._getOriginalValue() - 1));
			break;
		}
			
		final Equipment eq = mItemCreator.createEquipment(mType._getOriginalValue());
		// Player progress as one number: area 12, stage 3 gives (12-10)*10+3 = 23, which is
		// compared with the arena stage.
		final int lTempNumber = (MainPlayer.getInstance().getAreaProgress() - 10) * 10 + MainPlayer.getInstance().getStageProgress();
		final int lArenaStage = DropMgr.getInstance().getStage();
		final int lTotalBase = eq.getMaxBaseValueByLv();
		if(lTempNumber == lArenaStage) {// if now arena stag = that same stage player has
			// On a matching stage the value falls in the top quarter of the level maximum: a
			// maximum of 40 gives 30–40. A 1-in-21 roll raises the upper bound by 1–20.
			final int tempRandom = MathUtils.random(lTotalBase - lTotalBase/4, lTotalBase);
			eq.setValue(MathUtils.random(0, 20) == 1 ? MathUtils.random(lTotalBase - lTotalBase/4, MathUtils.random(1, 20) + lTotalBase) : tempRandom);
		}
		else {
			// Other stages use stage*2+14, doubled for weapons. Stage 5 gives 24, so a roll in
			// [18,24] (a weapon gets [36,48]). Any result above the level maximum is re-rolled in
			// that maximum's top quarter.
			int maxTemp = (mStage._getOriginalValue() * 2) + 14;
			if(eq.mItemType._getOriginalValue() == ItemType.EQ_WEAPON) maxTemp *= 2;
			final int lRandom = MathUtils.random(maxTemp - maxTemp/4, maxTemp);
			eq.setValue(lRandom > lTotalBase ? MathUtils.random(lTotalBase - lTotalBase/4, lTotalBase) : lRandom); 
		}
		
		// Rarity is level+1. Rarities 6, 7 and 8 get 4, 5 and 6 holes; all others get a random
		// count.
		eq.setRareLevel(mLv._getOriginalValue() + 1);
		switch (mLv._getOriginalValue() + 1) {
		case 6:
			eq.setHole(4);
			break;
		case 7:
			eq.setHole(5);
			break;
		case 8:
			eq.setHole(6);
			break;
		default:
			eq.randomizeHole();
			break;
		}
		eq.randomizeEnhanceAttributeType();
		
		eq.mRandomValue._generateCheckValue(60);
		for (int i = 0; i < eq.mExtraAttributeMap.size(); i++)
			eq.mExtraAttributeMap.get(eq.mExtraAttributeMap.keyAt(i))
			.setValueAdd(eq._getRandomAttributeValue(0, Values.MaxEnhance._getOriginalValue()));
		
		return eq;
	}

	@Override
	public final void recycleDrop() {
		super.recycleDrop();
		// Clears the level before the chest returns to the pool; getEquipDrop sets it again on
		// reuse.
		mLv._generateCheckValue(0);
		mDropMgr.mEquipDropPool.recycle(this);
	}
	
}
