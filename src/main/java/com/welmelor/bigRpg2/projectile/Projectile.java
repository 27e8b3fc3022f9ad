/*
 * A pooled animated projectile that checks for hits every 0.1 s while active. The constructor
 * starts the hit timer and pauses it at once. setDamage makes the projectile visible, loads its
 * stats into checked YoInt/YoFloat values and resumes the timer. mCountry picks the targets: 0
 * hits living players, 1 hits living monsters. checkProjectile stops motion and pauses the timer
 * when the projectile is hidden or, for type 4, leaves the bounds. Only type 4 gets a
 * PhysicsHandler, so move does nothing for the other types.
 */
package com.welmelor.bigRpg2.projectile;

import com.welmelor.bigRpg2.character.monster.MonsterEntity;
import com.welmelor.bigRpg2.character.monster.MonsterMgr;
import com.welmelor.bigRpg2.character.player.MainPlayer;
import com.welmelor.bigRpg2.character.player.PlayerCtrl;
import com.welmelor.bigRpg2.character.player.PlayerCtrlMgr;
import com.welmelor.bigRpg2.character.player.PlayerEntity;
import com.welmelor.lib.util.YoFloat;
import com.welmelor.lib.util.YoInt;
import com.welmelor.lib.util.tool.YoTimer;

import org.anddev.andengine.engine.handler.physics.PhysicsHandler;
import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

public final class Projectile extends AnimatedSprite {

	int mProjectileType = 0;
	int mEffectType = 0;
	/**
	 * Starts at -1, which matches neither switch case, so no hits happen until setDamage sets it.
	 */
	YoInt mCountry = new YoInt(-1);
	int mPlayerType = 1;
	PlayerEntity mPlyaerEntity;
	YoInt mMaxAtk = new YoInt();
	YoInt mHitRate = new YoInt();
	YoInt mCriRate = new YoInt();
	YoInt mItemDropRate = new YoInt();
	YoInt mCoinDropRate = new YoInt();
	YoFloat mAtkPlus = new YoFloat(1f);
	boolean mIsThrough = false;

	PhysicsHandler mMoveHandler;

	YoTimer mUpdateTimer;

	// ===========================================================
	// Constructor
	// ===========================================================
	public Projectile(float pX, float pY, TiledTextureRegion pTiledTextureRegion, int pProjType, int pEffect) {
		super(pX, pY, pTiledTextureRegion);

		// The main player's entity is captured once here; it receives drainHp/drainMp when
		// mPlayerType is 0.
		this.mPlyaerEntity = MainPlayer.getInstance().mPlayerCtrl.mPlayerEntity;

		this.mProjectileType = pProjType;
		this.mEffectType = pEffect;

		if (mProjectileType == 4) {
			this.mMoveHandler = new PhysicsHandler(this);
			this.registerUpdateHandler(this.mMoveHandler);
		}
		final Projectile projectile = this;

		// Every 0.1s, hits whatever the projectile overlaps on the opposing side
		this.mUpdateTimer = new YoTimer(0.1f) {
			@Override
			public void onTimePassed() {

				if (projectile.checkProjectile()) {
					// Damage is (int)(mMaxAtk * mAtkPlus); for example 40 * 1.5 gives 60.
					switch (mCountry._getOriginalValue()) {

						case 0:
							for (PlayerCtrl playerCtrl : PlayerCtrlMgr.getInstance().mPlayerCtrlList) {
								if (playerCtrl.mPlayerEntity.getIsDie() == false && playerCtrl.mPlayerEntity.getCollide().collidesWith(projectile)) {

									// Rechecked per target: the first player hit hides the
									// projectile, so any later overlapping player ends the loop.
									if (projectile.checkProjectile()) {
										setVisible(false);
										playerCtrl.mPlayerEntity.damage(
															(int) (mMaxAtk._getOriginalValue() * mAtkPlus._getOriginalValue()),
															mHitRate._getOriginalValue(), mCriRate._getOriginalValue(),
															mProjectileType,
															mEffectType);
									} else {
										break;
									}

								}

							}

							break;

						case 1:
							for (MonsterEntity monsterEntity : MonsterMgr.getInstance().mMonsterList) {

								if (monsterEntity.getIsDie() == false &&
													monsterEntity.getMonsterSprite().collidesWith(projectile)) {

									if (projectile.checkProjectile()) {
										// Only type 0 without mIsThrough hides on a monster hit.
										// Other types damage every overlapping monster on each
										// tick while they stay visible.
										if (mProjectileType == 0) {
											if (mIsThrough == false) {
												setVisible(false);
											}
										}

										monsterEntity.damage(mPlayerType,
															(int) (mMaxAtk._getOriginalValue() * mAtkPlus._getOriginalValue()),
															mHitRate._getOriginalValue(),
															mCriRate._getOriginalValue(),
															mItemDropRate._getOriginalValue(),
															mCoinDropRate._getOriginalValue(),
															mProjectileType,
															mEffectType);
										if (mPlayerType == 0) {
											mPlyaerEntity.drainHp();
											mPlyaerEntity.drainMp();
										}

									} else {
										break;
									}
								}

							}
							break;
					}
				}

			}
		};
		this.mUpdateTimer.start();
		// Starting then pausing leaves the timer ready; setDamage clears mIsPaused to activate it.
		this.mUpdateTimer.pause();
	}

	// ===========================================================
	// Methods
	// ===========================================================
	public void move(float pVelocityX, float pVelocityY) {
		if (this.mMoveHandler != null) {
			this.mMoveHandler.setVelocity(pVelocityX, pVelocityY);
		}
	}

	public void setIsThrough(boolean pIsThrough) {
		this.mIsThrough = pIsThrough;
	}

	/**
	 * The parameter named mCoinDropRate hides the field; the field is updated through its check
	 * value below.
	 */
	public void setDamage(int pPlayerType, int pCountry, int pMaxAtkValue, int pHitRate, int pCriRate, int pItemDropRate, int mCoinDropRate, float pAtkPlus) {
		this.setVisible(true);
		this.mUpdateTimer.mIsPaused = false;
		this.mPlayerType = pPlayerType;
		this.mCountry._generateCheckValue(pCountry);
		this.mMaxAtk._generateCheckValue(pMaxAtkValue);
		this.mHitRate._generateCheckValue(pHitRate);
		this.mCriRate._generateCheckValue(pCriRate);
		this.mAtkPlus._generateCheckValue(pAtkPlus);
		this.mItemDropRate._generateCheckValue(pItemDropRate);
		this.mCoinDropRate._generateCheckValue(mCoinDropRate);
	}

	public boolean checkProjectile() {
		boolean isContinue = true;

		if (isVisible() == false) {
			this.move(0, 0);
			this.mUpdateTimer.pause();
			isContinue = false;
		} else if (mProjectileType == 4 &&
							(this.getX() < -this.getWidth() || this.getX() > 1600 || this.getY() < -this.getHeight()
												|| this.getY() > 350)) {
			this.move(0, 0);
			this.setVisible(false);
			this.mUpdateTimer.pause();
			isContinue = false;
		}

		return isContinue;
	}

	public void stopTimer() {
		this.mUpdateTimer.stop();
	}
}
