/*
 * Runs a once-per-opening prize wheel as a singleton HUD overlay. The first tap on the dark
 * backdrop picks a random final angle and eases the wheel to it, while an update handler flicks
 * the pointer each time a new slot passes under it. Two seconds after the wheel stops, getItem
 * turns the final angle into one of 16 slots and grants power, gold, a Gacha or a stone.
 * _showItemEffect then swaps the wheel for a reward display and sets mCanClose, so a later tap
 * closes the window. The bonus counters grow after each win and set both the slot labels and the
 * payouts.
 */
package com.welmelor.bigRpg2.hud;

import com.gameanalytics.android.GameAnalytics;
import com.welmelor.bigRpg2.character.player.MainPlayer;
import com.welmelor.bigRpg2.item.Bag;
import com.welmelor.bigRpg2.item.BaseItem;
import com.welmelor.bigRpg2.item.Gacha;
import com.welmelor.bigRpg2.item.Stone;
import com.welmelor.bigRpg2.scene.VillageScene;
import com.welmelor.bigRpg2.system.Values;
import com.welmelor.lib.hud.YoHud;
import com.welmelor.lib.util.YoIEntityModifierListener;
import com.welmelor.lib.util.YoInt;
import com.welmelor.lib.util.YoPercentBlock;
import com.welmelor.lib.util.particle.YoEmitter;
import com.welmelor.lib.util.tool.YoTimer;
import com.welmelor.lib.util.widget.YoButton;
import com.welmelor.lib.util.widget.YoSprite;
import com.welmelor.lib.util.widget.YoText;

import java.util.ArrayList;

import org.anddev.andengine.engine.handler.IUpdateHandler;
import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.LoopEntityModifier;
import org.anddev.andengine.entity.modifier.RotationModifier;
import org.anddev.andengine.entity.modifier.ScaleModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.util.MathUtils;
import org.anddev.andengine.util.modifier.ease.EaseQuadInOut;
import org.anddev.andengine.util.modifier.ease.EaseStrongIn;

public final class SpinWheelWindow extends YoHud {

	YoEmitter mEffect;

	Bag mBag = Bag.getInstance();

	ArrayList<Entity> mLayers = new ArrayList<Entity>();
	ArrayList<YoText> mAmounts = new ArrayList<YoText>();
	/**
	 * Final rotation target in degrees; getItem later subtracts 11 from it to find the winning
	 * slot.
	 */
	YoInt mAngle = new YoInt();
	/**
	 * mHasSpin blocks a second spin; mCanClose stays false until the result animation has
	 * finished.
	 */
	boolean mHasSpin = false;
	boolean mCanClose = false;
	YoInt mGoldBouns = new YoInt(1); // 1~100
	/**
	 * Each stone bonus rises by one per win of its slot, and its payout is (bonus-1)/2+1 capped at
	 * 10, so the amount grows by one every two wins.
	 */
	YoInt mEnhanceStoneBouns = new YoInt(1);
	YoInt mModifyStoneBouns = new YoInt(1);
	YoInt mStoneBouns = new YoInt(1);

	// YoSprites
	YoSprite mWheel;
	YoButton mBgFront;
	YoSprite mClickToSpin;
	YoSprite mSpotLight;
	Sprite mTipSprite;
	YoSprite mResultText;

	// Singleton
	static SpinWheelWindow instance;

	/**
	 * Created on first call and then reused, so the bonus counters carry over between openings.
	 */
	public static SpinWheelWindow getInstance() {
		if (instance == null) {
			instance = new SpinWheelWindow();
		}
		return instance;
	}

	private SpinWheelWindow() {
		super(HudInfo.SpinWheelWindow);
		mUseBlockHud = true;
	}

	// ===========================================================
	// YoHud methods
	// ===========================================================

	@Override
	public final void _loadRes() {
		// Reset on every load so a reopened window starts ready to spin again.
		mHasSpin = false;
		mCanClose = false;

		// The backdrop's click has two phases: the first click starts the spin, and later clicks
		// close the window only after mCanClose is set.
		mBgFront = new YoButton(mScene, -100, -100, 1000, 1000, getTexture("White")) {
			public final void onClickedEvent() {
				if (mHasSpin) {
					if (mCanClose) { // Spin完成，且按了空白鍵可以離開
						// 離開畫面
						playSound("Click");
						VillageScene.getInstance().updatHudInfo();
						hide();
					}
				} else { // 還沒Spin
					playSound("Click");
					mHasSpin = true;
					mClickToSpin.setVisible(false);

					// 轉數
					float turns = MathUtils.random(3, 5);
					// 最終角度
					mAngle._generateCheckValue((int) (360 * turns + MathUtils.random(0, 360)));

					mWheel.registerUpdateHandler(mSpinUpdateHandler);

					mWheel.registerEntityModifier(new RotationModifier(turns, 0, mAngle._getOriginalValue(), new YoIEntityModifierListener() {
						@Override
						public void onModifierStarted(IEntity pItem) {
						}

						@Override
						public void onModifierFinished(IEntity pItem) {
							// The pointer handler is removed when the wheel stops, so the tick
							// sound and flick end with it.
							mWheel.unregisterUpdateHandler(mSpinUpdateHandler);
							playSound("RecvItem");
							// Give the reward two seconds after the wheel stops
							new YoTimer(2f, false) {
								@Override
								public void onTimePassed() {
									getItem();
									// One-shot timer; stop() ends it once the reward has been
									// given.
									stop();
								}
							}.start();
						}
					}, EaseQuadInOut.getInstance()));
				}
			}
		};
		attachChild(mBgFront);
		mBgFront.setColor(0, 0, 0);
		mBgFront.setAlpha(0.75f);

		mWheel = new YoSprite(0, getTexture("Wheel"));
		attachChild(mWheel);
		mWheel.setAlignCenter();

		// 1點在0度，2點在22.5度、3點在45度，以此類推
		for (int i = 0; i < 16; i++) {
			Entity entity = new Entity(190, 190);
			mWheel.attachChild(entity);
			// Slot i sits at -22.5*i, so a clockwise wheel rotation of about 22.5*i puts slot i
			// under the pointer, the same index getItem computes.
			entity.setRotation(-i * 22.5f);
			if (i != 0) { // 0度不放字
				int amount = 1;
				// Label amounts use the same i % 5 mapping and formulas as getItem, so each label
				// shows what that slot would pay now.
				switch (i % 5) {
				case 0:
					amount = mGoldBouns._getOriginalValue() * 500;
					break;
				case 1:
					amount = 1;
					break;
				case 2:
					amount = (mEnhanceStoneBouns._getOriginalValue() - 1) / 2 + 1;
					break;
				case 3:
					amount = (mModifyStoneBouns._getOriginalValue() - 1) / 2 + 1;
					break;
				case 4:
					amount = (mStoneBouns._getOriginalValue() - 1) / 2 + 1;
					break;
				default:
					break;
				}
				// Only the three stone slots are capped at 10; gold (i%5 == 0) and Gacha are not.
				if (i % 5 > 1) {
					if (amount > 10) {
						amount = 10;
					}
				}
				YoText text = new YoText(0, 0, "Strok20", "x" + amount);
				entity.attachChild(text);
				// Places the label 170 px out from the wheel centre and centred on the slot's
				// spoke.
				text.setPosition(-text.getWidth() / 2, -170);
			}
		}

		mClickToSpin = new YoSprite(430, getTexture("ClickScreen"));
		attachChild(mClickToSpin);
		mClickToSpin.setAlignHorizontalCenter(800);
		mClickToSpin.setScale(0.8f);

		mTipSprite = new Sprite(0, 0, getTexture("WheelTip"));
		// Rotation centre on the top edge, so the pointer swings from its top.
		mTipSprite.setRotationCenter(mTipSprite.getRotationCenterX(), 0);
		attachChild(mTipSprite);
		mTipSprite.setPosition(mWheel.getX() + mWheel.getWidth() / 2 - mTipSprite.getWidth() / 2, mWheel.getY() - 10);

		// Reassigns mBgFront to a second backdrop that closes the window directly; it stays hidden
		// off-screen until _showItemEffect moves it back.
		mBgFront = new YoButton(mScene, -100, -100, 1000, 1000, getTexture("White")) {
			public final void onClickedEvent() {
				hide();
			}
		};
		attachChild(mBgFront);
		mBgFront.setColor(0, 0, 0);
		mBgFront.setAlpha(0.75f);
		mBgFront.setVisible(false);
		mBgFront.setPosition(-10000, -10000);

		mSpotLight = new YoSprite(0, getTexture("ShineEffect"));
		attachChild(mSpotLight);
		mSpotLight.setVisible(false);
		mSpotLight.setAlignCenter();

		mResultText = new YoSprite(15, getTexture("Congratulation"));
		attachChild(mResultText);
		mResultText.setAlignHorizontalCenter(800);
		mResultText.setVisible(false);

		// The particles spawn across an 800x480 rectangle centred at (400, 240), which covers the
		// whole screen.
		YoEmitter.Param p = new YoEmitter.Param(getTexture("Light"), 4, 6, 20);
		p.rotationInit();
		p.mX = 400;
		p.mY = 240;
		p.mWidth = 800;
		p.mHeight = 480;
		p.scaleInit(1.6f);
		p.mType = YoEmitter.EmitterType.RECTANGLE;
		p.mMinLifeTime = 3;
		p.mMaxLifeTime = 3;
		p.mSourceBlendFunction = 770;
		p.mDestinationBlendFunction = 1;
		mEffect = new YoEmitter(p);
		attachChild(mEffect);
		// Each particle fades in and then out within its fixed 3-second life.
		mEffect.addAlphaModifier(0, 1, 1, 1.5f);
		mEffect.addAlphaModifier(1, 0, 1.5f, 3);
		// Stays paused until a reward is shown.
		mEffect.pause();
	}

	@Override
	public final void _unloadRes() {
		mEffect.pause();
		_clearHud();
	}

	/**
	 * Slot index that was last under the pointer, used to spot slot changes.
	 */
	int mCurrentPoint = 0;

	IUpdateHandler mSpinUpdateHandler = new IUpdateHandler() {

		public void onUpdate(float pSecondsElapsed) {
			// Example: rotation 30 gives ceil((30-11)/22.5) = ceil(0.84) = 1; rotation 5 gives
			// ceil(-0.27) = 0 because Java's % keeps the sign.
			int point = (int) Math.ceil((mWheel.getRotation() - 11f) % 360 / (360 / 16f)) % 16;
			if (point != mCurrentPoint) {
				playSound("Spin");
				// 換針
				mCurrentPoint = point;
				// Clearing first restarts the flick on each new slot, even if the previous flick
				// is still running.
				mTipSprite.clearEntityModifiers();
				mTipSprite.registerEntityModifier(new SequenceEntityModifier(new RotationModifier(0.1f, -25, -40), new RotationModifier(0.3f, -40, 0)));
			}
		}

		public void reset() {

		}
	};

	YoInt mContinuousDay = new YoInt(1);

	public final void getItem() {
		BaseItem item = null;
		// Applies the same 11-degree offset as the pointer handler, so the winning slot matches
		// the last tick.
		mAngle.add(-11);
		// Example: 1540-11 = 1529, and 1529 % 360 = 89, so ceil(89/22.5) = 4, which is a stone
		// slot; remainders above 337.5 give 16, which % 16 maps to power.
		int point = (int) Math.ceil(mAngle._getOriginalValue() % 360 / 22.5f);
		YoText t;
		switch (point % 16) {
		case 0:
			// power
			GameAnalytics.newDesignEvent("Daily Gift : Power ", 1f);
			MainPlayer.getInstance().modifyPower(1);
			_showItemEffect();
			YoSprite power = new YoSprite(0, getTexture("PowerIcon"));
			attachChild(power);
			power.setAlignCenter();
			t = new YoText(0, 0, "Strok30", "x1");
			power.attachChild(t);
			t.setPosition((power.getWidth() - t.getWidth()) / 2, 60);
			break;
		default:
			// Slots 1 to 15 repeat this cycle by point % 5: 0 gold, 1 Gacha, 2 enhance stone, 3
			// modify stone, 4 random stone.
			int random = point % 5;
			int random2 = 0;
			switch (random) {
			case 0:
				// Pays at the current bonus and then raises it, clamped to 100, so gold goes 500,
				// 1000 and so on up to 50000.
				random2 = mGoldBouns._getOriginalValue() * 500;
				mGoldBouns.add(1);
				if (mGoldBouns._getOriginalValue() > 100) {
					mGoldBouns._generateCheckValue(100);
				}
				break;
			case 1:
				item = new Gacha();
				random2 = 1;
				break;
			case 2:
				// Example: bonus 1 gives 1 stone, bonus 3 gives 2, and bonus 19 or more gives 10.
				random2 = (mEnhanceStoneBouns._getOriginalValue() - 1) / 2 + 1;
				if (random2 > 10) {
					random2 = 10;
				}
				// The stone ID is a base value plus the index returned by getPercentBlock.
				item = new Stone(40000 + YoPercentBlock.getPercentBlock(100, 100, 100, 100, 1), random2);
				mEnhanceStoneBouns.add(1);
				break;
			case 3:
				random2 = (mModifyStoneBouns._getOriginalValue() - 1) / 2 + 1;
				if (random2 > 10) {
					random2 = 10;
				}
				item = new Stone(40010 + YoPercentBlock.getPercentBlock(100, 100, 100, 100, 1, 100, 1), random2);
				mModifyStoneBouns.add(1);
				break;
			case 4:
				random2 = (mStoneBouns._getOriginalValue() - 1) / 2 + 1;
				if (random2 > 10) {
					random2 = 10;
				}
				// Both ends are included, so any of the first StoneAmount stone IDs from 40100 can
				// be drawn.
				item = new Stone(MathUtils.random(40100, 40100 + Values.StoneAmount._getOriginalValue() - 1), random2);
				mStoneBouns.add(1);
				break;
			}
			// Only the gold case leaves item null, so every other branch has an item to show and
			// add.
			if (item == null && random == 0) {
				// gold
				GameAnalytics.newDesignEvent("Daily Gift : Gold ", (float) random2);
				mBag.modifyGold(random2);
				_showItemEffect();
				YoSprite gold = new YoSprite(0, getTexture("GoldIcon"));
				attachChild(gold);
				gold.setAlignCenter();
				t = new YoText(0, 0, "Strok30", "x" + random2);
				gold.attachChild(t);
				t.setPosition((gold.getWidth() - t.getWidth()) / 2, 60);
			} else {
				// others
				GameAnalytics.newDesignEvent("Daily Gift : Item ID " + item.mItemID._getOriginalValue(), (float) random2);
				_showItemEffect();
				YoSprite gold = new YoSprite(0, getTexture(item.getIconName()));
				attachChild(gold);
				gold.setAlignCenter();
				t = new YoText(0, 0, "Strok30", "x" + item.mAmount._getOriginalValue());
				gold.attachChild(t);
				t.setPosition((gold.getWidth() - t.getWidth()) / 2, 60);
				// The item goes into the bag after its icon and amount are shown.
				mBag.addItem(item);
			}
			break;
		}
	}

	private void _showItemEffect() {
		mEffect.resume();
		playSound("GetItem");
		// Hides the wheel and pointer so that only the reward icon and its effects remain on
		// screen.
		mWheel.setVisible(false);
		mTipSprite.setVisible(false);
		// Moves the second backdrop back from (-10000, -10000) so it covers the screen again.
		mBgFront.setPosition(-100, -100);
		mSpotLight.setVisible(true);
		// The spotlight turns once every 4 s without end while it grows from 0.1 to full size in
		// 0.3 s.
		mSpotLight.registerEntityModifier(new LoopEntityModifier(new RotationModifier(4, 0, 360)));
		mSpotLight.registerEntityModifier(new ScaleModifier(0.3f, 0.1f, 1));
		// The "Congratulation" banner shrinks from 5x to normal size over 1 s and appears only
		// when the animation starts.
		mResultText.registerEntityModifier(new ScaleModifier(1, 5, 1, new YoIEntityModifierListener() {

			@Override
			public void onModifierStarted(IEntity pItem) {
				mResultText.setVisible(true);
			}

			@Override
			public void onModifierFinished(IEntity pItem) {
				// Closing becomes possible only after the banner animation ends, which stops a tap
				// from dismissing the reward before it is seen.
				mCanClose = true;
			}
		}, EaseStrongIn.getInstance()));
	}
}
