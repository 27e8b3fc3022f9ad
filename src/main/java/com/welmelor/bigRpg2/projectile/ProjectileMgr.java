/*
 * Holds shared pools of damage texts, crit texts, effect sprites and projectiles, reached through
 * a lazily created single instance. Pooled objects count as free when invisible. getBowArrow
 * returns the first hidden arrow, and mEffectListener hides an effect once its modifier sequence
 * ends, which puts it back in the pool.
 */
package com.welmelor.bigRpg2.projectile;

import com.welmelor.bigRpg2.scene.GameScene;
import com.welmelor.lib.YoActivity;
import com.welmelor.lib.util.YoIEntityModifierListener;
import com.welmelor.lib.util.widget.YoSpriteText;
import com.welmelor.lib.util.widget.YoText;

import java.util.ArrayList;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.AlphaModifier;
import org.anddev.andengine.entity.modifier.DelayModifier;
import org.anddev.andengine.entity.modifier.MoveModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.util.MathUtils;
import org.anddev.andengine.util.modifier.ease.EaseExponentialOut;

public final class ProjectileMgr {

	public YoActivity mBase = YoActivity.getBaseActivity();
	public GameScene mGameScene = GameScene.getInstance();
	public ArrayList<YoText> mDamageTextList = new ArrayList<YoText>();
	public ArrayList<CriText> mCriTextList = new ArrayList<CriText>();

	public ArrayList<Sprite> mEffect0List = new ArrayList<Sprite>();
	public ArrayList<Sprite> mEffect1List = new ArrayList<Sprite>();
	public ArrayList<Sprite> mEffect2List = new ArrayList<Sprite>();
	public ArrayList<Sprite> mEffect3List = new ArrayList<Sprite>();
	public ArrayList<Sprite> mEffect4List = new ArrayList<Sprite>();

	public ArrayList<Projectile> mArrowList = new ArrayList<Projectile>();
	public ArrayList<Projectile> mFireList = new ArrayList<Projectile>();
	public ArrayList<Projectile> mThunderList = new ArrayList<Projectile>();
	public ArrayList<Projectile> mWindList = new ArrayList<Projectile>();

	public ArrayList<Projectile> mBulletList = new ArrayList<Projectile>();
	public ArrayList<Projectile> mAtkObjList = new ArrayList<Projectile>();

	public ArrayList<Sprite> mMiss0List = new ArrayList<Sprite>();
	public ArrayList<Sprite> mMiss1List = new ArrayList<Sprite>();
	public ArrayList<Sprite> mNoMpList = new ArrayList<Sprite>();

	public int mZindex = 0;

	// ===========================================================
	// Methods
	// ===========================================================
	static ProjectileMgr instance;

	/**
	 * Created on first call; later calls return the same instance.
	 */
	public static ProjectileMgr getInstance() {
		if (instance == null) {
			instance = new ProjectileMgr();
		}
		return instance;
	}

	/**
	 * Returns null when the arrow list is empty or every arrow is visible, so callers must handle
	 * a null result.
	 */
	public Projectile getBowArrow() {
		Projectile targetArrow = null;
		for (Projectile projectile : this.mArrowList) {
			if (projectile.isVisible() == false) {
				targetArrow = projectile;
				break;
			}
		}

		return targetArrow;
	}

	// ===========================================================
	// Inner and Anonymous Classes
	// ===========================================================
	public final class CriText extends Sprite {
		YoSpriteText mText;

		public CriText(TextureRegion pTextureRegion) {
			super(0, 0, pTextureRegion);

			this.mText = new YoSpriteText(70, 0, "n", 35, "");
			this.attachChild(this.mText);

			this.setVisible(false);

		}

		public void show(float pX, float pY, int pAmount) {
			// Negative amounts are shown as positive, so -57 displays as "57".
			if (pAmount < 0) {
				pAmount = -pAmount;
			}

			this.mText.setText("" + pAmount);
			this.mText.setAlpha(0);
			this.setAlpha(0);
			// Clears earlier modifiers so a reused popup does not run two animations at once.
			this.clearEntityModifiers();
			this.setPosition(pX, pY);

			// Fade in 0.2 s, hold 0.6 s, fade out 0.2 s: 1 s in total, matching the move below.
			// mEffectListener hides the sprite when this sequence ends.
			this.registerEntityModifier(
								new SequenceEntityModifier(mEffectListener, new AlphaModifier(0.2f, 0, 1), new DelayModifier(0.6f),
													new AlphaModifier(0.2f, 1, 0)));

			// Drifts x by a random amount from -130 to 65 and rises 35 to 90 px, easing out
			// exponentially.
			this.registerEntityModifier(new MoveModifier(1f, pX,
								pX + MathUtils.random(-130, 65), pY, pY - MathUtils.random(35, 90),
								EaseExponentialOut.getInstance()));
			// The text fades on the same timing but has no listener; hiding the parent sprite
			// hides it as well.
			this.mText.registerEntityModifier(new SequenceEntityModifier(new AlphaModifier(0.2f, 0, 1), new DelayModifier(0.6f),
								new AlphaModifier(0.2f, 1, 0)));

			this.setVisible(true);
		}
	}

	public YoIEntityModifierListener mEffectListener = new YoIEntityModifierListener() {

		@Override
		public void onModifierStarted(IEntity pItem) {
		}

		@Override
		public void onModifierFinished(IEntity pItem) {
			// Hiding the entity when its sequence ends marks it free for reuse in the pools.
			pItem.setVisible(false);

		}
	};
}
