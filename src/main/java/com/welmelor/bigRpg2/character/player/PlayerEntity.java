/*
 * Runs one fighter in the scene. It builds the hand, body, eye and collision sprites, equips a
 * helmet, armor and a weapon, and plays attacks, skills, jumps, damage and death as AndEngine
 * entity modifiers. An update timer, built with 0.1 and unpaused by init, does four jobs: it
 * applies hand or sword hits to the monsters in MonsterMgr, regenerates HP and MP, clears stuck
 * flags for remote players, and rolls random actions for AI players on every second tick. The
 * flags mIsAtk, mIsAtkFreeze, mIsCanHit and mIsJump gate attacks, skills and jumps. The modifier
 * listeners clear them when an animation ends. Sprite swaps are queued with runOnUpdateThread, and
 * init waits on mIsCopying until copyFromData has finished.
 */
package com.welmelor.bigRpg2.character.player;

import android.util.Log;

import com.welmelor.bigRpg2.character.CharacterEntity;
import com.welmelor.bigRpg2.character.monster.MonsterEntity;
import com.welmelor.bigRpg2.character.monster.MonsterMgr;
import com.welmelor.bigRpg2.hud.GameHud;
import com.welmelor.bigRpg2.ids.ItemType;
import com.welmelor.bigRpg2.item.Bow;
import com.welmelor.bigRpg2.item.Equipment;
import com.welmelor.bigRpg2.item.Staff;
import com.welmelor.bigRpg2.item.Sword;
import com.welmelor.bigRpg2.item.Weapon;
import com.welmelor.bigRpg2.network.CmdList;
import com.welmelor.bigRpg2.network.GameClient;
import com.welmelor.bigRpg2.projectile.Projectile;
import com.welmelor.bigRpg2.projectile.ProjectileMgr;
import com.welmelor.bigRpg2.scene.GameScene;
import com.welmelor.bigRpg2.system.Values;
import com.welmelor.lib.YoActivity;
import com.welmelor.lib.util.YoInt;
import com.welmelor.lib.util.tool.YoTimer;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.AlphaModifier;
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

public final class PlayerEntity extends CharacterEntity
{
	// Parts
	public Sprite					mRHand, mBody, mCollide;
	/**
	 * The weapon is either a Sword attached to mRHand, or a Bow or Staff attached to this entity;
	 * equip picks the class by item ID. Null means bare hands.
	 */
	Weapon							mWeapon;
	Sprite							mLHand, mHelmet, mArmor, mEye;
	public Sprite					mMagicWave;
	public Projectile				mSwordWave;
	AnimatedSprite					mHealEffect;
	Sprite							mLogout;

	// Datas
	PlayerData						mData;

	MonsterMgr						mMonsterMgr		= MonsterMgr.getInstance();
	ProjectileMgr					mProjectileMgr	= ProjectileMgr.getInstance();

	public YoActivity				mBase			= YoActivity.getBaseActivity();


	// AI
	int								mAIWalkDir		= 0;	// -1: left, 1:right,0: standby
	/**
	 * This offset places the body and eye sprites, and the changer classes read it too. mX2 and
	 * mY2 place the helmet and armor.
	 */
	int								mX				= -20;
	int								mY				= -35;

	int								mX2				= -35;
	int								mY2				= -50;

	// AI
	int								mAIHealCount	= MathUtils.random(1, 20);
	/**
	 * This is the chance out of 100 that an AI tick takes the random-action branch, rolled once
	 * per entity between 10 and 60. mAIHealCount above, rolled between 1 and 20, limits the
	 * emergency heals.
	 */
	int								mAICpu			= MathUtils.random(10, 60);
	int								mAICount		= 0;

	/**
	 * These thresholds are set per job by setPlayerType. Each AI tick compares a 0 to 100 roll
	 * against them, so 0 disables a branch.
	 */
	int								mAIAtkValue		= 0;
	int								mAIWalkValue	= 0;
	int								mAIJumpValue	= 0;
	int								mAIToMonsterValue= 0;

	int								mAIToPlayerValue= 0;

	/**
	 * This is reset to 0 whenever the local player takes damage, and setHits writes it.
	 */
	public YoInt					mComboCount		= new YoInt(0);

	// Attribute
	YoInt							mMpGenCount		= new YoInt(0);
	/**
	 * These tick counters drive regeneration. They count down once per update tick and are
	 * reloaded with 10 or 100 when they reach 0.
	 */
	YoInt							mHpGenCount		= new YoInt(0);
	/**
	 * This multiplies mMaxAtk for bare-hand hits. normalHandAttack sets it to 1 and the bare-hand
	 * skill sets it to 2.
	 */
	YoInt							mAtkPlus		= new YoInt(1);
	/**
	 * mJumpAtkTimer fires one attack after a jump, and mUpdateTimer runs the per-tick logic. Both
	 * start out paused.
	 */
	YoTimer							mJumpAtkTimer, mUpdateTimer;

	/**
	 * This is added to both the item and coin drop rates. init sets it from the number of player
	 * controllers.
	 */
	YoInt							mMutiBouns		= new YoInt();
	
	// Type: 0: player, 1: AI, 2: remote player
	YoInt							mPlayerType		= new YoInt(0);
	// fix remote player bug
	int								mFixRemotePlayerCount = 0;

	// player state
	public boolean					mIsAtk			= false;
	/**
	 * While this is true, attack, useSkill, jump and walkToTarget do nothing. The bare-hand skill
	 * sets it, and it is cleared when a hand attack animation ends.
	 */
	boolean							mIsAtkFreeze	= false;
	public boolean					mIsCanAirAtk	= false;		// support AirAtk after jump up
	boolean							mIsCanJump		= true;

	public boolean					mIsFaceRight	= true;
	boolean							mIsStandByJump	= false;
	boolean							mIsCanHit		= false;
	/**
	 * This is true from copyFromData until its queued runnable finishes, and init spins until it
	 * drops.
	 */
	boolean							mIsCopying		= false;

	/**
	 * This is the current AI walk. Each walkToTarget replaces it, and it is removed when an AI
	 * gets frozen or a staff attack is running.
	 */
	MoveXModifier					mAIMoveModifier;
	/**
	 * These are kept so that standBy and registerStandBy can remove the previous loop before
	 * adding a new one.
	 */
	LoopEntityModifier				mStandByLoopModifier;
	LoopEntityModifier				mStandByRotationModifier;

	/**
	 * This constructor and the next one leave mData null and create no sprites. Members that read
	 * mData or the part sprites need the PlayerData constructor.
	 */
	public PlayerEntity()
	{
		super(new PlayerData(), 1);
	}

	public PlayerEntity(final float pX, final float pY)
	{
		super(new PlayerData(), 1);
		setPosition(pX, pY);
	}

	public PlayerEntity(final PlayerData data)
	{
		super(data, 1);
		mData = data;

		// left hand
		mLHand = new Sprite(6, -18, mBase.getTexture("Hand" + data.mBoldyColor).deepCopy());
		mLHand.setZIndex(0);
		attachChild(mLHand);

		// body
		mBody = new Sprite(mX, mY, mBase.getTexture("Body" + data.mBoldyColor).deepCopy());
		mBody.setZIndex(1);
		// The rotation center comes from the body size, and standBy's sway rotates around it.
		setRotationCenter(mBody.getWidth() / 2, mBody.getHeight());
		attachChild(mBody);

		// player collide rang
		mCollide = new Sprite(-10, -24, 20, 16, mBase.getTexture("White"));
		mCollide.setAlpha(0);
		attachChild(mCollide);

		// right hand
		mRHand = new Sprite(-22, -18, mBase.getTexture("Hand" + data.mBoldyColor).deepCopy());
		mRHand.setZIndex(5);
		attachChild(mRHand);

		// eye
		mEye = new Sprite(mX, mY, mBase.getTexture("Eye" + data.mEye).deepCopy());
		mEye.setZIndex(2);
		// The loop holds for 2 s, squashes the vertical scale to 0.1 over 0.2 s, and restores it
		// over 0.1 s. Unlike copyFromData and PlayerEyeChanger, this version has no random start
		// delay.
		mEye.registerEntityModifier(new LoopEntityModifier(new SequenceEntityModifier(new ScaleModifier(2,
				1, 1, 1, 1.01f), new ScaleModifier(0.2f, 1, 1, 1, 0.1f), new ScaleModifier(0.1f, 1, 1, 0.1f,
				1))));
		attachChild(mEye);


		// Sorting applies the z-indexes: left hand 0, body 1, eye 2, right hand 5.
		sortChildren();

		// jump unpauses this timer. When it fires, mIsJump is still true, so a weapon uses
		// airAttack. The timer then pauses itself until the next jump. init sets its period per
		// job.
		mJumpAtkTimer = new YoTimer(0.1f)
		{
			@Override
			public final void onTimePassed()
			{
				attack();
				pause();
			}
		};
		// Starting and then pausing leaves the timer created but idle until init or jump clears
		// mIsPaused.
		mJumpAtkTimer.start();
		mJumpAtkTimer.pause();

		mUpdateTimer = new YoTimer(0.1f)
		{
			@Override
			public final void onTimePassed()
			{
				// A dead player pauses the loop, and none of the hit, regeneration or AI logic
				// runs.
				if (mIsDie)
				{
					pause();
				}
				else
				{
					// Atk collide monster , normal
					if (mData.getJob() == 0)
					{
						// normal atk
						if (mWeapon == null && mIsCanHit)
						{
							// For job 0 with bare hands, while mIsCanHit holds, each living
							// monster whose sprite overlaps the right hand takes mMaxAtk times
							// mAtkPlus. The loop breaks as soon as mIsCanHit is false.
							for (final MonsterEntity monster : mMonsterMgr.mMonsterList)
							{
								if (mIsCanHit)
								{
									// collide monster
									if (!monster.getIsDie() && monster.getMonsterSprite().collidesWith(mRHand))
									{
										monster.damage(mPlayerType._getOriginalValue().intValue(),
												mMaxAtk._getOriginalValue().intValue()
														* mAtkPlus._getOriginalValue().intValue(),
												mHitRate._getOriginalValue().intValue(),
												mCriRate._getOriginalValue().intValue(), getItemDropRate(),
												getCoinDropRate(), 6, 0);
										// drain
										drainHp();
										drainMp();
									}
								}
								else
									break;
							}
						}
						// have sword
						else if (mWeapon != null && mWeapon.getWeaponType() == 1)
						{
							// Sword hits use the Sword's own can-hit flag and scale mMaxAtk by the
							// weapon's getAtkPlus, truncated to int. For example, mMaxAtk 40 with
							// 1.5 gives 60.
							for (final MonsterEntity monster : mMonsterMgr.mMonsterList)
							{
								if (((Sword) mWeapon).getIsCanHit())
								{
									// collide monster
									if (!monster.getIsDie() && monster.getMonsterSprite().collidesWith(mWeapon))
									{
										monster.damage(mPlayerType._getOriginalValue().intValue(),
												(int) (mMaxAtk._getOriginalValue().intValue() * mWeapon.getAtkPlus()),
												mHitRate._getOriginalValue().intValue(),
												mCriRate._getOriginalValue().intValue(),
												getItemDropRate(), getCoinDropRate(), 6, 0);
										// drain
										drainHp();
										drainMp();
									}
								}
								else
									break;
							}
						}
					}

					/* Gen hp and mp */
					// dynamic hp gen rate
					if (mData.getAttribute(8) >= 10)
					{
						// If attribute 8 is 10 or more, every 10 ticks add attribute/10 HP, so 25
						// gives 2 HP every 10 ticks. Below 10, every 100 ticks add the whole
						// value, so 5 gives 5 HP every 100 ticks. MP works the same way with
						// attribute 9.
						mHpGenCount.add(-1);
						if (mHpGenCount._getOriginalValue().intValue() <= 0)
						{
							mHpGenCount._generateCheckValue(10);
							addHp(mData.getAttribute(8) / 10);
						}
					}
					else
					{
						mHpGenCount.add(-1);
						if (mHpGenCount._getOriginalValue().intValue() <= 0)
						{
							mHpGenCount._generateCheckValue(100);
							addHp(mData.getAttribute(8));
						}
					}

					// dynamic mp gen rate
					if (mData.getAttribute(9) >= 10)
					{
						mMpGenCount.add(-1);
						if (mMpGenCount._getOriginalValue().intValue() <= 0)
						{
							mMpGenCount._generateCheckValue(10);
							addMp(mData.getAttribute(9) / 10);
						}
					}
					else
					{
						mMpGenCount.add(-1);
						if (mMpGenCount._getOriginalValue().intValue() <= 0)
						{
							mMpGenCount._generateCheckValue(100);
							addMp(mData.getAttribute(9));
						}
					}

					/*
					 * 
					 * AI
					 */

					// Remote player
					if (mPlayerType._getOriginalValue().intValue() == 2)
					{
						// For remote players, attack, freeze and jump flags are cleared on every
						// 21st tick, so none of them stays set for longer than that.
						mFixRemotePlayerCount++;
						if (mFixRemotePlayerCount > 20)
						{
							mFixRemotePlayerCount = 0;

							mIsAtk = false;
							mIsAtkFreeze = false;
							mIsJump = false;
						}
					}

					// AI
					if (mPlayerType._getOriginalValue().intValue() == 1)
					{
						// mAICount alternates between 0 and 1, so the AI body below runs only on
						// every second tick.
						if (mAICount > 0)
							mAICount = 0;
						else
						{
							mAICount++;

							// With chance mAICpu out of 100, the AI rolls a single number, adj,
							// and tests it against each threshold in turn. A low roll can
							// therefore trigger an attack, a jump and a walk in the same tick.
							// useSkill fires only when adj is below 5 but not below mAIAtkValue.
							if (MathUtils.random(0, 100) < mAICpu)
							{
								if (!mIsAtkFreeze)
								{
									int adj = MathUtils.random(0, 100);
									if (adj < mAIAtkValue)
									{
										attack();
									}
									else if (adj < 5)
									{
										useSkill();
									}

									if (adj < mAIJumpValue)
									{
										jump();
									}

									// find monster to walk
									if (adj < mAIToMonsterValue && mAIWalkDir == 0)
									{
										// mAIWalkDir becomes 0 or 1 here, so the later walk checks
										// see a walk in progress. mMoveListener or the 1-in-31
										// reset below sets it back to 0.
										mAIWalkDir = MathUtils.random(0, 1);
										MonsterEntity monster = mMonsterMgr.getNearMonster(getX());
										if (monster != null)
											walkToTarget(monster.getX());
									}

									if (adj < mAIToPlayerValue && mAIWalkDir == 0)
									{
										mAIWalkDir = MathUtils.random(0, 1);
										// The AI follows the local player's sprite only when it is
										// more than 200 units away.
										PlayerEntity player = MainPlayer.getInstance().mPlayerData.mPlayerSprite;
										if (Math.abs(getX() - player.getX()) > 200)
											walkToTarget(player.getX());
									}

									// walk around
									if (adj < mAIWalkValue)
									{
										// A fresh walk goes left when adj is below 50 and right
										// otherwise, over 200 to 2000 units. A walk already marked
										// positive is sent left, and a negative one right.
										// walkToTarget drops any target outside 30 to 1550.
										if (mAIWalkDir == 0)
										{
											if (adj < 50)
											{
												mAIWalkDir = -1;
												walkToTarget(getX() - MathUtils.random(200, 2000));
											}
											else
											{
												mAIWalkDir = 1;
												walkToTarget(getX() + MathUtils.random(200, 2000));
											}
										}
										else if (mAIWalkDir > 0)
										{
											walkToTarget(getX() - MathUtils.random(200, 2000));
										}
										else if (mAIWalkDir < 0)
										{
											walkToTarget(getX() + MathUtils.random(200, 2000));
										}
									}
								}
							}

							// every job,atk --> find atk
							if (mWeapon == null)
							{
								if (!mIsAtkFreeze)
								{
									if (MathUtils.random(0, 100) < 50)
									{
										attack();
									}
									else
									{
										useSkill();
									}
								}
							}
							else
							{
								// sword use , job1
								switch (mWeapon.getWeaponType())
								{
								// The sword AI closes on the nearest monster about half the time
								// and jumps when that monster is airborne. Within 50 units, with a
								// roll up to 90 and a weapon whose isHaveCost is true, it uses the
								// skill; in every other case it attacks.
								case 1:
									if (!mIsAtkFreeze)
									{
										int ra = MathUtils.random(0, 100);
										MonsterEntity monster = mMonsterMgr.getNearMonster(getX());
										if (monster != null)
										{
											if (ra < mAIToPlayerValue && mAIWalkDir == 0)
											{
												mAIWalkDir = MathUtils.random(0, 1);
												walkToTarget(monster.getX());
											}
											if (ra < 50)
											{
												walkToTarget(monster.getX());
											}
											if (monster.mIsAir)
											{
												if (ra < 50)
													jump();
											}

											float diff = Math.abs(getX() - monster.getX());
											if (ra <= 90 && diff < 50 && mWeapon.isHaveCost())
											{
												useSkill();
											}
											else if (ra <= 5 && diff < 50)
											{
												if (!mWeapon.isHaveCost())
													useSkill();
												else
													attack();
											}
											else
											{
												attack();
											}
										}

									}
									break;
								// bow
								case 2:
									// The bow AI turns toward the nearest monster, and on rolls
									// below 10 it walks 800 units toward that side, clamped to 100
									// to 1500. For example, at x 600 with a monster at 400, the
									// target is -200, clamped to 100. The attack blocks below set
									// mIsAtk and call the weapon directly, without attack's mIsAtk
									// and mIsAtkFreeze checks.
									int ra = MathUtils.random(0, 100);

									MonsterEntity monster = mMonsterMgr.getNearMonster(getX());
									if (monster != null)
									{
										if (getX() - monster.getX() >= 0)
										{
											filppedHorizontal(true);
											if (ra < 10)
											{
												float x = getX() - 800;
												walkToTarget(x < 100 ? 100 : x);
											}
										}
										else
										{
											filppedHorizontal(false);
											if (ra < 10)
											{
												float x = getX() + 800;
												walkToTarget(x > 1500 ? 1500 : x);
											}
										}

										if (mMonsterMgr.haveNearAirMonster(getX()) && ra < 50 && mWeapon.isHaveCost())
										{
											useSkill();
										}
										else if (ra <= 5 && !mWeapon.isHaveCost())
										{
											useSkill();
										}

										if (ra < 10)
										{
											if (!monster.mIsAir)
												jump();
											else if (!mIsDie)
											{
												mIsAtk = true;

												if (getIsHaveWeapon())
												{
													if (mIsJump)
														mWeapon.airAttack();
													else
														mWeapon.attack();
												}
												else
												{
													normalHandAttack();
												}
											}

										}
										else if (!mIsDie)
										{
											mIsAtk = true;

											if (getIsHaveWeapon())
											{
												if (mIsJump)
													mWeapon.airAttack();
												else
													mWeapon.attack();
											}
											else
											{
												normalHandAttack();
											}
										}
									}
									break;
								// staff
								case 3:
									// ra and monster are the variables declared in the bow case;
									// the cases share the switch's scope, so they are assigned
									// again here before use. While an attack runs, the AI walk is
									// removed.
									if (mIsAtk)
									{
										unregisterEntityModifier(mAIMoveModifier);
									}
									else
									{
										ra = MathUtils.random(0, 100);
										monster = mMonsterMgr.getNearMonster(getX());
										if (monster != null)
										{
											if (mMonsterMgr.haveNearAirMonster(getX()))
											{
												if (ra < 50)
													jump();
											}
											else
											{
												if (ra < 30 && mWeapon.isHaveCost())
													useSkill();
											}

											if (ra < 80)
											{
												if (!monster.mIsAir)
													attack();
											}
										}

									}

									break;
								default:
									break;
								}
							}

							// change dir, stop walk
							if (MathUtils.random(0, 30) == 0)
							{
								mAIWalkDir = 0;
							}

							// heal
							if (mAIHealCount > 0)
							{
								// When HP, or separately MP, falls below 30% of its max, it is
								// refilled to full and one heal charge is spent, so both checks
								// can spend a charge in the same tick. For example, 80 of 300 HP
								// is 0.27, so that heals.
								final float lv = (float) mHp._getOriginalValue().intValue()
										/ (float) mMaxHp._getOriginalValue().intValue();
								if (lv < 0.3f)
								{
									mAIHealCount--;
									addHpPercent(100);
									healEffect();
								}

								final float lv2 = (float) mMp._getOriginalValue().intValue()
										/ (float) mMaxMp._getOriginalValue().intValue();
								if (lv2 < 0.3f)
								{
									mAIHealCount--;
									addMpPercent(100);
									healEffect();
								}
							}
						}
					}
				}
			}
		};
		mUpdateTimer.start();
		mUpdateTimer.pause();
	}

	/**
	 * @ AI用
	 * @param type
	 */
	public final void setPlayerType(final int type)
	{
		// Type 1 also draws the AI thresholds for the current job. Jobs other than 0, 1 and 2 keep
		// them at 0. This reads mData.
		mPlayerType._generateCheckValue(type);
		if (type == 1)
		{
			switch (mData.getJob())
			{
			case 0:
				mAIAtkValue = MathUtils.random(10, 50);
				mAIWalkValue = MathUtils.random(90, 100);
				mAIJumpValue = MathUtils.random(0, 10);

				mAIToPlayerValue = MathUtils.random(0, 10);
				mAIToMonsterValue = MathUtils.random(0, 20);
				break;

			case 1:
				mAIAtkValue = MathUtils.random(10, 90);
				mAIWalkValue = MathUtils.random(90, 100);
				mAIJumpValue = MathUtils.random(0, 5);

				mAIToPlayerValue = MathUtils.random(5, 20);
				mAIToMonsterValue = MathUtils.random(0, 5);
				break;

			case 2:
				mAIAtkValue = MathUtils.random(0, 20);
				mAIWalkValue = MathUtils.random(90, 100);
				mAIJumpValue = MathUtils.random(0, 20);

				mAIToPlayerValue = MathUtils.random(5, 30);
				mAIToMonsterValue = MathUtils.random(0, 10);
				break;
			}
		}
	}

	private void walkToTarget(float x)
	{
		// Targets outside 30 to 1550, and any walk while frozen, are ignored. mAIWalkDir is left
		// as the caller set it.
		if (x > 1550 || x < 30)
		{
			return;
		}

		if (mIsAtkFreeze)
		{
			return;
		}

		// The facing is chosen by comparing the target with the entity's x plus half the body
		// width.
		if (x >= getX() + mBody.getWidth() / 2)
		{
			filppedHorizontal(false);
		}
		else if (x < getX() + mBody.getWidth() / 2)
		{
			filppedHorizontal(true);
		}

		// The duration is distance over 200, with distances under 50 counted as 50, plus a random
		// -0.3 to +1.0, and never below 0.1. From 400 to 1000, 600/200 = 3, giving 2.7 to 4.0 s. A
		// 20-unit walk gives 0.25 plus the jitter, which may be raised to 0.1.
		float diff = Math.abs(x - getX());
		if (diff <= 50)
			diff = 50;
		float time = diff / 200 + MathUtils.random(-3.0f, 10.0f) / 10.0f;
		if (time <= 0.1f)
		{
			time = 0.1f;
		}
		// The previous walk is removed first so that only one AI walk moves x. mMoveListener
		// resets mAIWalkDir when this walk ends.
		unregisterEntityModifier(mAIMoveModifier);
		mAIMoveModifier = new MoveXModifier(time, getX(), x, mMoveListener);
		registerEntityModifier(mAIMoveModifier);
	}

	IEntityModifier.IEntityModifierListener	mMoveListener	= new IEntityModifier.IEntityModifierListener()
													{
														@Override
														public final void onModifierStarted(
																final IModifier<IEntity> pModifier,
																final IEntity pItem)
														{
														}

														@Override
														public final void onModifierFinished(
																final IModifier<IEntity> pModifier, final IEntity arg1)
														{
															mAIWalkDir = 0;
														}
													};

	public final void copyFromData(final PlayerData data)
	{
		// This is set before queuing, so an init called in the meantime waits; the queued runnable
		// clears it at its end.
		mIsCopying = true;

		mBase.runOnUpdateThread(new Runnable()
		{
			@Override
			public void run()
			{
				// delete old skin
				final int color = data.mBoldyColor;
				final int eye = data.mEye;

				// The old skin sprites are detached and parked at 1000,1000. The four are assumed
				// to exist together, but only mLHand is tested.
				if (mLHand != null)
				{
					mLHand.detachSelf();
					mLHand.setPosition(1000, 1000);
					mRHand.detachSelf();
					mRHand.setPosition(1000, 1000);

					mBody.detachSelf();
					mBody.setPosition(1000, 1000);

					mEye.detachSelf();
					mEye.setPosition(1000, 1000);
				}

				// left hand
				mLHand = new Sprite(6, -18, mBase.getTexture("Hand" + color).deepCopy());
				mLHand.setZIndex(0);
				attachChild(mLHand);

				// body
				mBody = new Sprite(mX, mY, mBase.getTexture("Body" + color).deepCopy());
				mBody.setZIndex(1);
				attachChild(mBody);

				// right hand
				mRHand = new Sprite(-22, -18, mBase.getTexture("Hand" + color).deepCopy());
				mRHand.setZIndex(5);
				attachChild(mRHand);

				// eye
				mEye = new Sprite(mX, mY, mBase.getTexture("Eye" + eye).deepCopy());
				mEye.setZIndex(2);
				// The random 0 to 1 s delay puts each player's eye loop out of step with the
				// others.
				mEye.registerEntityModifier(new SequenceEntityModifier(new DelayModifier(MathUtils.random(0.0f, 1.0f)),
						new LoopEntityModifier(new SequenceEntityModifier(new ScaleModifier(2, 1, 1, 1, 1.01f),
								new ScaleModifier(0.2f, 1, 1, 1, 0.1f), new ScaleModifier(0.1f, 1, 1, 0.1f, 1)))));
				attachChild(mEye);

				/*
				 * Equip
				 */
				if (mHelmet != null)
				{
					mHelmet.detachSelf();
					mHelmet.setPosition(1000, 1000);
					mHelmet = null;
				}

				if (mArmor != null)
				{
					mArmor.detachSelf();
					mArmor.setPosition(1000, 1000);
					mArmor = null;
				}

				if (mWeapon != null)
				{
					mWeapon.detachSelf();
					mWeapon.setPosition(1000, 1000);
					mWeapon = null;
				}

				// The slots are cleared first because equip only adds sprites. A null equipment
				// from the data leaves its slot empty.
				equip(data.getEquipment(ItemType.EQ_HELMET));
				equip(data.getEquipment(ItemType.EQ_ARMOR));
				equip(data.getEquipment(ItemType.EQ_WEAPON));

				// This is cleared last, after the equipment, so a waiting init sees the fully
				// rebuilt sprite set.
				mIsCopying = false;
			}
		});
	}

	public final Sprite getCollide()
	{
		return mCollide;
	}


	@Override
	public final void init()
	{
		super.init();

		// wait until copyFromData has finished on the update thread
		while (mIsCopying)
		{
			try
			{
				Thread.sleep(100);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}

		// The jump-attack delay depends on the job: 0.2, 0.25 or 0.15. Any other job keeps the
		// previous value, which starts at 0.1.
		switch (mData.getJob())
		{
		case 0:
			mJumpAtkTimer.mTimerSeconds = 0.2f;
			break;

		case 1:
			mJumpAtkTimer.mTimerSeconds = 0.25f;
			break;

		case 2:
			mJumpAtkTimer.mTimerSeconds = 0.15f;
			break;
		}

		// Modifiers, flags and facing are reset so a reused entity starts fresh. Then the update
		// timer resumes and the standby bob and sway restart.
		clearEntityModifiers();

		mUpdateTimer.mIsPaused = false;
		setVisible(true);
		filppedHorizontal(false);
		mIsAtk = mIsAtkFreeze = mIsJump = mIsDie = false;
		standBy();

		// healing effect
		mHealEffect = new AnimatedSprite(0, 0, mBase.getTiledTexture("Heal").deepCopy());
		mHealEffect.setVisible(false);
		mHealEffect.setScale(2.0f);
		mHealEffect.setPosition((mBody.getWidth() - mHealEffect.getWidth()) / 2, (mBody.getHeight() - mHealEffect
				.getHeight()) / 2);
		mBody.attachChild(mHealEffect);

		// Waves exist only for weapon types 3 and 1. The magic wave is not attached here; it is
		// only exposed through getMagicWave.
		if (mWeapon != null && mWeapon.getWeaponType() == 3)
		{
			mMagicWave = new Sprite(0, 300, mBase.getTexture("MagicWave").deepCopy());
			mMagicWave.setAlpha(0);
		}

		if (mWeapon != null && mWeapon.getWeaponType() == 1)
		{
			mSwordWave = new Projectile(0, 0, mBase.getTiledTexture("SwordWave"), 5, 0);
			mSwordWave.setPosition((mBody.getWidth() - mSwordWave.getWidth()) / 2, (mBody.getHeight() - mSwordWave
					.getHeight()) / 2);
			mSwordWave.setVisible(false);
			mBody.attachChild(mSwordWave);
		}

		mLogout = new Sprite(0, 0, mBase.getTexture("Logout"));
		mLogout.setScaleCenter(mLogout.getScaleCenterX(), 140);
		mLogout.setVisible(false);

		// attribute
		int bouns = (PlayerCtrlMgr.getInstance().mPlayerCtrlList.size() - 1) * 10;
		mMutiBouns._generateCheckValue(bouns);
	}

	public final void logout()
	{
		// Only a living player logs out. The animation plays, then a 0.2 YoTimer hides the entity
		// and calls die; for the local player, die also triggers game over.
		if (!mIsDie)
		{
			mBase.playSound("Logout");
			if (mLogout != null)
			{
				mLogout.clearEntityModifiers();
				mLogout.setPosition(getX() - mLogout.getWidth() / 2, 190);
				mLogout.setVisible(true);
				// The sprite is centered on the player's x. X scales from 0.5 to 2 and back to 1
				// while y stretches from 1 to 3. Alpha fades in over 0.2 s, holds for 0.3 s and
				// fades out over 0.5 s.
				mLogout.registerEntityModifier(new SequenceEntityModifier(new ScaleModifier(0.2f, 0.5f, 2f, 1f, 1f),
						new ScaleModifier(0.8f, 2f, 1f, 1f, 3f)));
				mLogout.registerEntityModifier(new SequenceEntityModifier(new AlphaModifier(0.2f,
						0.5f, 1f), new DelayModifier(0.3f), new AlphaModifier(0.5f, 1f, 0f)));
			}

			new YoTimer(0.2f)
			{
				@Override
				public final void onTimePassed()
				{
					setVisible(false);
					die();
					stop();
				}
			}.start();
		}
	}

	public final Sprite getLogout()
	{
		return mLogout;
	}


	public final void healEffect()
	{
		if (mHealEffect != null)
		{
			// The animation restarts from the first tile and plays once at 50 ms per frame.
			mHealEffect.setCurrentTileIndex(0);
			mHealEffect.setVisible(true);
			mHealEffect.animate(50, false);
		}
	}

	public final Sprite getMagicWave()
	{
		return mMagicWave;
	}

	public final void equip(final Equipment equipment)
	{
		// Null is ignored. Each call adds a new sprite without removing the current one in that
		// slot, so callers clear the slot first, as copyFromData does.
		if (equipment != null)
		{
			int type = equipment.mItemType._getOriginalValue();

			if (type == ItemType.EQ_HELMET)
			{
				mHelmet = new Sprite(mX2, mY2, mBase.getTexture(equipment.mDisplaySpriteName).deepCopy());
				mHelmet.setZIndex(4);
				attachChild(mHelmet);
			}
			else if (type == ItemType.EQ_ARMOR)
			{
				mArmor = new Sprite(mX2, mY2, mBase.getTexture(equipment.mDisplaySpriteName).deepCopy());
				mArmor.setZIndex(3);
				attachChild(mArmor);
			}
			else if (type == ItemType.EQ_WEAPON)
			{
				// The item ID picks the weapon class. Below 1000 it is a Sword on the right hand,
				// so it follows the hand's swings. Below 2000 it is a Bow, and otherwise a Staff,
				// both attached to the entity. ID 1500 gives a Bow.
				final int weaponType = equipment.mItemID._getOriginalValue();

				// 武器類
				if (weaponType < 1000)
				{
					mWeapon = new Sword(mBase.getTexture(equipment.mDisplaySpriteName).deepCopy(), this);
					mRHand.attachChild(mWeapon);
				}
				// 弓
				else if (weaponType < 2000)
				{
					mWeapon = new Bow(mBase.getTexture(equipment.mDisplaySpriteName).deepCopy(), this);
					attachChild(mWeapon);
				}
				// 巫師
				else
				{
					mWeapon = new Staff(mBase.getTexture(equipment.mDisplaySpriteName).deepCopy(), this);
					attachChild(mWeapon);
				}

				// Z-index 6 draws the weapon above the right hand, which is at 5. Armor (3) and
				// helmet (4) sit between the eye and the right hand.
				mWeapon.setZIndex(6);
			}
			sortChildren();
		}
	}

	public final void removeEquip(final int equipmentType, final IEquipHandler handler)
	{
		// This runs on the update thread. The handler, if not null, is called afterwards even when
		// the slot was already empty.
		mBase.runOnUpdateThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (equipmentType == ItemType.EQ_HELMET)
				{
					if (mHelmet != null)
					{
						mHelmet.detachSelf();
						mHelmet.setPosition(1000, 1000);
						mHelmet = null;
					}
				}
				else if (equipmentType == ItemType.EQ_ARMOR)
				{
					if (mArmor != null)
					{
						mArmor.detachSelf();
						mArmor.setPosition(1000, 1000);
						mArmor = null;
					}
				}
				else if (equipmentType == ItemType.EQ_WEAPON)
				{
					if (mWeapon != null)
					{
						mWeapon.detachSelf();
						mWeapon.setPosition(1000, 1000);
						mWeapon = null;
					}
				}

				// callback
				if (handler != null)
				{
					handler.onRemoveFinish();
				}
			}
		});
	}

	public final boolean getIsFaceRight()
	{
		return mIsFaceRight;
	}

	public final void filppedHorizontal(final boolean value)
	{
		// true turns the player to face left. The sprites flip, the hands swap x positions (6 and
		// -22), and the weapon, armor and helmet move to fixed x offsets per type, keeping their
		// y. mIsFaceRight ends as the opposite of value.
		if (value)
		{
			mBody.setFlippedHorizontal(true);
			mEye.setFlippedHorizontal(true);

			mRHand.setPosition(6, -18);
			mLHand.setPosition(-22, -18);

			if (mWeapon != null)
			{
				if (mWeapon.getWeaponType() == 1)
				{
					mWeapon.setPosition(2, mWeapon.getY());
					mWeapon.setFlippedHorizontal(true);
				}
				else if (mWeapon.getWeaponType() == 2)
				{
					mWeapon.setPosition(-33, mWeapon.getY());
					mWeapon.setFlippedHorizontal(true);
				}
				else if (mWeapon.getWeaponType() == 3)
				{
					mWeapon.setPosition(-55, mWeapon.getY());
					mWeapon.setFlippedHorizontal(true);
				}
			}

			if (mArmor != null)
			{
				mArmor.setPosition(-30, mArmor.getY());
				mArmor.setFlippedHorizontal(true);
			}

			if (mHelmet != null)
			{
				mHelmet.setPosition(-30, mHelmet.getY());
				mHelmet.setFlippedHorizontal(true);
			}
		}
		else
		{
			mBody.setFlippedHorizontal(false);
			mEye.setFlippedHorizontal(false);

			mRHand.setPosition(-22, -18);
			mLHand.setPosition(6, -18);

			if (mWeapon != null)
			{
				if (mWeapon.getWeaponType() == 1)
				{
					mWeapon.setPosition(-35, mWeapon.getY());
					mWeapon.setFlippedHorizontal(false);
				}
				else if (mWeapon.getWeaponType() == 2)
				{
					mWeapon.setPosition(5, mWeapon.getY());
					mWeapon.setFlippedHorizontal(false);
				}
				else if (mWeapon.getWeaponType() == 3)
				{
					mWeapon.setPosition(5, mWeapon.getY());
					mWeapon.setFlippedHorizontal(false);
				}
			}

			if (mArmor != null)
			{
				mArmor.setPosition(mX2, mArmor.getY());
				mArmor.setFlippedHorizontal(false);
			}

			if (mHelmet != null)
			{
				mHelmet.setPosition(mX2, mHelmet.getY());
				mHelmet.setFlippedHorizontal(false);
			}
		}

		mIsFaceRight = !value;
	}

	private boolean getIsHaveWeapon()
	{
		return mWeapon != null;
	}

	public final void registerStandBy()
	{
		// The entity bobs between the ground y from Values.GamePlayerY and 8 units above it, 0.3 s
		// up and 0.2 s down, in a loop. jump removes this loop and mJumpListener adds it back.
		final float y = Values.GamePlayerY._getOriginalValue().intValue();
		unregisterEntityModifier(mStandByLoopModifier);
		mStandByLoopModifier = new LoopEntityModifier(new SequenceEntityModifier(new MoveYModifier(
				0.3f, y, y - 8), new MoveYModifier(0.2f, y - 8, y)));
		registerEntityModifier(mStandByLoopModifier);
	}

	public final void standBy()
	{
		registerStandBy();
		unregisterEntityModifier(mStandByRotationModifier);
		// This adds a looping sway from -10 to 10 degrees and back, 1 s each way, around the
		// rotation center set in the constructor.
		mStandByRotationModifier = new LoopEntityModifier(new SequenceEntityModifier(new RotationModifier(1, -10, 10),
				new RotationModifier(1, 10, -10)));
		registerEntityModifier(mStandByRotationModifier);
	}

	public final boolean getIsJump()
	{
		return mIsJump;
	}

	public final boolean jump()
	{
		boolean isAtkSuccess = false;
		// The result is true only when a jump starts. A dead, airborne or frozen player gets
		// false.
		if (!mIsDie && !mIsJump && !mIsAtkFreeze)
		{
			mBase.playSound("Jump");
			mIsJump = true;
			mIsCanAirAtk = true;
			unregisterEntityModifier(mStandByLoopModifier);
			// This also drops the standby sway and any AI walk. Only the bob returns when the jump
			// lands; the sway comes back on the next standBy.
			clearEntityModifiers();
			// y moves from the ground to 200 in 0.3 s and back in 0.3 s. mJumpListener runs when
			// the whole sequence ends.
			registerEntityModifier(new SequenceEntityModifier(mJumpListener, new MoveYModifier(0.3f,
					Values.GamePlayerY._getOriginalValue().intValue(), 200), new MoveYModifier(0.3f, 200,
					Values.GamePlayerY._getOriginalValue().intValue())));

			mJumpAtkTimer.mIsPaused = false;

			isAtkSuccess = true;
		}
		return isAtkSuccess;
	}

	public final void attack()
	{
		// The player must be alive, not mid-attack and not frozen. For bare hands,
		// mAtkStartListener clears mIsAtk when the punch ends. A weapon uses airAttack while
		// mIsJump is set.
		if (!mIsDie && !mIsAtk && !mIsAtkFreeze)
		{
			mIsAtk = true;

			if (getIsHaveWeapon())
			{
				if (mIsJump)
					mWeapon.airAttack();
				else
					mWeapon.attack();
			}
			else
			{
				normalHandAttack();
			}
		}
	}

	public final void useSkill()
	{
		if (!mIsDie && !mIsAtk && !mIsAtkFreeze)
		{
			mIsAtk = true;

			if (getIsHaveWeapon())
			{
				mWeapon.useSkill();
			}
			else
			{
				// The bare-hand skill freezes movement and doubles hit damage through mAtkPlus. It
				// then jabs the hand four times, 30 to 50 units forward and up to 30 in y at
				// random, returns it and resets its rotation, 0.6 s in all. All positions are
				// computed now, so each jab starts from the current hand position.
				setIsAtkFreeze(true);
				mIsCanHit = true;
				mAtkPlus._generateCheckValue(2);
				mBase.playSound("SuperBow");

				if (mIsFaceRight)
				{
					mRHand.clearEntityModifiers();
					mRHand.registerEntityModifier(new SequenceEntityModifier(mAtkStartListener, new MoveModifier(
							0.1f, mRHand.getX(), mRHand.getX() + MathUtils.random(30, 50), mRHand.getY(),
							mRHand.getY() + MathUtils.random(-30, 0)), new MoveModifier(0.1f, mRHand.getX(),
							mRHand.getX() + MathUtils.random(30, 50), mRHand.getY(), mRHand.getY()
									+ MathUtils.random(-30, 0)), new MoveModifier(0.1f, mRHand.getX(), mRHand.getX()
							+ MathUtils.random(30, 50), mRHand.getY(), mRHand.getY() + MathUtils.random(-30, 0)),
							new MoveModifier(0.1f, mRHand.getX(), mRHand.getX() + MathUtils.random(30, 50),
									mRHand.getY(), mRHand.getY() + MathUtils.random(-30, 0)), new MoveModifier(0.1f,
									mRHand.getX() + 50, mRHand.getX(), mRHand.getY(), mRHand.getY()),
							new RotationModifier(0.1f, mRHand.getRotation(), 0.0f)));
				}
				else
				{
					mRHand.clearEntityModifiers();
					mRHand.registerEntityModifier(new SequenceEntityModifier(mAtkStartListener, new MoveModifier(
							0.1f, mRHand.getX(), mRHand.getX() + MathUtils.random(-50, -30), mRHand.getY(),
							mRHand.getY() + MathUtils.random(-30, 0)), new MoveModifier(0.1f, mRHand.getX(),
							mRHand.getX() + MathUtils.random(-50, -30), mRHand.getY(), mRHand.getY()
									+ MathUtils.random(-30, 0)), new MoveModifier(0.1f, mRHand.getX(), mRHand.getX()
							+ MathUtils.random(-50, -30), mRHand.getY(), mRHand.getY() + MathUtils.random(-30, 0)),
							new MoveModifier(0.1f, mRHand.getX(), mRHand.getX() + MathUtils.random(-50, -30),
									mRHand.getY(), mRHand.getY() + MathUtils.random(-30, 0)), new MoveModifier(0.1f,
									mRHand.getX() - 30, mRHand.getX(), mRHand.getY() + 0, mRHand.getY()),
							new RotationModifier(0.1f, mRHand.getRotation(), 0.0f)));
				}
			}
		}
	}

	private void normalHandAttack()
	{
		// The multiplier is reset to 1. The right hand then moves 50 units forward and 5 in y, and
		// back, in 0.2 s. The listener opens the hit window at the start and closes it at the end.
		mAtkPlus._generateCheckValue(1);
		mIsCanHit = true;
		mBase.playSound("Sword");
		// 往右
		if (mIsFaceRight)
		{
			mRHand.registerEntityModifier(new SequenceEntityModifier(mAtkStartListener, new MoveModifier(
					0.1f, -22, 28, -18, -23), new MoveModifier(0.1f, 28, -22, -23, -18)));
		}
		// 往左
		else
		{
			mRHand.registerEntityModifier(new SequenceEntityModifier(mAtkStartListener, new MoveModifier(
					0.1f, 6, -44, -18, -13), new MoveModifier(0.1f, -44, 6, -13, -18)));
		}
	}

	/* Emote */
	IEntityModifier.IEntityModifierListener	mAtkObjListener		= new IEntityModifier.IEntityModifierListener()
																	{
																		@Override
																		public final void onModifierStarted(
																				final IModifier<IEntity> pModifier,
																				final IEntity pItem)
																		{
																		}

																		@Override
																		public final void onModifierFinished(
																				final IModifier<IEntity> pModifier,
																				final IEntity arg1)
																		{
																			// This hides whichever entity the modifier ran on
																			// once it finishes.
																			arg1.setVisible(false);
																		}
																	};

	IEntityModifier.IEntityModifierListener	mAtkStartListener	= new IEntityModifier.IEntityModifierListener()
																	{
																		@Override
																		public final void onModifierStarted(
																				final IModifier<IEntity> arg0,
																				final IEntity arg1)
																		{
																			// This opens the hit window that the update timer
																			// checks. The finish handler clears mIsAtk, lifts
																			// the freeze (which resumes the local player's
																			// movement) and closes the window.
																			setIsCanHit(true);
																		}

																		@Override
																		public final void onModifierFinished(
																				final IModifier<IEntity> arg0,
																				final IEntity arg1)
																		{
																			setIsAtk();
																			setIsAtkFreeze(false);
																			setIsCanHit(false);
																		}
																	};

	IEntityModifier.IEntityModifierListener	mJumpListener		= new IEntityModifier.IEntityModifierListener()
																	{
																		@Override
																		public final void onModifierStarted(
																				final IModifier<IEntity> pModifier,
																				final IEntity pItem)
																		{
																		}

																		@Override
																		public final void onModifierFinished(
																				final IModifier<IEntity> pModifier,
																				final IEntity arg1)
																		{
																			mBase
																					.runOnUpdateThread(new Runnable()
																					{

																						@Override
																						public void run()
																						{
																							mIsJump = false;
																							registerStandBy();
																						}
																					});
																		}
																	};

	IEntityModifier.IEntityModifierListener	mDieListener		= new IEntityModifier.IEntityModifierListener()
																	{
																		@Override
																		public final void onModifierStarted(
																				final IModifier<IEntity> pModifier,
																				final IEntity pItem)
																		{
																		}

																		@Override
																		public final void onModifierFinished(
																				final IModifier<IEntity> pModifier,
																				final IEntity arg1)
																		{
																			// After the death flight the player is hidden; AI
																			// players are also detached from their parent on the
																			// update thread.
																			setVisible(false);
																			mBase
																					.runOnUpdateThread(new Runnable()
																					{
																						@Override
																						public void run()
																						{
																							if (mPlayerType._getOriginalValue().intValue() == 1)
																							{
																								detachSelf();
																							}
																						}
																					});

																		}
																	};

	/*
	 * 
	 * Operation
	 */
	public final void drainHp()
	{
		final int rate = 0;
		if (MathUtils.random(0, 100) <= rate)
		{
			addHp(MathUtils.random(0, mData.getAttribute(10)));
		}
	}

	public final void drainMp()
	{
		final int rate = 0;
		if (MathUtils.random(0, 100) <= rate)
		{
			addMp(MathUtils.random(0, mData.getAttribute(11)));
		}
	}

	public final void addHpPercent(final int percent)
	{
		// This is a percent of max HP, truncated. For example, max 350 at 50 gives 175.
		addHp((int) (mMaxHp._getOriginalValue().intValue() * (percent / 100f)));
	}

	public final void addHp(final int value)
	{
		// Nothing happens at or above max. Otherwise the value is added and clamped to max, and
		// only the local player's HUD bar is refreshed.
		if (mHp._getOriginalValue().intValue() < mMaxHp._getOriginalValue().intValue())
		{
			mHp.add(value);

			if (mHp._getOriginalValue().intValue() > mMaxHp._getOriginalValue().intValue())
			{
				mHp.set(mMaxHp);
			}

			// player
			if (mPlayerType._getOriginalValue().intValue() == 0)
			{
				GameHud.getInstance().updateHpBar();
			}
		}
	}

	public final void addMpPercent(final int percent)
	{
		addMp((int) (mMaxMp._getOriginalValue().intValue() * (percent / 100f)));
	}

	public final void addMp(final int value)
	{
		if (mMp._getOriginalValue().intValue() < mMaxMp._getOriginalValue().intValue())
		{
			mMp.add(value);

			if (mMp._getOriginalValue().intValue() > mMaxMp._getOriginalValue().intValue())
			{
				mMp.set(mMaxMp);
			}

			// player
			if (mPlayerType._getOriginalValue().intValue() == 0)
			{
				GameHud.getInstance().updateMpBar();
			}
		}
	}

	/*
	 * 
	 * 狀態
	 */
	@Override
	public final boolean damage(final int maxAtk, final int hitRate, final int crit,
			final int projectType, final int effectType)
	{
		boolean result = super.damage(maxAtk, hitRate, crit, projectType, effectType);

		// When super.damage reports a hit, the standby motions restart after a 0.21 YoTimer unless
		// the player is dead. The local player's combo resets and its HP bar refreshes. HP at or
		// below 0 kills local and AI players; remote players are not killed here.
		if (result)
		{
			// stand by
			new YoTimer(0.21f)
			{
				@Override
				public final void onTimePassed()
				{
					if (!mIsDie)
						standBy();
					stop();
				}
			}.start();

			if (mPlayerType._getOriginalValue().intValue() == 0)
			{
				mComboCount._generateCheckValue(0);
				GameHud.getInstance().updateHpBar();
			}

			if (mHp._getOriginalValue().intValue() <= 0 && mPlayerType._getOriginalValue().intValue() != 2)
			{
				die();
			}
		}

		return result;
	}

	public final void die()
	{
		// This stops the timers, spins the player a full turn every 0.5 s and flies it to a random
		// x within 700 of its current x and y -500 over 2 s. Only the local player ends the game
		// and sends its death x.
		clearEntityModifiers();
		mIsDie = true;
		stopTimer();

		clearEntityModifiers();
		registerEntityModifier(new LoopEntityModifier(new RotationModifier(0.5f, getRotation(), getRotation()
				+ (360))));
		registerEntityModifier(new MoveModifier(2, getX(), MathUtils.random(getX() - 700, getX() + 700), getY(),
				-500, mDieListener));

		if (mPlayerType._getOriginalValue().intValue() == 0)
		{
			GameScene.getInstance().gameOver(false);

			// send mesg
			GameClient.getInstance().sendMesg(CmdList.playerDie(getX()));
		}
	}

	public final boolean getIsDie()
	{
		return mIsDie;
	}

	public final void setIsAtk()
	{
		// This only clears mIsAtk; mAtkStartListener calls it when a hand attack ends.
		mIsAtk = false;
	}

	public final void setIsAtkFreeze(final boolean value)
	{
		mIsAtkFreeze = value;

		// For the local player, freezing stops movement, and unfreezing resumes the direction held
		// on the HUD, checking the right trigger first. For an AI, freezing or unfreezing cancels
		// the current walk. Remote players only get the flag.
		switch (mPlayerType._getOriginalValue())
		{
		case 0:
			if (value)
			{
				MainPlayer.getInstance().mPlayerCtrl.move(0);
			}
			else
			{
				GameHud hud = GameHud.getInstance();
				if (hud.mIsRTrigger)
				{
					hud.mPlayerCtrl.move(1);
				}
				else if (hud.mIsLTrigger)
				{
					hud.mPlayerCtrl.move(-1);
				}
				else
				{
					hud.mPlayerCtrl.move(0);
				}
			}
			break;

		case 1:
			mAIWalkDir = 0;
			unregisterEntityModifier(mAIMoveModifier);
			break;
		}
	}

	public final boolean getIsAtkFreeze()
	{
		return mIsAtkFreeze;
	}

	public final void setIsCanHit(final boolean value)
	{
		mIsCanHit = value;
	}

	public final int getItemDropRate()
	{
		// The rate is attribute 12 plus mMutiBouns; the coin rate adds the same bonus to attribute
		// 13.
		return mData.getAttribute(12) + mMutiBouns._getOriginalValue().intValue();
	}

	public final int getCoinDropRate()
	{
		return mData.getAttribute(13) + mMutiBouns._getOriginalValue().intValue();
	}

	/*
	 * 
	 * Others, Timer,
	 */
	public final void attachTo(final IEntity entity)
	{
		// On the update thread, the entity is moved to a new parent and placed at 215,215 in that
		// parent's coordinates, and the parent's children are re-sorted.
		mBase.runOnUpdateThread(new Runnable()
		{
			@Override
			public void run()
			{
				detachSelf();
				setPosition(215, 215);
				entity.attachChild(PlayerEntity.this);
				entity.sortChildren();
			}
		});
	}

	/**
	 * Swaps the eye sprite on the update thread.
	 */
	public final void setEye_safely(final int eye)
	{
		// mEye changes only when the update thread runs the PlayerEyeChanger.
		mBase.runOnUpdateThread(new PlayerEyeChanger(this, eye));
	}

	@Override
	public final void reset()
	{
		// The queued runnable parks and detaches the sword wave, heal effect and logout sprite,
		// then removes every child of mBody; init rebuilds the first two.
		if (mPlayerType._getOriginalValue().intValue() == 0)
		{
			MainPlayer.getInstance().mPlayerCtrl.move(0);
		}

		mBase.runOnUpdateThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (mSwordWave != null)
				{
					mSwordWave.setVisible(false);
					mSwordWave.setPosition(100000, 100000);
					mSwordWave.detachSelf();
				}

				if (mHealEffect != null)
				{
					mHealEffect.setVisible(false);
					mHealEffect.setPosition(100000, 100000);
					mHealEffect.detachSelf();
				}

				if (mLogout != null)
				{
					mLogout.setVisible(false);
					mLogout.setPosition(100000, 100000);
					mLogout.detachSelf();
				}

				mBody.detachChildren();
			}
		});

		// These resets run immediately, before the queued runnable: face right, rotation 0, no
		// modifiers, position 200,300.
		filppedHorizontal(false);
		setRotation(0);
		clearEntityModifiers();
		setPosition(200, 300);
	}


	public final void stopTimer()
	{
		// The local player's timers are paused so that init can resume the update timer by
		// clearing mIsPaused. AI and remote timers are stopped.
		if (mPlayerType._getOriginalValue().intValue() == 0)
		{
			mUpdateTimer.pause();
			mJumpAtkTimer.pause();
		}
		else
		{
			mUpdateTimer.stop();
			mJumpAtkTimer.stop();
		}
	}

	public final void setHits(int hits)
	{
		mComboCount._generateCheckValue(hits);
		Log.i("Player", "Hits:" + mComboCount._getOriginalValue().intValue());
	}

	/**
	 * This is the callback for removeEquip, called on the update thread after the slot is cleared.
	 */
	public interface IEquipHandler
	{
		public void onRemoveFinish();
	}
}
