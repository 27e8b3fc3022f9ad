/*
 * In-game battle HUD that builds the touch controls (move arrows, attack, skill, jump and two
 * potion slots), HP/MP bars with text, a remaining-enemy counter, a combo display, a red low-HP
 * edge warning and the win/lose stamp that leads to the result screen. One instance is created
 * lazily and reused. _loadRes fills the player references and all sprites, so the update methods
 * depend on it having run first; _unloadRes and hide detach the touch listener and pause the
 * timer. A single repeating timer, mTimer, makes held attack and jump buttons repeat: presses
 * unpause it and releases pause it. Player actions are applied locally and also sent to the server
 * through GameClient as CmdList messages.
 */
package com.welmelor.bigRpg2.hud;

import com.welmelor.bigRpg2.character.monster.MonsterMgr;
import com.welmelor.bigRpg2.character.player.MainPlayer;
import com.welmelor.bigRpg2.character.player.PlayerCtrl;
import com.welmelor.bigRpg2.character.player.PlayerCtrlMgr;
import com.welmelor.bigRpg2.character.player.PlayerData;
import com.welmelor.bigRpg2.character.player.PlayerEntity;
import com.welmelor.bigRpg2.item.Bag;
import com.welmelor.bigRpg2.item.Potion;
import com.welmelor.bigRpg2.network.CmdList;
import com.welmelor.bigRpg2.network.GameClient;
import com.welmelor.bigRpg2.scene.GameScene;
import com.welmelor.lib.hud.YoHud;
import com.welmelor.lib.util.tool.YoTimer;
import com.welmelor.lib.util.widget.YoButton;
import com.welmelor.lib.util.widget.YoProgressSprite;
import com.welmelor.lib.util.widget.YoSpriteText;
import com.welmelor.lib.util.widget.YoText;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.AlphaModifier;
import org.anddev.andengine.entity.modifier.DelayModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.LoopEntityModifier;
import org.anddev.andengine.entity.modifier.ScaleModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.util.modifier.IModifier;
import org.anddev.andengine.util.modifier.ease.EaseStrongIn;

public final class GameHud extends YoHud {
	
	/**
	 * Created on the first getInstance call; every later call returns the same object.
	 */
	static GameHud instance;
	
	public final static GameHud getInstance() {
		if (instance == null)
			instance = new GameHud();
		return instance;
	}
	
	/** The Sprite arrow button **/
	public boolean mIsRTrigger = false;
	/**
	 * Tracks which move arrow is held. Each touch branch that sets one of the two flags clears the
	 * other, and resetBtn clears both, so they are never both true.
	 */
	public boolean mIsLTrigger = false;
	/**
	 * Read by mTimer on each tick to decide whether to repeat the normal attack.
	 */
	boolean mIsAtkTrigger = false;
	/**
	 * Read by mTimer to repeat the jump while the jump button is held, but only when no attack is
	 * held.
	 */
	boolean mIsJumpTrigger = false;
	/**
	 * Set by showResult and read by mTimeListener to choose the star amount.
	 */
	boolean mIsWin = false;
	
	MainPlayer mMainPlayer;
	public PlayerCtrl mPlayerCtrl;
	public PlayerEntity mPlayerEntity;
	PlayerCtrlMgr mPlayerMgr = PlayerCtrlMgr.getInstance();
	public GameScene mGameScene = GameScene.getInstance();

	YoButton mPotion1Btn;
	YoButton mPotion2Btn;
	Sprite mLeftArrow;
	Sprite mRightArrow;
	Sprite mNorAtk;
	Sprite mSkillAtk;
	Sprite mJump;
	
	/** The Bar sprite object **/
	YoProgressSprite mHpBar;
	YoProgressSprite mMpBar;
	
	/** The text label object **/
	YoText mHpText;
	YoText mMpText;
	YoText mEnemyText;
	
	Sprite mWinSprite;
	Sprite mLoseSprite;

	public YoSpriteText mComboText;
	public Sprite mHit;
	
	/**
	 * True while the red edge pulse is running, so updateHpBar starts the loop only once instead
	 * of restarting it on every HP change.
	 */
	public boolean mAlert = false;
	
	/**
	 * Both edge sprites stay null until _loadRes runs, which is why stopAlarm checks for null.
	 */
	public Sprite mRedLeft;
	public Sprite mRedRight;
	
	/**
	 * mTimer's field initializer has already run by this point, since field initializers execute
	 * right after the super call. Starting the timer and then pausing it lets the buttons resume
	 * it just by clearing mIsPaused.
	 */
	private GameHud() {
		super(HudInfo.GameHud);
		
		mTimer.start();
		mTimer.pause();
	}
	
	/**
	 * Removes touch handling and stops repeats before the HUD's sprites and textures are cleared.
	 */
	protected final void _unloadRes() {
		mScene.setOnSceneTouchListener(null);
		mTimer.pause();
		
		_clearHudAndTex();
	}
	
	/**
	 * The player references are read first because the touch listener and the button callbacks
	 * below call into mPlayerCtrl and mPlayerEntity.
	 */
	protected final void _loadRes() {
		mMainPlayer = MainPlayer.getInstance();
		mPlayerCtrl = mMainPlayer.mPlayerCtrl;
		mPlayerEntity = mPlayerCtrl.mPlayerEntity;
		
		/** Set touch listener for arrow button **/
		mScene.setOnSceneTouchListener(new Scene.IOnSceneTouchListener() {
			
			@Override
			public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
				// Zones are tested by scene x. A touch at x below 150 is the left arrow, one
				// between 150 and 300 is the right arrow, and exactly 150 matches neither.
				float tX = pSceneTouchEvent.getX();
				float tY = pSceneTouchEvent.getY();
				
				/** Touch above the arrow buttons releases them **/
				if (tX < 350 && tY < 300) {
					
					// A finger at, for example, (100, 200) lies above the control panel, so the
					// arrows are released and movement stops.
					resetBtn();
				}
				else if (pSceneTouchEvent.isActionDown()) {
					/** Left button **/
					if (tX < 150 && mIsLTrigger == false) {
						mIsLTrigger = true;
						mIsRTrigger = false;
						// Moves the player left. The right branch passes 1, and resetBtn passes 0
						// to stop.
						mPlayerCtrl.move(-1);
						
						// The 0.9 scale marks a button as pressed; 1.0 restores it.
						mLeftArrow.setScale(0.9f);
					}
					/** Right button **/
					else if (tX > 150 && tX < 300 && mIsRTrigger == false) {
						mIsRTrigger = true;
						mIsLTrigger = false;
						mPlayerCtrl.move(1);
						
						mRightArrow.setScale(0.9f);
					}
				}
				else if (pSceneTouchEvent.isActionMove()) {
					/** Left button move **/
					if (tX < 150 && mIsLTrigger == false) {
						if (mIsLTrigger == false) {
							mIsLTrigger = true;
							mIsRTrigger = false;
							mPlayerCtrl.move(-1);
							
							// Sliding from the right arrow onto the left one switches direction
							// without lifting the finger, so the right arrow's pressed look is
							// undone here.
							mRightArrow.setScale(1.0f);
							mLeftArrow.setScale(0.9f);
						}
					}
					/** Right button move **/
					else if (tX > 150 && tX < 300 && mIsRTrigger == false && mIsRTrigger == false) {
						mIsRTrigger = true;
						mIsLTrigger = false;
						mPlayerCtrl.move(1);
						
						mRightArrow.setScale(0.9f);
						mLeftArrow.setScale(1.0f);
					}
				}
				else if (pSceneTouchEvent.isActionUp() && tX < 350) {
					
					resetBtn();
				}
				// Returns true for every touch, so the scene consumes all touch events.
				return true;
			}
		});
		
		// All textures are registered by name in one chain before any sprite is built, because
		// every sprite below fetches its texture with getTexture.
		createNewTextureCreator_markUnload("GameHudTexture.xml")
		/** Background - Panel **/
		.createLocalTexture("GHudPanel", 18)
		
		/** Background - Move button **/
		.createLocalTexture("GArrowBtn", 16)
		
		/** Background - Attack button **/
		.createLocalTexture("GAtkBtn", 17)
		
		/** Background - Skill button **/
		.createLocalTexture("GSkillBtn", 21)
		
		/** Background - Jump button **/
		.createLocalTexture("GJumpBtn", 19)
		
		/** Icon - Potion button **/
		.createLocalTexture("GPotionBtn", 20)
		
		/** Background - HpMpBar **/
		.createLocalTexture("HpMpBar", 24)
		
		/** Bar - HpBar **/
		.createLocalTexture("HpBar", 23)
		
		/** Bar - MpBar **/
		.createLocalTexture("MpBar", 32)
		
		/** Sprite - Win **/
		.createLocalTexture("Win", 46)
		
		/** Sprite - Lose **/
		.createLocalTexture("Lose", 28)
		
		/** Hitting effect - Player normalAtk **/
		.createLocalTexture("AtkEffect0", 1)
		/** Hitting effect - Player normalAtk2 **/
		.createLocalTexture("AtkEffect1", 2)
		/** Hitting effect - Player normalAtk3 **/
		.createLocalTexture("AtkEffect2", 3)
		/** Hitting effect - Enemy MagicWave **/
		.createLocalTexture("MagicWave", 29)
		
		/** Hitting text - Critical **/
		.createLocalTexture("Cri", 10)
		
		/** Hitting text - NoMp **/
		.createLocalTexture("NoMp", 33)
		/** Hitting sprite - Miss **/
		.createLocalTexture("Miss0", 30)
		.createLocalTexture("Miss1", 31)
		
		/** Icon - DieIcon **/
		.createLocalTexture("DieIcon", 11)
		/** Icon - Logout **/
		.createLocalTexture("Logout", 27)
		/** Icon - WarningRed **/
		.createLocalTexture("WarningRed", 35)
		
		/** Icon - ComboHit **/
		.createLocalTexture("ComboHit", 9)
		
		/** Icon - state **/
		.createLocalTexture("StateDizzy", 39)
		.createLocalTexture("StateFire", 40)
		.createLocalTexture("StateIce", 41)
		.createLocalTexture("StateParalysis", 42)
		.createLocalTexture("StatePoison", 43)
		
		/** Icon - animation icon - Reward **/
		.createLocalTexture("EquipChest", 0, 4, 2)
		.createLocalTexture("Coin", 8, 4, 3)
		
		/** Icon - animation icon - Skill **/
		.createLocalTexture("Heal", 22, 5, 2)
		.createLocalTexture("SwordWave", 44, 5, 3)
		
		/** Icon - animation icon - bullet **/
		.createLocalTexture("BowArrow", 6, 1, 1)
		.createLocalTexture("FireBall", 14, 1, 1)
		.createLocalTexture("Thunder", 45, 1, 1)
		.createLocalTexture("WindBlade", 47, 1, 1)
		
		/** Icon - animation icon - Rare **/
		.createLocalTexture("RareEffect", 34, 3, 1);
		
		// Reset in case the HUD is loaded again after a previous battle.
		mAlert = false;
		// Each edge sprite gets its own copy of the region, so flipping the right one leaves the
		// left one unflipped.
		mRedLeft = new Sprite(0, 0, 240, 360, getTexture("WarningRed").deepCopy());
		attachChild(mRedLeft);
		mRedRight = new Sprite(0, 0, 240, 360, getTexture("WarningRed").deepCopy());
		mRedRight.setFlippedHorizontal(true);
		attachChild(mRedRight);
		// Aligns the right edge sprite to the right border of an 800-wide screen: 800 - 240 = 560.
		mRedRight.setPosition(800 - mRedRight.getWidth(), 0);
		// Both edges start fully transparent and hidden, then are tinted red; updateHpBar makes
		// them pulse.
		mRedLeft.setAlpha(0);
		mRedRight.setAlpha(0);
		mRedRight.setVisible(false);
		mRedLeft.setVisible(false);
		mRedRight.setColor(1, 0, 0);
		mRedLeft.setColor(1, 0, 0);
		
		Sprite mPanelBg = new Sprite(0, 340, getTexture("GHudPanel"));
		attachChild(mPanelBg);
		mLeftArrow = new Sprite(0, 345, getTexture("GArrowBtn"));
		attachChild(mLeftArrow);
		mRightArrow = new Sprite(170, 345, getTexture("GArrowBtn").deepCopy());
		mRightArrow.setFlippedHorizontal(true);
		attachChild(mRightArrow);
		
		// Potion slot 1. If the player has no potion in slot 1, init builds no icon layer and
		// clicks do nothing.
		mPotion1Btn = new YoButton(mScene, 274, 365, getTexture("GPotionBtn")) {
			Potion mPotion;
			Entity mIconLayer;
			YoSpriteText mAmountText;
			
			@Override
			public void init() {
				mPotion = mMainPlayer.getPotion(1);
				if (mPotion != null) {
					mIconLayer = new Entity();
					attachChild(mIconLayer);
					
					Sprite icon = new Sprite(26, 14, GameHud.this.getTexture(mPotion.getIconName()));
					mIconLayer.attachChild(icon);
					// Overrides the constructor position so the icon is centred inside the button.
					icon.setPosition((getWidth() - icon.getWidth()) / 2, (getHeight() - icon.getHeight()) / 2);
					
					mAmountText = new YoSpriteText(80, 62, "n", 30, "" + mPotion.mAmount._getOriginalValue().intValue());
					mIconLayer.attachChild(mAmountText);
				}
			}
			
			@Override
			public void onPressedEvent() {
				setScale(0.9f);
			}
			
			@Override
			public void onReleasedEvent() {
				setScale(1.0f);
			}
			
			@Override
			public void onClickedEvent() {
				// A dead player cannot use potions.
				if (mPotion != null && mPlayerEntity.getIsDie() == false) {
					/** Use potion, send CmdList **/
					GameClient.getInstance().sendMesg(CmdList.usePotion(mPotion.mItemID._getOriginalValue()));
					
					/** Use potion **/
					mPotion.use(mPlayerEntity);
					/** Reduces item amount **/
					Bag.getInstance().reduceItem(mPotion, 1);
					/** If amount zero, close icon **/
					if (mPotion.mAmount._getOriginalValue().intValue() <= 0) {
						// When the amount, read after reduceItem, drops to zero (for example from
						// 1 to 0), the slot is cleared on the player and here. The icon is hidden,
						// and later clicks are ignored.
						mMainPlayer.setPotion1(null);
						mPotion = null;
						mIconLayer.setVisible(false);
					} else
						mAmountText.setText("" + mPotion.mAmount._getOriginalValue().intValue());
				}
			}
		};
		attachChild(mPotion1Btn);
		
		// Slot 2 works the same as slot 1 but reads and clears the player's second potion slot.
		mPotion2Btn = new YoButton(mScene, 396, 365, getTexture("GPotionBtn").deepCopy()) {
			Potion mPotion;
			Entity mIconLayer;
			YoSpriteText mAmountText;
			
			@Override
			public void init() {
				mPotion = mMainPlayer.getPotion(2);
				
				if (mPotion != null) {
					mIconLayer = new Entity();
					attachChild(mIconLayer);
					
					Sprite icon = new Sprite(26, 14, GameHud.this.getTexture(mPotion.getIconName()));
					mIconLayer.attachChild(icon);
					icon.setPosition((getWidth() - icon.getWidth()) / 2, (getHeight() - icon.getHeight()) / 2);
					
					mAmountText = new YoSpriteText(80, 62, "n", 30, "" + mPotion.mAmount._getOriginalValue().intValue());
					mIconLayer.attachChild(mAmountText);
				}
			}
			
			@Override
			public void onPressedEvent() {
				setScale(0.9f);
			}
			
			@Override
			public void onReleasedEvent() {
				setScale(1.0f);
			}
			
			@Override
			public void onClickedEvent() {
				if (mPotion != null && mPlayerEntity.getIsDie() == false) {
					/** Use potion, send CmdList **/
					GameClient.getInstance().sendMesg(CmdList.usePotion(mPotion.mItemID._getOriginalValue()));
					
					/** Use potion **/
					mPotion.use(mPlayerEntity);
					/** Reduces item amount **/
					Bag.getInstance().reduceItem(mPotion, 1);
					/** If amount zero, close icon **/
					if (mPotion.mAmount._getOriginalValue().intValue() <= 0) {
						mMainPlayer.setPotion2(null);
						mPotion = null;
						mIconLayer.setVisible(false);
					} else
						mAmountText.setText("" + mPotion.mAmount._getOriginalValue().intValue());
				}
			}
		};
		attachChild(mPotion2Btn);
		
		// These sprites only draw the buttons. Input comes from the transparent YoButtons placed
		// over them further down.
		mNorAtk = new Sprite(614, 373, getTexture("GAtkBtn"));
		attachChild(mNorAtk);
		
		mSkillAtk = new Sprite(523, 373, getTexture("GSkillBtn"));
		attachChild(mSkillAtk);
		
		mJump = new Sprite(709, 341, getTexture("GJumpBtn"));
		attachChild(mJump);
		
		// Transparent hit area over the attack sprite. One attack fires immediately, and mTimer
		// repeats it while the button is held.
		YoButton atkBtn = new YoButton(mScene, 614, 377, 93, 96, getTexture("White")) {
			@Override
			public void onPressedEvent() {
				
				/** Job 1 repeats its attack faster **/
				if (mPlayerCtrl.mPlayerData.getJob() == 1) {
					// Job 1 repeats every 0.15 s and every other job every 0.31 s. This period
					// stays on mTimer until the next attack press.
					mTimer.mTimerSeconds = 0.15f;
				} else
					mTimer.mTimerSeconds = 0.31f;
				
				mTimer.mIsPaused = false;
				
				mIsAtkTrigger = true;
				mPlayerCtrl.mPlayerEntity.attack();
				
				/** Send CmdList to server **/
				GameClient.getInstance().sendMesg(CmdList.normalAttack());
				
				mNorAtk.setScale(0.9f);
			}
			
			@Override
			public void onReleasedEvent() {
				mTimer.pause();
				mIsAtkTrigger = false;
				mNorAtk.setScale(1.0f);
			}
		};
		atkBtn.setAlpha(0);
		attachChild(atkBtn);
		
		// Skill fires once per press. The timer it unpauses repeats only actions whose trigger
		// flag is set.
		YoButton skillBtn = new YoButton(mScene, 522, 368, 92, 113, getTexture("White")) {
			@Override
			public void onPressedEvent() {
				mTimer.mIsPaused = false;
				
				mPlayerCtrl.mPlayerEntity.useSkill();
				
				/** Send CmdList to server **/
				GameClient.getInstance().sendMesg(CmdList.skill());
				
				mSkillAtk.setScale(0.9f);
			}
			
			@Override
			public void onReleasedEvent() {
				mTimer.pause();
				mSkillAtk.setScale(1.0f);
			}
		};
		skillBtn.setAlpha(0);
		attachChild(skillBtn);
		
		/** Jump button setup **/
		YoButton jupmBtn = new YoButton(mScene, 707, 257, 93, 223, getTexture("White")) {
			@Override
			public void onPressedEvent() {
				// Jump repeats on timer ticks only while no attack is held, since mTimer checks
				// the attack flag first.
				if (mPlayerEntity.getIsJump() == false) {
					mTimer.mIsPaused = false;
					
					mIsJumpTrigger = true;
					mPlayerCtrl.mPlayerEntity.jump();
					GameClient.getInstance().sendMesg(CmdList.jump());
					
					mJump.setScale(0.9f);
				}
			}
			
			@Override
			public void onReleasedEvent() {
				mTimer.pause();
				
				mIsJumpTrigger = false;
				mJump.setScale(1.0f);
			}
		};
		jupmBtn.setAlpha(0);
		attachChild(jupmBtn);
		
		// Bars are attached before the frame sprite, so the frame draws over them.
		mHpBar = new YoProgressSprite(15, getTexture("HpBar"));
		attachChild(mHpBar);
		
		mMpBar = new YoProgressSprite(54, getTexture("MpBar"));
		attachChild(mMpBar);
		
		mWinSprite = new Sprite(208, 50, getTexture("Win"));
		mWinSprite.setVisible(false);
		attachChild(mWinSprite);
		
		mLoseSprite = new Sprite(208, 50, getTexture("Lose"));
		mLoseSprite.setVisible(false);
		attachChild(mLoseSprite);
		
		Sprite hpmpBarSprite = new Sprite(-3, -3, 380, 90, getTexture("HpMpBar"));
		attachChild(hpmpBarSprite);
		
		// Texts are children of the frame, so their positions are relative to it.
		mHpText = new YoText(180, 15, "Strok20", "100/100", 12);
		hpmpBarSprite.attachChild(mHpText);
		mMpText = new YoText(180, 50, "Strok20", "100/100", 12);
		hpmpBarSprite.attachChild(mMpText);
		
		// Attributes 0 and 1 are used as the maximum HP and MP. Both bars start full, and the
		// texts read max/max, for example 250/250.
		PlayerData data = mMainPlayer.mPlayerData;
		int hpMax = data.getAttribute(0);
		int mpMax = data.getAttribute(1);
		
		mHpBar.setValue(hpMax, hpMax);
		mMpBar.setValue(mpMax, mpMax);
		
		mHpText.setText(hpMax + "/" + hpMax);
		mMpText.setText(mpMax + "/" + mpMax);
		
		Sprite skullSprite = new Sprite(690, 3, getTexture("DieIcon"));
		attachChild(skullSprite);
		
		// Shows the enemy count at load time; updateRemainEnemyText keeps it current.
		mEnemyText = new YoText(750, 5, "Strok30", "" + MonsterMgr.getInstance().getRemainEnemyAmount(), 4);
		attachChild(mEnemyText);
		
		mComboText = new YoSpriteText(30, 100, "u", 40);
		attachChild(mComboText);
		
		mHit = new Sprite(0, 0, getTexture("ComboHit"));
		attachChild(mHit);
		
		// Hidden until a combo modifier registered with mComboListener starts.
		mComboText.setVisible(false);
		mHit.setVisible(false);
	}
	
	/**
	 * Shows the current enemy count. When exactly one enemy remains, it appends a "d" if the
	 * monster data list is non-empty and an "m" if the monster list is, then starts a 5-second
	 * check.
	 */
	public void updateRemainEnemyText() {
		int remainEnemy = MonsterMgr.getInstance().getRemainEnemyAmount();
		mEnemyText.setText("" + remainEnemy);
		
		if (remainEnemy == 1) {
			
			String warnText = "";
			int dSize = MonsterMgr.getInstance().mMonsterDataList.size();
			int mSize = MonsterMgr.getInstance().mMonsterList.size();
			if (dSize > 0) {
				warnText = warnText +"d";
			}
			if (mSize > 0) {
				warnText = warnText +"m";
			}
			mEnemyText.setText(remainEnemy + warnText);
			
			YoTimer timer = new YoTimer(5) {
				@Override
				public void onTimePassed() {
					
					// 沒事亦可認為用來清除怪物
					MonsterMgr monsterMgr = MonsterMgr.getInstance();
					// Purges dead monsters before recounting. The i-- makes the element that
					// shifts into index i get checked too: for [dead, dead, alive], both dead
					// entries are removed and the alive one is kept.
					for (int i = 0; i < monsterMgr.mMonsterList.size(); i++) {
						if (monsterMgr.mMonsterList.get(i).getIsDie()) {
							monsterMgr.mMonsterList.remove(i);
							i--;
						}
					}
					
					int remainEnemy = MonsterMgr.getInstance().getRemainEnemyAmount();
					// If no enemies are left, the game ends as a win; otherwise the count is
					// marked with "w".
					if (remainEnemy == 0) {
						mEnemyText.setText("" + remainEnemy);
						mGameScene.gameOver(true);
					} else
						mEnemyText.setText(remainEnemy + "w");
					
					// Stopping makes this one-shot timer fire only once.
					this.stop();
				}
			};
			timer.start();
		}
	}
	
	/**
	 * Forces the counter to show zero without querying MonsterMgr.
	 */
	public void setRemainEnemyText() {
		mEnemyText.setText("0");
	}
	
	/**
	 * Cancels the pulse loop, registers a fade from the current alpha to 0, hides both edges and
	 * clears mAlert so a later low-HP update can start the loop again.
	 */
	public void stopAlarm() {
		if (mRedLeft != null) {
			mRedLeft.clearEntityModifiers();
			mRedRight.clearEntityModifiers();
			
			mRedLeft.registerEntityModifier(new AlphaModifier(0.5f, mRedLeft.getAlpha(), 0));
			mRedRight.registerEntityModifier(new AlphaModifier(0.5f, mRedRight.getAlpha(), 0));
			mRedLeft.setVisible(false);
			mRedRight.setVisible(false);
			
			mAlert = false;
		}
	}
	
	public void updateHpBar() {
		// Once the player is dead or the game is over, the bar and text keep their last values.
		if (mPlayerEntity.getIsDie() == false && mGameScene.mIsGameOver == false) {
			mHpBar.setValueSmooth(mPlayerEntity.getHp(), mPlayerEntity.getMaxHp());
			mHpText.setText(mPlayerEntity.getHp() + "/" + mPlayerEntity.getMaxHp());
			
			// At 25 percent with no alert running, both edges loop a 0.5 s fade-in and a 0.5 s
			// fade-out, one pulse per second. At 45 percent with the alert on, stopAlarm ends it.
			if (mHpBar.getPercent() <= 30 && mAlert == false) {
				mRedLeft.clearEntityModifiers();
				mRedRight.clearEntityModifiers();
				
				mRedLeft.setVisible(true);
				mRedRight.setVisible(true);
				mRedLeft.registerEntityModifier(new LoopEntityModifier(new SequenceEntityModifier(new AlphaModifier(0.5f, 0, 1), new AlphaModifier(0.5f, 1, 0))));
				mRedRight.registerEntityModifier(new LoopEntityModifier(new SequenceEntityModifier(new AlphaModifier(0.5f, 0, 1), new AlphaModifier(0.5f, 1, 0))));
				
				mAlert = true;
			}
			else if (mHpBar.getPercent() > 30 && mAlert == true) {
				stopAlarm();
			}
		}
		
	}
	
	public void updateMpBar() {
		// Unlike HP, MP keeps updating after game over as long as the player is alive.
		if (mPlayerEntity.getIsDie() == false) {
			mMpBar.setValueSmooth(mPlayerEntity.getMp(), mPlayerEntity.getMaxMp());
			mMpText.setText(mPlayerEntity.getMp() + "/" + mPlayerEntity.getMaxMp());
		}
	}
	
	/**
	 * Releases both arrows, stops movement with move(0) and restores the arrow scale.
	 */
	public void resetBtn() {
		mIsRTrigger = false;
		mIsLTrigger = false;
		mPlayerCtrl.move(0);
		
		mLeftArrow.setScale(1.0f);
		mRightArrow.setScale(1.0f);
	}
	
	/**
	 * Listener on the win/lose stamp sequence started in showResult. It fires when that sequence
	 * ends, 1 + 1 + 2.5 + 0.5 = 5 s after it starts.
	 */
	IEntityModifier.IEntityModifierListener mTimeListener = new IEntityModifier.IEntityModifierListener() {
		
		@Override
		public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
			
		}
		
		@Override
		public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
			// Stops every player controller's timer, freezes attacks and stops movement, so
			// nothing acts while the result is shown.
			for (PlayerCtrl p : PlayerCtrlMgr.getInstance().mPlayerCtrlList) {
				p.stopTimer();
			}
			
			mPlayerEntity.setIsAtkFreeze(true);
			mPlayerCtrl.stopMove();
			
			// Moves the stamp far off screen rather than detaching it.
			pItem.setPosition(100000, pItem.getY());
			
			// A loss gives 4. A win maps HP percent to a star amount: 90 and above gives 0, 60 and
			// above gives 1, 30 and above gives 2, anything lower gives 3. For example, a win at
			// 65 percent gives 1.
			int starAmount = 4;
			if (mIsWin == false)
				starAmount = 4;
			else {
				int p = mPlayerEntity.getHpPercent();
				if (p >= 90)
					starAmount = 0;
				else if (p >= 60)
					starAmount = 1;
				else if (p >= 30)
					starAmount = 2;
				else if (p > 0)
					starAmount = 3;
				else
					starAmount = 3;
			}
			
			// The same star amount goes to the scene's reward loading and to the result HUD.
			mGameScene.loadReward(starAmount);
			ResultHud resultHud = ResultHud.getInstance();
			resultHud.show(starAmount);
		}
	};
	
	/**
	 * Other code registers this on a combo modifier. The hit sprite and combo text show while the
	 * modifier runs, and the player's hit count resets to 0 when it finishes.
	 */
	public IEntityModifier.IEntityModifierListener mComboListener = new IEntityModifier.IEntityModifierListener() {
		
		@Override
		public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
			mHit.setVisible(true);
			mComboText.setVisible(true);
		}
		
		@Override
		public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
			mHit.setVisible(false);
			mComboText.setVisible(false);
			mPlayerEntity.setHits(0);
		}
	};
	
	/**
	 * Shared repeat timer, paused except while a button is held. Attack is checked before jump, so
	 * a held attack wins when both flags are set.
	 */
	YoTimer mTimer = new YoTimer(0.31f) {
		@Override
		public void onTimePassed() {
			if (mIsAtkTrigger) {
				mPlayerCtrl.mPlayerEntity.attack();
				GameClient.getInstance().sendMesg(CmdList.normalAttack());
			}
			else if (mIsJumpTrigger) {
				mPlayerCtrl.mPlayerEntity.jump();
				GameClient.getInstance().sendMesg(CmdList.jump());
			}
		}
	};
	
	/**
	 * Picks the win or lose stamp. The stamp fades in over 0.7 s after a 1.3 s delay and meanwhile
	 * scales from 3x to 1x between 1 s and 2 s with strong-in easing. It holds until 4.5 s and
	 * then fades out, and mTimeListener finishes the sequence.
	 */
	public void showResult(boolean isWin) {
		mIsWin = isWin;
		
		Sprite sprite = mLoseSprite;
		if (mIsWin)
			sprite = mWinSprite;
		
		sprite.setAlpha(0);
		sprite.clearEntityModifiers();
		sprite.registerEntityModifier(new SequenceEntityModifier(new DelayModifier(1.3f), new AlphaModifier(0.7f, 0, 1)));
		sprite.registerEntityModifier(new SequenceEntityModifier(mTimeListener, new DelayModifier(1f), new ScaleModifier(1, 3, 1, EaseStrongIn.getInstance()), new DelayModifier(2.5f), new AlphaModifier(0.5f, 1, 0)));
		sprite.setVisible(true);
		
		// The stamp sound plays at 2 s, when the scale-down ends, and the timer stops itself so it
		// plays once.
		YoTimer stampTimer = new YoTimer(2) {
			@Override
			public void onTimePassed() {
				playSound("Stamp");
				stop();
			}
		};
		stampTimer.start();
	}
	
	/**
	 * Besides the base hide, this removes touch input, stops button repeats and clears the low-HP
	 * alarm. The null check covers a hide that runs before mTimer is set.
	 */
	@Override
	public void hide() {
		super.hide();
		
		mScene.setOnSceneTouchListener(null);
		if (mTimer != null)
			mTimer.pause();
		stopAlarm();
	}
}
