/*
 * Represents a fighter in the scene whose stats are copied from a BaseCharacter into YoInt fields
 * by refreshAttribute, which runs at construction and again from init and setBaseData. damage
 * resolves an incoming attack in order: hit roll against dodge, impact sound, critical roll
 * against block, defence subtraction with a one-point minimum, pooled floating text and effect
 * sprites from the ProjectileMgr singleton, then the HP reduction. Pool items are taken only while
 * invisible.
 */
package com.welmelor.bigRpg2.character;

import com.welmelor.bigRpg2.character.player.MainPlayer;
import com.welmelor.bigRpg2.hud.GameHud;
import com.welmelor.bigRpg2.projectile.ProjectileMgr;
import com.welmelor.bigRpg2.scene.GameScene;
import com.welmelor.lib.YoActivity;
import com.welmelor.lib.util.YoInt;
import com.welmelor.lib.util.widget.YoText;

import java.util.ArrayList;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.modifier.AlphaModifier;
import org.anddev.andengine.entity.modifier.DelayModifier;
import org.anddev.andengine.entity.modifier.MoveYModifier;
import org.anddev.andengine.entity.modifier.ScaleModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.util.MathUtils;

public class CharacterEntity extends Entity {

	protected YoActivity mBase = YoActivity.getBaseActivity();

	protected YoInt mCountry = new YoInt(-1);

	protected int mState = 0;

	/**
	 * These starting values are placeholders: refreshAttribute, run from the constructor,
	 * overwrites max HP, HP, max MP, MP, attack, defence and the four rates.
	 */
	protected YoInt mMaxHp = new YoInt(10);
	protected YoInt mHp = new YoInt(mMaxHp);

	protected YoInt mMaxMp = new YoInt(10);
	protected YoInt mMp = new YoInt(mMaxMp);

	protected YoInt mMaxAtk = new YoInt(1);
	protected YoInt mDef = new YoInt(1);

	protected YoInt mHitRate = new YoInt(1);
	protected YoInt mDodgeRate = new YoInt(1);
	protected YoInt mCriRate = new YoInt(1);
	protected YoInt mBlockRate = new YoInt(1);

	/**
	 * The burst fields are not read from BaseCharacter here; of the three, only mBurstDef is used,
	 * added to defence in damage.
	 */
	protected YoInt mBurstAtk = new YoInt(0);
	protected YoInt mBurstDef = new YoInt(0);
	protected YoInt mBurstSpd = new YoInt(0);

	/**
	 * While either flag is true, damage ignores the hit and returns false; init clears both.
	 */
	protected boolean mIsBeHit = false;
	protected boolean mIsDie = false;

	public boolean mIsJump = false;

	protected ProjectileMgr mProjectileMgr = ProjectileMgr.getInstance();

	protected BaseCharacter mBaseCharacter;

	public CharacterEntity(BaseCharacter baseCharacter, int country) {
		super();
		// refreshAttribute replaces this country at once with the one from baseCharacter.
		mCountry._generateCheckValue(country);
		mBaseCharacter = baseCharacter;
		refreshAttribute();
	}

	public final int getMaxHp() {
		return mMaxHp._getOriginalValue();
	}

	public final int getHp() {
		return mHp._getOriginalValue();
	}

	public final int getMaxMp() {
		return mMaxMp._getOriginalValue();
	}

	/**
	 * Integer arithmetic truncates: 37 HP of 120 gives 3700 / 120 = 30.
	 */
	public final int getHpPercent() {
		return mHp._getOriginalValue() * 100 / mMaxHp._getOriginalValue();
	}

	public final int getMp() {
		return mMp._getOriginalValue();
	}

	public final int getMaxAtk() {
		return mMaxAtk._getOriginalValue();
	}

	public final void modifyMp(int delta) {
		mMp.add(delta);
	}

	public final int getHitRate() {
		return mHitRate._getOriginalValue();
	}

	public final int getCriRate() {
		return mCriRate._getOriginalValue();
	}

	public final int getCountry() {
		return mCountry._getOriginalValue();
	}

	public boolean damage(int atk, int hitRate, int criRate, int projectType, int effectIndex) {
		if (mIsBeHit || mIsDie) {
			return false;
		} else {
			boolean isHit = false;
			boolean isCri = false;

			// Effective hit chance is the attacker's hit rate minus this entity's dodge, e.g. 60 -
			// 25 = 35. Only when this entity is an enemy is it raised to at least 10; for hits on
			// the player there is no floor, and a value of 0 or below never hits.
			hitRate = hitRate - mDodgeRate._getOriginalValue();
			if (hitRate < 10 && mCountry._getOriginalValue() == BaseCharacter.TYPE_ENEMY) {
				hitRate = 10; // 玩家 至少10%命中率( 防止出現 防禦100 都無法攻擊)
			}
			// The hit lands when an int roll from 0 to 100 is below hitRate.
			if (MathUtils.random(0, 100) < hitRate) {
				isHit = true;
			}

			// Misses on the player use mMiss0List, on an enemy mMiss1List. The first invisible
			// sprite is placed at a random spot above the entity, faded in, held and faded out
			// while rising 100 units; if every sprite is busy, no miss is shown. A miss returns
			// false and leaves HP alone.
			if (!isHit) {
				// show the first free "miss" sprite above the character
				float x = getX();
				float y = getY();
				for (Sprite sprite : mCountry._getOriginalValue() == BaseCharacter.TYPE_PLAYER
						? mProjectileMgr.mMiss0List : mProjectileMgr.mMiss1List) {
					if (sprite.isVisible()) {
						continue;
					}
					float width = sprite.getWidth();
					float height = sprite.getHeight();
					sprite.setPosition(x + MathUtils.random(-width / 2.0F - 50.0F, -width / 2.0F + 50.0F),
							y + MathUtils.random(-height * 2.0F, -height));
					sprite.setAlpha(0.0F);
					sprite.clearEntityModifiers();
					sprite.registerEntityModifier(new MoveYModifier(1.0F, sprite.getY(), sprite.getY() - 100.0F));
					sprite.registerEntityModifier(new SequenceEntityModifier(mProjectileMgr.mEffectListener,
							new AlphaModifier(0.3F, 0.0F, 1.0F), new DelayModifier(0.4F),
							new AlphaModifier(0.3F, 1.0F, 0.0F)));
					sprite.setVisible(true);
					break;
				}
				return false;
			}

			// effect sound
			switch (projectType) {
			case 0:
				mBase.playSound("ArrowHit");
				break;

			case 3:
				mBase.playSound("Knife");
				break;

			case 5:
				mBase.playSound("Knife");
				break;

			case 6:
				mBase.playSound("ArrowHit");
				break;

			default:
				mBase.playSound("Hit");
				break;
			}

			// Critical chance is reduced by block and clamped at 0. Base damage is random between
			// 80% of atk and atk, so atk 50 gives 40 to 50; a critical multiplies it by 1.8 and
			// truncates, turning 45 into 81.
			criRate = criRate - mBlockRate._getOriginalValue();
			if (criRate < 0) {
				criRate = 0;
			}
			int realAtk = MathUtils.random((int) (atk * 0.8f), atk);
			if (MathUtils.random(0, 100) < criRate) {
				isCri = true;
				realAtk = (int) (realAtk * 1.8f);

				// When the entity hit is the main player's sprite, both red edge sprites fade in
				// and out over 0.3 seconds unless an alert is showing, the player is dead or the
				// game is over, and the camera shakes with strength 10; any other target shakes it
				// with 5.
				if (this == MainPlayer.getInstance().mPlayerData.mPlayerSprite) {
					// flash the red screen edges
					GameHud hud = GameHud.getInstance();
					if (!hud.mAlert && !hud.mPlayerEntity.getIsDie() && !hud.mGameScene.mIsGameOver) {
						hud.mRedLeft.clearEntityModifiers();
						hud.mRedRight.clearEntityModifiers();
						hud.mRedLeft.setVisible(true);
						hud.mRedRight.setVisible(true);
						hud.mRedLeft.registerEntityModifier(new SequenceEntityModifier(
								new AlphaModifier(0.15F, 0.0F, 1.0F), new AlphaModifier(0.15F, 1.0F, 0.0F)));
						hud.mRedRight.registerEntityModifier(new SequenceEntityModifier(
								new AlphaModifier(0.15F, 0.0F, 1.0F), new AlphaModifier(0.15F, 1.0F, 0.0F)));
					}
					GameScene.getInstance().shakeCamaraEntity(10.0F);
				} else {
					GameScene.getInstance().shakeCamaraEntity(5.0F);
				}
			}

			// Defence plus burst defence minus attack gives a negative HP change. At least one
			// point is always lost: defence 30 against 81 gives -51, while defence 90 gives +9,
			// which becomes -1.
			int trueDef = mDef._getOriginalValue() + mBurstDef._getOriginalValue();

			int opptDmg = trueDef - realAtk;
			if (opptDmg >= -1) { // 至少造成1點傷害
				opptDmg = -1;
			}

			// show damage text and hit effect
			float x = getX();
			float y = getY();
			int dmgValue = Math.abs(opptDmg);
			int country = mCountry._getOriginalValue();
			// Raising the shared z-index for each hit keeps the newest number drawn above older
			// ones once the parent sorts its children.
			mProjectileMgr.mZindex++;

			// Takes the first invisible damage text from the shared pool; if none is free, text
			// stays null.
			YoText text = null;
			for (YoText t : mProjectileMgr.mDamageTextList) {
				if (!t.isVisible()) {
					text = t;
					break;
				}
			}

			// effectIndex 0 to 4 picks an effect pool; any other value keeps mEffect0List.
			ArrayList<Sprite> effectList = mProjectileMgr.mEffect0List;
			switch (effectIndex) {
			case 0:
				effectList = mProjectileMgr.mEffect0List;
				break;
			case 1:
				effectList = mProjectileMgr.mEffect1List;
				break;
			case 2:
				effectList = mProjectileMgr.mEffect2List;
				break;
			case 3:
				effectList = mProjectileMgr.mEffect3List;
				break;
			case 4:
				effectList = mProjectileMgr.mEffect4List;
				break;
			default:
				break;
			}

			Sprite effect = null;
			for (Sprite s : effectList) {
				if (!s.isVisible()) {
					effect = s;
					break;
				}
			}

			// Visuals appear only when both pools have a free item; otherwise none are shown, but
			// the HP reduction below still applies.
			if (text != null && effect != null) {
				text.setScale(1.0F);
				float textWidth = text.getWidth();
				float textHeight = text.getHeight();
				float effectWidth = effect.getWidth();
				float effectHeight = effect.getHeight();
				text.setPosition(MathUtils.random(-textWidth / 2.0F - 20.0F, -textWidth / 2.0F + 20.0F) + x,
						MathUtils.random(-textHeight * 2.0F, -textHeight) + y);
				text.setText(Integer.toString(dmgValue));
				effect.setPosition(MathUtils.random(-effectWidth, 0.0F) + x,
						MathUtils.random(-effectHeight * 1.2F, -effectHeight + 20.0F) + y);
				effect.setVisible(true);
				effect.clearEntityModifiers();
				text.clearEntityModifiers();
				effect.registerEntityModifier(new ScaleModifier(0.2F, 0.5F, 1.2F, mProjectileMgr.mEffectListener));
				// Damage to an enemy shows a pink number that fades in, holds 0.6 seconds, fades
				// out and drifts up 20 units; a critical turns it red at 1.5 scale and adds a
				// second scale animation to the effect.
				if (country == BaseCharacter.TYPE_ENEMY) {
					text.setColor(1.0F, 0.5F, 0.5F);
					text.registerEntityModifier(new SequenceEntityModifier(mProjectileMgr.mEffectListener,
							new AlphaModifier(0.2F, 0.0F, 1.0F), new DelayModifier(0.6F),
							new AlphaModifier(0.2F, 1.0F, 0.0F)));
					text.registerEntityModifier(new MoveYModifier(1.0F, text.getY(), text.getY() - 20.0F));
					if (isCri) {
						text.setColor(1.0F, 0.0F, 0.0F);
						text.setScale(1.5F);
						effect.registerEntityModifier(new ScaleModifier(0.2F, 0.5F, 1.2F,
								mProjectileMgr.mEffectListener));
					}
					text.setVisible(true);
					text.setZIndex(mProjectileMgr.mZindex);
					text.getParent().sortChildren();
				} else if (isCri) {
					effect.registerEntityModifier(new ScaleModifier(0.2F, 0.5F, 1.2F, mProjectileMgr.mEffectListener));
					ProjectileMgr.CriText criText = null;
					for (ProjectileMgr.CriText c : mProjectileMgr.mCriTextList) {
						if (!c.isVisible()) {
							criText = c;
							break;
						}
					}
					if (criText != null) {
						criText.show(x, y - 50.0F, dmgValue);
						criText.setZIndex(mProjectileMgr.mZindex);
						criText.getParent().sortChildren();
					}
				} else {
					text.setColor(1.0F, 1.0F, 1.0F);
					text.setAlpha(1.0F);
					text.registerEntityModifier(new SequenceEntityModifier(new DelayModifier(0.6F),
							new AlphaModifier(0.2F, 1.0F, 0.0F)));
					text.registerEntityModifier(new SequenceEntityModifier(mProjectileMgr.mEffectListener,
							new ScaleModifier(0.2F, 0.1F, 0.8F), new DelayModifier(0.4F),
							new MoveYModifier(0.3F, text.getY(), text.getY() - 20.0F)));
					text.setVisible(true);
					text.setZIndex(mProjectileMgr.mZindex);
					text.getParent().sortChildren();
				}
			}

			// opptDmg is negative, so adding it lowers HP, which is then clamped at 0. Every
			// landed hit returns true, whether or not visuals were shown.
			mHp.add(opptDmg);
			if (mHp._getOriginalValue() < 0) {
				mHp._generateCheckValue(0);
			}

			return true;
		}
	}

	/**
	 * Clears the state and the hit and death flags, then re-reads all stats, which also refills HP
	 * and MP to their maximums.
	 */
	public void init() {
		mState = 0;
		mIsBeHit = false;
		mIsDie = false;

		refreshAttribute();
	}

	/**
	 * Swaps the stat source and reruns init, so the entity takes on the new character at full HP
	 * and MP.
	 */
	public final void setBaseData(BaseCharacter baseData) {
		mBaseCharacter = baseData;
		init();
	}

	/**
	 * HP and MP are set only after their new maximums are stored, so they start full; the burst
	 * fields keep the values they already hold.
	 */
	private void refreshAttribute() {
		mCountry._generateCheckValue(mBaseCharacter.getCharacterCountry());
		mMaxHp._generateCheckValue(mBaseCharacter.getAttribute(BaseCharacter.MAX_HP));
		mHp.set(mMaxHp);

		mMaxMp._generateCheckValue(mBaseCharacter.getAttribute(BaseCharacter.MAX_MP));
		mMp.set(mMaxMp);

		mMaxAtk._generateCheckValue(mBaseCharacter.getAttribute(BaseCharacter.ATK));
		mDef._generateCheckValue(mBaseCharacter.getAttribute(BaseCharacter.DEF));

		mHitRate._generateCheckValue(mBaseCharacter.getAttribute(BaseCharacter.HIT));
		mDodgeRate._generateCheckValue(mBaseCharacter.getAttribute(BaseCharacter.DODGE));
		mCriRate._generateCheckValue(mBaseCharacter.getAttribute(BaseCharacter.CRI));
		mBlockRate._generateCheckValue(mBaseCharacter.getAttribute(BaseCharacter.BLOCK));
	}
}
