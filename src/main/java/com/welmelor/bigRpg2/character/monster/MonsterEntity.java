/*
 * Runs one pooled enemy whose decisions come from four YoTimer instances. The update timer finds
 * the nearest player, walks toward it or keeps a distance through move(), and rolls for attack(),
 * which either fires a pooled Projectile or deals contact damage. The attack timer returns mState
 * to 0 after an attack, the move timer holds each walk for one or three seconds, and the hit timer
 * clears mIsBeHit. damage() leads to die(), whose fling modifier reports to MonsterMgr through
 * mDieListener, and setData() rebuilds the same instance with new MonsterData and clears
 * mIsRecycle.
 */
package com.welmelor.bigRpg2.character.monster;

import com.welmelor.bigRpg2.character.CharacterEntity;
import com.welmelor.bigRpg2.character.player.MainPlayer;
import com.welmelor.bigRpg2.character.player.PlayerCtrl;
import com.welmelor.bigRpg2.character.player.PlayerCtrlMgr;
import com.welmelor.bigRpg2.character.player.PlayerEntity;
import com.welmelor.bigRpg2.drop.Drop;
import com.welmelor.bigRpg2.drop.DropMgr;
import com.welmelor.bigRpg2.drop.EquipDrop;
import com.welmelor.bigRpg2.hud.GameHud;
import com.welmelor.bigRpg2.projectile.Projectile;
import com.welmelor.bigRpg2.projectile.ProjectileMgr;
import com.welmelor.bigRpg2.quest.QuestMgr;
import com.welmelor.bigRpg2.scene.GameScene;
import com.welmelor.bigRpg2.scene.StageScene;
import com.welmelor.bigRpg2.system.Values;
import com.welmelor.lib.YoActivity;
import com.welmelor.lib.util.YoFloat;
import com.welmelor.lib.util.YoIEntityModifierListener;
import com.welmelor.lib.util.YoPercentBlock;
import com.welmelor.lib.util.YoVector2;
import com.welmelor.lib.util.tool.YoTimer;

import java.util.ArrayList;

import org.anddev.andengine.engine.handler.physics.PhysicsHandler;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.DelayModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.LoopEntityModifier;
import org.anddev.andengine.entity.modifier.MoveModifier;
import org.anddev.andengine.entity.modifier.MoveXModifier;
import org.anddev.andengine.entity.modifier.MoveYModifier;
import org.anddev.andengine.entity.modifier.RotationModifier;
import org.anddev.andengine.entity.modifier.ScaleModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.util.MathUtils;
import org.anddev.andengine.util.modifier.IModifier;

public final class MonsterEntity extends CharacterEntity {
	MonsterData mData;
	AnimatedSprite mMonsterSprite;
		
	/**
	 * Tile index given to every projectile this monster fires.
	 */
	int mBulletType = 0;
	public boolean mIsAir = false;// 是否是飛行怪

	YoTimer mAtkTimer;
	YoTimer mUpdateTimer;// 作更新等判斷
	YoTimer mMoveTimer;// 移動時間
	YoTimer mHitTimer;// 被打到時間 

	PhysicsHandler mMoveHandler;
	/**
	 * Drawn once per instance from 60 to 150 and kept across setData(), so a reused monster keeps
	 * its walking speed; move() adds the burst speed to it.
	 */
	YoFloat mMoveSpd = new YoFloat(MathUtils.random(60, 150));// 移動速度

	boolean mIsShoot = false; // 是否射擊
	boolean mIsBoss = false;  // 是否boss
	boolean mIsShooting = false; // 射擊中
	boolean mIsMoving = false;// 移動中

	/**
	 * Set when the death fling finishes and cleared by setData(); read through getIsRecycle().
	 */
	boolean mIsRecycle = false;// 被回收

	// 狀態
	boolean mIsPosion = false;
	boolean mIsFrozen = false;
	boolean mIsFrozenSlow = false;
	boolean mIsShock = false;
	boolean mIsDizzy = false;
	boolean mIsFire = false;
	boolean mIsSpeedUpType = false;
	boolean mIsAtkUpType = false;
	boolean mIsDefUpType = false;
	
	/**
	 * Upper bound of the attack roll for non-boss shooters: 15 in mode 0 gives a 1 in 15 chance
	 * per update tick, and 10 in other modes gives 1 in 10.
	 */
	int mShootAtk = 15;

	GameHud mGameHud = GameHud.getInstance();
	PlayerCtrlMgr mPlayerCtrlMgr = PlayerCtrlMgr.getInstance();
	ProjectileMgr mProjectileMgr = ProjectileMgr.getInstance();
	GameScene mGameScene = GameScene.getInstance();
	DropMgr mDropMgr = DropMgr.getInstance();
	YoActivity mBase = YoActivity.getBaseActivity();

	// 狀態圖示
	Sprite mDizzy;
	Sprite mIce;
	Sprite mFire;
	Sprite mPoison;
	Sprite mShock;

	ArrayList<MonsterEntity> mSummonList = new ArrayList<MonsterEntity>();

	/**
	 * Builds the sprite, status icons and timers; the flags from iData are copied after the icons
	 * are placed, and the air offset depends on them.
	 */
	public MonsterEntity(MonsterData iData) {
		super(iData, 0);
		mData = iData;
		mMonsterSprite = new AnimatedSprite(0, 0, mBase
				.getTiledTexture(mData.mDisplayName).deepCopy());
		// The sprite hangs from the entity origin, centred horizontally with its bottom edge on
		// the entity's y, so getX() marks the monster's middle and getY() its feet.
		mMonsterSprite.setPosition(-mMonsterSprite.getWidth() / 2,
				-mMonsterSprite.getHeight());
		// Endless sway of 10 degrees either side of the current rotation, one second each way.
		mMonsterSprite.registerEntityModifier(new LoopEntityModifier(
				new SequenceEntityModifier(new RotationModifier(1,
						getRotation() - 10, getRotation() + 10),
						new RotationModifier(1, getRotation() + 10,
								getRotation() - 10))));
		attachChild(mMonsterSprite);
		setPosition(400, Values.GameMonsterY._getOriginalValue().intValue());
		// Velocity set by move() is applied by this handler every frame, so a walk continues until
		// move() sets a new velocity.
		mMoveHandler = new PhysicsHandler(this);
		registerUpdateHandler(mMoveHandler);

		mDizzy = new Sprite(0, 0, mBase.getTexture("StateDizzy"));
		mMonsterSprite.attachChild(mDizzy);
		mDizzy.setVisible(false);
		// Dizzy, poison and shock icons sit 50 px above the sprite, while ice and fire are centred
		// on it.
		mDizzy.setPosition((mMonsterSprite.getWidth() - mDizzy.getWidth()) / 2,
				-50);
		mStatusSpriteList.add(mDizzy);

		mIce = new Sprite(0, 0, mBase.getTexture("StateIce"));
		mMonsterSprite.attachChild(mIce);
		mIce.setVisible(false);
		mIce.setPosition((mMonsterSprite.getWidth() - mIce.getWidth()) / 2,
				(mMonsterSprite.getHeight() - mIce.getHeight()) / 2);
		mStatusSpriteList.add(mIce);

		mFire = new Sprite(0, 0, mBase.getTexture("StateFire"));
		mMonsterSprite.attachChild(mFire);
		mFire.setVisible(false);
		mFire.setPosition((mMonsterSprite.getWidth() - mFire.getWidth()) / 2,
				(mMonsterSprite.getHeight() - mFire.getHeight()) / 2);
		mStatusSpriteList.add(mFire);

		mPoison = new Sprite(0, 0, mBase.getTexture("StatePoison"));
		mMonsterSprite.attachChild(mPoison);
		mPoison.setVisible(false);
		mPoison.setPosition(
				(mMonsterSprite.getWidth() - mPoison.getWidth()) / 2, -50);
		mStatusSpriteList.add(mPoison);
		
		mShock = new Sprite(0, 0, mBase.getTexture("StateParalysis"));
		mMonsterSprite.attachChild(mShock);
		mShock.setVisible(false);
		mShock.setPosition(
				(mMonsterSprite.getWidth() - mShock.getWidth()) / 2, -50);
		mStatusSpriteList.add(mShock);
		
		mIsBoss = iData.mIsBoss;
		mIsShoot = iData.mIsShoot;
		mBulletType = iData.mBulletType;
		mIsAir = iData.mIsAir;
		if (mIsAir) {
			// Flying monsters start 150 px above the ground line.
			setPosition(400, Values.GameMonsterY._getOriginalValue().intValue() - 150);
		}

		// Seconds between update ticks, random from 0.5 to 1; in any mode other than 0 a boss
		// thinks every 0.3 s instead.
		float rate = MathUtils.random(0.5f, 1f);

		mShootAtk = 15;
		if (StageScene.getInstance().getMode() != 0) {
			mShootAtk = 10;
			if (mIsBoss) {
				rate = 0.3f;
			}
		}

		// Each tick returns mState to 0, then pauses and resets the timer, so it only runs again
		// once attack() clears mIsPaused.
		mAtkTimer = new YoTimer(0.3f) {
			@Override
			public void onTimePassed() {
				standBy();
				pause();
				reset();
			}
		};
		mAtkTimer.start();

		mUpdateTimer = new YoTimer(rate) {

			@Override
			public void onTimePassed() {
				// A dead monster stops walking and this timer pauses itself; setData() unpauses
				// it.
				if (mIsDie) {
					move(0);
					pause();
					return;
				}
				// Frozen, shocked or dizzy monsters stand still and skip both chasing and the
				// attack roll.
				if (mIsFrozen || mIsShock || mIsDizzy) {
					move(0);
					return;
				}
				// No new movement decision is made while attacking (mState 2) or while the move
				// timer still holds the current walk.
				if (mState != 2 && !mIsMoving) {
					final PlayerCtrl aCtrl = mPlayerCtrlMgr
							.getNearPlayerCtrl(getX());
					if (aCtrl == null) {// 沒有玩家存在
						// With no player present, the monster only walks back toward the 0 to 1600
						// range and does not attack this tick.
						if (getX() < 0) {
							move(1);
						} else if (getX() > 1600) {
							move(-1);
						}
						return;
					}
					// 怪物朝玩家移動
					final PlayerEntity aPlayer = aCtrl.mPlayerEntity;
					// Shooters keep a random distance: 250 px right of the player with a roll of
					// 200 it walks left, but with a roll of 280 it stops. Clearing mIsShooting
					// here lets attack() fire again.
					if (mIsShoot) {// 射擊型
						mIsShooting = false;
						if (getX() - aPlayer.getX() > MathUtils.random(0, 300)) {
							move(-1);
							if (!mIsAir && MathUtils.random(0, 100) >= 30) {
								MathUtils.random(0, 100);
							}
						} else if (getX() - aPlayer.getX() < MathUtils.random(
								-300, 0)) {
							move(1);
							if (!mIsAir && MathUtils.random(0, 100) >= 30) {
								MathUtils.random(0, 100);
							}
						} else {
							move(0);
						}
					} else {// 近戰型
						// Melee monsters close in until they are within one sprite width of the
						// player on either side.
						if (getX() - aPlayer.getX() > mMonsterSprite.getWidth()) {
							move(-1);
							if (!mIsAir && MathUtils.random(0, 100) >= 30) {
								MathUtils.random(0, 100);
							}
						} else if (getX() - aPlayer.getX() < -mMonsterSprite
								.getWidth()) {
							move(1);
							if (!mIsAir && MathUtils.random(0, 100) >= 30) {
								MathUtils.random(0, 100);
							}
						} else {
							move(0);
						}
					}
				}
				int aAtk = 0;
				// Non-boss shooters attack when a roll from 1 to mShootAtk gives 1; bosses and
				// melee monsters have an even 1 in 2 chance each tick. Integer MathUtils.random
				// includes both bounds.
				if (!mIsBoss && mIsShoot) {// 射擊型
					aAtk = MathUtils.random(1, mShootAtk);
				} else {
					aAtk = MathUtils.random(1, 2);
				}
				if (aAtk == 1) {// 攻擊
					attack();
				}
				// Once the scene reports game over, this timer stops.
				if (mGameScene.mIsGameOver) {// 遊戲結束
					stop();
				}
			}
		};
		mUpdateTimer.start();

		// A walk is held for 1 s, or 3 s for shooters.
		float aMoveTime = 1;
		if (mIsShoot) {
			aMoveTime = 3;
		}
		mMoveTimer = new YoTimer(aMoveTime) {
			@Override
			public void onTimePassed() {
				mIsMoving = false;
				pause();
			}
		};
		mMoveTimer.start();
		// Started and then paused at once, so it only counts after move() unpauses it.
		mMoveTimer.pause();
		// Clears mIsBeHit 0.1 s after damage() unpauses it.
		mHitTimer = new YoTimer(0.1f) {
			@Override
			public void onTimePassed() {
				mIsBeHit = false;
				pause();
			}
		};
		mHitTimer.start();
		mHitTimer.pause();
	}
	
	public boolean getIsRecycle() {
		return mIsRecycle;
	}

	/**
	 * Reuses this instance for new data: clears motion and flags, swaps in a new sprite and icons,
	 * and resumes the timers. setBaseData() is called only for boss data, and the update interval
	 * picked in the constructor is kept.
	 */
	public void setData(MonsterData iData) {
		clearEntityModifiers();
		setRotation(0);
		mData = iData;
		if (iData.mIsBoss) {
			setBaseData(iData);
		}
		mIsRecycle = false;
		mIsBeHit = false;
		mIsMoving = false;
		mIsDie = false;

		// The old sprite is detached and the new one attached in its place. The status icons
		// are rebuilt on the new sprite so they follow the visible one.
		mMonsterSprite.clearEntityModifiers();
		mMonsterSprite.detachSelf();
		mMonsterSprite = new AnimatedSprite(0, 0, mBase
				.getTiledTexture(mData.mDisplayName).deepCopy());
		mMonsterSprite.setPosition(-mMonsterSprite.getWidth() / 2,
				-mMonsterSprite.getHeight());
		mMonsterSprite.registerEntityModifier(new LoopEntityModifier(
				new SequenceEntityModifier(new RotationModifier(1,
						getRotation() - 10, getRotation() + 10),
						new RotationModifier(1, getRotation() + 10,
								getRotation() - 10))));

		mMonsterSprite.setVisible(true);
		attachChild(mMonsterSprite);
		setPosition(400, Values.GameMonsterY._getOriginalValue().intValue());

		mStatusSpriteList.clear();
		mDizzy = new Sprite(0, 0, mBase.getTexture("StateDizzy"));
		mMonsterSprite.attachChild(mDizzy);
		mDizzy.setVisible(false);
		mDizzy.setPosition((mMonsterSprite.getWidth() - mDizzy.getWidth()) / 2,
				-50);
		mStatusSpriteList.add(mDizzy);

		mIce = new Sprite(0, 0, mBase.getTexture("StateIce"));
		mMonsterSprite.attachChild(mIce);
		mIce.setVisible(false);
		mIce.setPosition((mMonsterSprite.getWidth() - mIce.getWidth()) / 2,
				(mMonsterSprite.getHeight() - mIce.getHeight()) / 2);
		mStatusSpriteList.add(mIce);

		mFire = new Sprite(0, 0, mBase.getTexture("StateFire"));
		mMonsterSprite.attachChild(mFire);
		mFire.setVisible(false);
		mFire.setPosition((mMonsterSprite.getWidth() - mFire.getWidth()) / 2,
				(mMonsterSprite.getHeight() - mFire.getHeight()) / 2);
		mStatusSpriteList.add(mFire);

		mPoison = new Sprite(0, 0, mBase.getTexture("StatePoison"));
		mMonsterSprite.attachChild(mPoison);
		mPoison.setVisible(false);
		mPoison.setPosition(
				(mMonsterSprite.getWidth() - mPoison.getWidth()) / 2, -50);
		mStatusSpriteList.add(mPoison);
		
		mShock = new Sprite(0, 0, mBase.getTexture("StateParalysis"));
		mMonsterSprite.attachChild(mShock);
		mShock.setVisible(false);
		mShock.setPosition(
				(mMonsterSprite.getWidth() - mShock.getWidth()) / 2, -50);
		mStatusSpriteList.add(mShock);

		mIsBoss = iData.mIsBoss;
		mIsShoot = iData.mIsShoot;
		mBulletType = iData.mBulletType;
		mIsAir = iData.mIsAir;
		if (mIsAir) {
			// Flying monsters reappear 110 px above the ground line.
			setPosition(400, Values.GameMonsterY._getOriginalValue().intValue() - 110);
		}

		// Unpausing the attack timer lets its next tick reset mState to 0; unpausing the update
		// timer resumes the loop that die() paused.
		mAtkTimer.mIsPaused = false;
		mUpdateTimer.mIsPaused = false;
		int aMoveTime = 1;
		if (mIsShoot) {
			aMoveTime = 3;
		}
		// The move duration follows the new data: 1 s, or 3 s for shooters.
		mMoveTimer.mTimerSeconds = aMoveTime;
		mMoveTimer.restart();
	}

	@Override
	public void setAlpha(float pAlpha) {
		super.setAlpha(pAlpha);
		mMonsterSprite.setAlpha(pAlpha);
	}

	/**
	 * Shooters fire one projectile at the nearest player when no shot is in flight; melee monsters
	 * hit every living player whose collision shape overlaps the sprite. Both enter mState 2 and
	 * start the attack timer that ends that state.
	 */
	public void attack() {
		if (mIsShoot && !mIsShooting) {// 射擊型
			final PlayerCtrl aCtrl = mPlayerCtrlMgr.getNearPlayerCtrl(getX());
			if (aCtrl != null) {
				mState = 2;
				mAtkTimer.mIsPaused = false;
				PlayerEntity aPlayer = aCtrl.mPlayerEntity;
				// Non-boss shooters more than 600 px away stay in the attack state without firing.
				if (Math.abs(aPlayer.getX() - getX()) > 600 && !mIsBoss) {
					return;
				}
				for (int i = 0; i <= 0; i++) {
					Projectile aProjectile = null;
					// Takes the first hidden projectile in the shared pool; if all are visible
					// nothing is fired and mIsShooting stays false.
					for (Projectile iProjectile : mProjectileMgr.mBulletList) {
						if (!iProjectile.isVisible()) {// 不在运动
							aProjectile = iProjectile;
							aProjectile.setScale(1);
							break;
						}
					}
					if (aProjectile == null) {
						return;
					}
					aProjectile.setCurrentTileIndex(mBulletType);
					aProjectile.clearEntityModifiers();
					// Boss shots are drawn at double scale.
					if (mIsBoss) {
						aProjectile.setScale(2);
					} else {
						aProjectile.setScale(1);
					}
					// Projectile damage uses max plus burst attack, with this monster's hit and
					// critical rates.
					aProjectile.setDamage(3, 0,
							mMaxAtk._getOriginalValue().intValue() + mBurstAtk._getOriginalValue().intValue(),
							mHitRate._getOriginalValue(), mCriRate._getOriginalValue(), 0, 0, 1);

					// Shot speed in px per second, doubled for bosses.
					float mSpd = 180;
					if (mIsBoss) {
						mSpd = 360;
					}

					aProjectile.setPosition(getX(), getY() - 50);

					// Vertical aim jitter of up to 50 px either way, or 20 for bosses.
					int aRand = MathUtils.random(-50, 50);
					if (mIsBoss) {
						aRand = MathUtils.random(-20, 20);
					}

					// The aim vector is normalised and then scaled by the speed: a gap of (300,
					// -400) has length 500 and becomes (0.6, -0.8), times 180 giving (108, -144).
					YoVector2 aVec = new YoVector2(aPlayer.getX() - getX(),
							aRand + aPlayer.getY() - getY());
					double dis = Math.sqrt(aVec.x * aVec.x + aVec.y * aVec.y);
					aVec.x /= dis;
					aVec.y /= dis;
					aProjectile.move(aVec.x * mSpd, aVec.y * mSpd);
				}
				// Blocks further shots until the next update tick that re-decides movement clears
				// it.
				mIsShooting = true;
			}
		} else if (!mIsShoot) {// 近戰型
			mState = 2;
			mAtkTimer.mIsPaused = false;
			ArrayList<PlayerCtrl> aCtrlList = mPlayerCtrlMgr.mPlayerCtrlList;
			// Every living player whose collision box overlaps the sprite takes max plus burst
			// attack at once.
			for (int i = 0; i < aCtrlList.size(); i++) {
				PlayerEntity aPlayer = aCtrlList.get(i).mPlayerEntity;
				if (!aPlayer.getIsDie()
						&& aPlayer.mCollide.collidesWith(mMonsterSprite)) {// 碰撞到玩家
					aPlayer.damage(mMaxAtk._getOriginalValue().intValue()
							+ mBurstAtk._getOriginalValue().intValue(), mHitRate._getOriginalValue(),
							mCriRate._getOriginalValue(),
							4,
							1);
				}
			}
		}
	}

	public boolean getIsAir() {
		return mIsAir;
	}

	public AnimatedSprite getMonsterSprite() {
		return mMonsterSprite;
	}

	public boolean getIsDie() {
		return mIsDie;
	}

	/**
	 * Ends the attack state so the update timer may choose movement again.
	 */
	public void standBy() {
		mState = 0;
	}

	@Override
	public void init() {
		super.init();
		mMonsterSprite.animate(200);
		if (mIsFrozen || mIsShock) {
			return;
		}if (mIsAir) {
			// Flying: glide to the rest height over 0.8 s, then bob up by a random 20 to 60 px and
			// back, 0.8 s each way, forever.
			float anchorY = -mMonsterSprite.getHeight();
			float moveoffY = MathUtils.random(20, 60);
			mMonsterSprite.registerEntityModifier(new SequenceEntityModifier(
					new MoveYModifier(0.8f, mMonsterSprite.getY(), anchorY),
					new LoopEntityModifier(new SequenceEntityModifier(
							new MoveYModifier(0.8f, anchorY,  anchorY- moveoffY),
							new MoveYModifier(0.8f, anchorY- moveoffY, anchorY)))));
		} else {
			// Ground: a small hop of 8 px, 0.3 s up and 0.2 s down, repeated.
			float anchorY = -mMonsterSprite.getHeight();
			mMonsterSprite.registerEntityModifier(new LoopEntityModifier(
					new SequenceEntityModifier(new MoveYModifier(0.3f, anchorY,
							anchorY - 8), new MoveYModifier(0.2f, anchorY - 8,
							anchorY))));
		}

	}

	/**
	 * Stops all four timers and detaches the entity; unlike die() it plays no animation and
	 * reports nothing.
	 */
	public void removeMonster() {
		clearEntityModifiers();
		mAtkTimer.stop();
		mUpdateTimer.stop();
		mMoveTimer.stop();
		mHitTimer.stop();
		detachSelf();
		mStatusSpriteList.clear();
	}

	public void die() {
		// The guard means quest credit, the fling and the timer pauses each happen once, even when
		// a dead monster is hit again.
		if (!mIsDie) {
			// Reports the kill to QuestMgr under quest type 5 with this monster's ID.
			QuestMgr.getInstance().quest(5,
					mData.mMonsterID._getOriginalValue());

			mIsDie = true;
			clearEntityModifiers();
			// The body spins once every 0.5 s while it is flung over 1 s to a random x within 700
			// px and to y -250; mDieListener runs when the fling ends.
			registerEntityModifier(new LoopEntityModifier(
					new RotationModifier(0.5f, getRotation(),
							getRotation() + 360)));
			registerEntityModifier(new MoveModifier(1f, getX(), MathUtils
					.random(getX() - 700, getX() + 700), getY(), -250,
					mDieListener));
			mAtkTimer.pause();
			mUpdateTimer.pause();
			mMoveTimer.pause();
			mHitTimer.pause();
			for (Sprite pStatusSprite : mStatusSpriteList) {
				pStatusSprite.setVisible(false);
			}
		}

	}

	/**
	 * Half the time one drop is rolled with the true flag, and one drop with the false flag is
	 * always rolled. Bosses add material and equipment pairs plus coins, whose counts shrink as
	 * the player's stage passes the drop manager's stage, then three equipment drops, three coins
	 * and one more normal roll.
	 */
	public void dropItem(int iItemRate, int iCoinRate) {
		// 材料
		Drop aMatDrop;
		// 掉寶
		Drop aDrop;
		if (MathUtils.random(0, 1) == 0) {
			aDrop = mDropMgr.randomDrop(iItemRate, iCoinRate, true);
			showDrop(aDrop);
		}
		aDrop = mDropMgr.randomDrop(iItemRate, iCoinRate, false);
		showDrop(aDrop);

		if (mIsBoss) {// 老闆掉落物品
			// With item rate 100 and coin rate 100 the counts are 4 and 5; at area 11, stage 3
			// aStage is 13, and with mDropMgr.mStage 11 the offset of 2 leaves 2 pairs and 3
			// coins. A negative count skips its loop.
			int aMatCount = iItemRate / 25;
			int aCoinCount = iCoinRate / 20;
			int aStage = (MainPlayer.getInstance().getAreaProgress() - 10) * 10
					+ MainPlayer.getInstance().getStageProgress();
			int aOffSet = aStage - mDropMgr.mStage._getOriginalValue();
			if (aOffSet < 0) {
				aOffSet = 0;
			}
			aMatCount -= aOffSet;
			aCoinCount -= aOffSet;

			for (int i = 0; i < aMatCount; i++) {
				aMatDrop = mDropMgr.randomRockDrop();
				showDrop(aMatDrop);
				aDrop = mDropMgr.getEquipDrop(YoPercentBlock.getPercentBlock(
						10000, 9000, 8000, 7000, 5000, 1000, 500, 10));
				showDrop(aDrop);
			}

			for (int i = 0; i < aCoinCount; i++) {
				aDrop = mDropMgr.getCoin(YoPercentBlock.getPercentBlock(10, 20,
						1));
				showDrop(aDrop);
			}
			aDrop = mDropMgr.getEquipDrop(YoPercentBlock.getPercentBlock(10000, 9000, 8000, 7000, 5000, 1000, 500, 10));
			showDrop(aDrop);
			aDrop = mDropMgr.getEquipDrop(YoPercentBlock
					.getPercentBlock(10000, 9000, 8000, 7000, 5000, 1000, 500, 10));
			showDrop(aDrop);
			aDrop = mDropMgr.getEquipDrop(YoPercentBlock
					.getPercentBlock(10000, 9000, 8000, 7000, 5000, 1000, 500, 10));
			showDrop(aDrop);
			aDrop = mDropMgr.getCoin(YoPercentBlock.getPercentBlock(10, 20, 1));
			showDrop(aDrop);
			aDrop = mDropMgr.getCoin(YoPercentBlock.getPercentBlock(10, 20, 1));
			showDrop(aDrop);
			aDrop = mDropMgr.getCoin(YoPercentBlock.getPercentBlock(10, 20, 1));
			showDrop(aDrop);
			aDrop = mDropMgr.randomDrop(iItemRate, iCoinRate, false);
			showDrop(aDrop);
		}
	}

	/**
	 * Returns false if already dead or if the base damage turns down the hit. Type 0 hits raise
	 * the main player's combo count and pop the HUD combo text. When HP reaches zero the monster
	 * dies and then drops loot at the given rates.
	 */
	public boolean damage(int type, int aAtk, int aHitRate, int aCritRate,int itemDrop,int coinDrop,int bulletType,int weaponAttr) {
		if (mIsDie) {
			return false;
		}
		if (!super.damage(aAtk, aHitRate, aCritRate, bulletType, weaponAttr)) {

			return false;
		}
		mIsBeHit = true;
		mHitTimer.mIsPaused = false;
		if (type == 0) {
			PlayerEntity aPlayer = MainPlayer.getInstance().mPlayerData.mPlayerSprite;
			int aHit = aPlayer.mComboCount._getOriginalValue() + 1;
			aPlayer.setHits(aHit);

			// Restarting the modifiers makes the combo text pop from 1.7 to 1.15 scale and stay 2
			// s longer on each new hit.
			mGameHud.mComboText.clearEntityModifiers();
			mGameHud.mComboText.registerEntityModifier(new SequenceEntityModifier(
					mGameHud.mComboListener, new ScaleModifier(0.15f, 1.7f, 1.15f),
					new DelayModifier(2)));
			mGameHud.mComboText.setText(aHit + "");
			mGameHud.mComboText.setScaleCenter(
					mGameHud.mComboText.getWidth() / 2,
					mGameHud.mComboText.getHeight() / 2);
			// The hit label sits 20 px to the right of and 20 px above the combo number, so it
			// follows the text width.
			mGameHud.mHit.setPosition(
					mGameHud.mComboText.getX() + mGameHud.mComboText.getWidth()
					+ 20, mGameHud.mComboText.getY() - 20);

			mGameHud.updateHpBar();
		}
		if (mHp._getOriginalValue().intValue() <= 0) {
			die();
			dropItem(itemDrop,coinDrop);
		}
		return true;
	}

	/**
	 * Null drops are ignored. The drop slides up to 100 px sideways over 0.3 s while hopping 50 px
	 * above the item line and back; after a pause of 0.2 s, or 0.5 s for equipment of level 5 or
	 * more, mDropListener resumes the drop's timer.
	 */
	private void showDrop(Drop aDrop) {
		if (aDrop == null)
			return;
		float aX = getX();
		int aRandomX = MathUtils.random(-100, 100);
		aDrop.show();
		aDrop.clearEntityModifiers();
		aDrop.registerEntityModifier(new MoveXModifier(0.3f, aX, aX + aRandomX));
		// Type 1 drops are shown at 0.7 scale.
		if (aDrop.getType() == 1) {
			aDrop.setScale(0.7f);
		}

		float aDelay = 0.2f;
		if (aDrop.getType() == 2) {
			if (((EquipDrop) aDrop).getLv() + 1 > 5) {
				aDelay = 0.5f;
			}
		}
		aDrop.registerEntityModifier(new SequenceEntityModifier(mDropListener,
				new MoveYModifier(0.15f,
						Values.GameItemrY._getOriginalValue().intValue(),
						Values.GameItemrY._getOriginalValue().intValue() - 50), new MoveYModifier(
						0.15f,
						Values.GameItemrY._getOriginalValue().intValue() - 50,
						Values.GameItemrY._getOriginalValue().intValue()), new DelayModifier(aDelay)));
	}

	/**
	 * 1 walks right with the sprite flipped, -1 walks left and 0 stops; while the move timer holds
	 * a walk every call is ignored, including a stop. With speed 100 and burst 20, -1 gives a
	 * velocity of -120.
	 */
	public void move(int aType) {
		if (!mIsMoving) {
			if (aType == 1) {
				mIsMoving = true;
				mMonsterSprite.setFlippedHorizontal(true);
				mMoveTimer.mIsPaused = false;
			} else if (aType == -1) {
				mIsMoving = true;
				mMonsterSprite.setFlippedHorizontal(false);
				mMoveTimer.mIsPaused = false;
			}
			mMoveHandler.setVelocityX((mMoveSpd._getOriginalValue() + mBurstSpd
					._getOriginalValue().intValue()) * aType);
		}
	}

	/**
	 * Shows the item when its modifier starts, then hides it and allows the next shot when the
	 * modifier ends.
	 */
	IEntityModifier.IEntityModifierListener mBulletListener = new IEntityModifier.IEntityModifierListener() {

		@Override
		public void onModifierStarted(IModifier<IEntity> pModifier,
				IEntity pItem) {
			pItem.setVisible(true);
		}

		@Override
		public void onModifierFinished(IModifier<IEntity> pModifier,
				IEntity pItem) {
			pItem.setVisible(false);
			mIsShooting = false;
		}
	};

	/**
	 * When the death fling ends, marks the monster recyclable, hides it and asks MonsterMgr to
	 * replenish one monster. If no monster data is left, this monster and every other dead one
	 * leave mMonsterList, and an empty remainder ends the game with true.
	 */
	YoIEntityModifierListener mDieListener = new YoIEntityModifierListener() {

		@Override
		public void onModifierStarted(IEntity pItem) {
		}

		@Override
		public void onModifierFinished(IEntity pItem) {
			mIsRecycle = true;
			setVisible(false);
			MonsterMgr aMonsterMgr = MonsterMgr.getInstance();
			aMonsterMgr.mReplenMonsterCount.add(1);
			aMonsterMgr.mReplenMonsterTimer.resume();
			if (aMonsterMgr.mMonsterDataList.size() <= 0) {// 沒有後續怪物
				for (int i = 0; i < aMonsterMgr.mMonsterList.size(); i++) {
					if (aMonsterMgr.mMonsterList.get(i) == MonsterEntity.this) {
						aMonsterMgr.mMonsterList.remove(i);
						break;
					}
				}
				// i-- keeps the index on the element that shifted into the removed slot.
				for (int i = 0; i < aMonsterMgr.mMonsterList.size(); i++) {
					if (aMonsterMgr.mMonsterList.get(i).getIsDie()) {
						aMonsterMgr.mMonsterList.remove(i);
						i--;
					}
				}
				if (aMonsterMgr.getRemainEnemyAmount() == 0) {
					GameHud.getInstance().setRemainEnemyText();
					aMonsterMgr.mGameScene.gameOver(true);
				}
			}

			mGameHud.updateRemainEnemyText();
		}
	};

	/**
	 * Lets a drop's own timer run only after its bounce and delay have finished.
	 */
	YoIEntityModifierListener mDropListener = new YoIEntityModifierListener() {

		@Override
		public void onModifierStarted(IEntity pItem) {

		}

		@Override
		public void onModifierFinished(IEntity pItem) {
			((Drop) pItem).resumeTimer();
		}
	};

	/**
	 * The five state icons of the current sprite; die() hides them all and setData() replaces
	 * them.
	 */
	ArrayList<Sprite> mStatusSpriteList = new ArrayList<Sprite>();
}
