/*
 * Shows a shared seven-day login reward window and pays out gold once it is redeemed.
 * setContinuiousDay stores the streak, capped at 7, and show() reveals one check mark per counted
 * day. The Redeem button maps the day to a gold amount, adds it to the Bag, logs an analytics
 * event, clears the player's daily-bonus flag, moves the window off screen and starts a reward
 * animation. A full-screen transparent close button appears only when the congratulation text
 * finishes scaling in, and clicking it hides the window.
 */
package com.welmelor.bigRpg2.hud;

import android.util.Log;

import com.gameanalytics.android.GameAnalytics;
import com.welmelor.bigRpg2.R;
import com.welmelor.bigRpg2.character.player.MainPlayer;
import com.welmelor.bigRpg2.item.Bag;
import com.welmelor.bigRpg2.scene.VillageScene;
import com.welmelor.lib.YoActivity;
import com.welmelor.lib.hud.YoHud;
import com.welmelor.lib.util.YoIEntityModifierListener;
import com.welmelor.lib.util.YoInt;
import com.welmelor.lib.util.particle.YoEmitter;
import com.welmelor.lib.util.widget.YoButton;
import com.welmelor.lib.util.widget.YoSprite;
import com.welmelor.lib.util.widget.YoText;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.LoopEntityModifier;
import org.anddev.andengine.entity.modifier.RotationModifier;
import org.anddev.andengine.entity.modifier.ScaleModifier;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.util.modifier.ease.EaseStrongIn;

public final class DailyBonusWindow extends YoHud {

	static DailyBonusWindow instance;

	Sprite mWindow;
	YoButton mOkBtn, mCloseBtn;
	/**
	 * Check-mark sprites, one per day in order; _unloadRes empties the list so the next _loadRes
	 * can add a fresh set of seven.
	 */
	ArrayList<Sprite> mReceivedIcons = new ArrayList<Sprite>();
	Bag mBag = Bag.getInstance();
	/**
	 * Streak day and paid amount, both written through _generateCheckValue and read back with
	 * _getOriginalValue.
	 */
	YoInt mContinuousDay = new YoInt(0);
	YoInt mAmount = new YoInt(0);
	YoSprite mSpotLight;
	Entity mWindowEntity;
	YoSprite mResultText;
	YoEmitter mEffect;

	public static DailyBonusWindow getInstance() {

		if (instance == null) {
			instance = new DailyBonusWindow();
		}
		return instance;
	}

	private DailyBonusWindow() {
		super(HudInfo.DailyBonusWindow);
		mUseBlockHud = true;
	}

	@Override
	public void _loadRes() {
		// Loads the window background and the per-day check-mark textures.
		createNewTextureCreator_markUnload("DailyRewardTexture.xml").createLocalTexture("DailyWindow", 0)
				.createLocalTexture("DailyCheck", 1);

		// A 90% opaque black layer, attached first so it is drawn beneath every later child.
		Sprite blackBg = new Sprite(0, 0, 800, 480, getTexture("Black"));
		attachChild(blackBg);
		blackBg.setColor(0, 0, 0, 0.9f);

		mWindowEntity = new Entity();
		attachChild(mWindowEntity);

		// A light particle emitter over the whole 800x480 screen, centred at (400, 240), with
		// additive SRC_ALPHA/ONE blending. It stays paused until the reward is redeemed.
		YoEmitter.Param p = new YoEmitter.Param(getTexture("Light"), 4, 6, 20);
		p.rotationInit();
		p.mX = 400;
		p.mY = 240;
		p.mWidth = 800;
		p.mHeight = 480;
		p.scaleInit(1.6f);
		p.mType = YoEmitter.EmitterType.RECTANGLE;
		p.mMinLifeTime = 3f;
		p.mMaxLifeTime = 3f;
		p.mSourceBlendFunction = GL10.GL_SRC_ALPHA;
		p.mDestinationBlendFunction = GL10.GL_ONE;
		mEffect = new YoEmitter(p);
		attachChild(mEffect);
		mEffect.addAlphaModifier(0, 1, 1f, 1.5f);
		mEffect.addAlphaModifier(1, 0, 1.5f, 3f);
		mEffect.pause();

		mWindow = new Sprite(0, 0, YoActivity.mBaseActivity.getTexture("DailyWindow"));
		mWindowEntity.attachChild(mWindow);
		// Centres the window on an 800x480 screen.
		mWindow.setPosition((800 - mWindow.getWidth()) / 2, (480 - mWindow.getHeight()) / 2);

		mOkBtn = new YoButton(mScene, 0, 0, getTexture("LongBtn")) {

			@Override
			public void init() {
				YoText text = new YoText(0, 0, "White30", DailyBonusWindow.this.getRString(R.string.Redeem));
				attachChild(text);
				text.setColor(0, 0, 0);
				text.setPosition((getWidth() - text.getWidth()) / 2, (getHeight() - text.getHeight()) / 2);
			}

			@Override
			public void onClickedEvent() {
				try {
					DailyBonusWindow.this.playSound("Click");
					DailyBonusWindow me = DailyBonusWindow.this;

					// setContinuiousDay caps the streak at 7, so only a value below 1 reaches the
					// default branch, which pays 1000.
					switch (me.mContinuousDay._getOriginalValue()) {
					case 1:// 1000
						GameAnalytics.newDesignEvent("Add Gold : " + "Daily", 1000f);
						me.mBag.modifyGold(1000);
						me.mAmount._generateCheckValue(1000);
						break;
					case 2:// 2000
						GameAnalytics.newDesignEvent("Add Gold : " + "Daily", 2000f);
						me.mBag.modifyGold(2000);
						me.mAmount._generateCheckValue(2000);
						break;
					case 3:// 5000
						GameAnalytics.newDesignEvent("Add Gold : " + "Daily", 5000f);
						me.mBag.modifyGold(5000);
						me.mAmount._generateCheckValue(5000);
						break;
					case 4:// 10000
						GameAnalytics.newDesignEvent("Add Gold : " + "Daily", 10000f);
						me.mBag.modifyGold(10000);
						me.mAmount._generateCheckValue(10000);
						break;
					case 5:// 20000
						GameAnalytics.newDesignEvent("Add Gold : " + "Daily", 20000f);
						me.mBag.modifyGold(20000);
						me.mAmount._generateCheckValue(20000);
						break;
					case 6:// 30000
						GameAnalytics.newDesignEvent("Add Gold : " + "Daily", 30000f);
						me.mBag.modifyGold(30000);
						me.mAmount._generateCheckValue(30000);
						break;
					case 7:// 50000
						GameAnalytics.newDesignEvent("Add Gold : " + "Daily", 50000f);
						me.mBag.modifyGold(50000);
						me.mAmount._generateCheckValue(50000);
						break;
					default:
						GameAnalytics.newDesignEvent("Add Gold : " + "Daily", 1000f);
						me.mBag.modifyGold(1000);
						me.mAmount._generateCheckValue(1000);
						break;
					}
					VillageScene.getInstance().updatHudInfo();
					MainPlayer.getInstance().setIsDailyBonus(false);
					// Moves the window group to (1000, 1000), off the 800x480 screen, instead of
					// detaching it.
					mWindowEntity.setPosition(1000, 1000);
					me.playSound("GetItem");

					// Shows a centred gold icon labelled "x" plus the amount the switch just
					// stored in mAmount.
					YoSprite icon = new YoSprite(0, me.getTexture("GoldIcon"));
					me.attachChild(icon);
					icon.setAlignCenter();

					YoText amountText = new YoText(0, 0, "Strok30", "x" + me.mAmount._getOriginalValue().intValue());
					icon.attachChild(amountText);
					amountText.setPosition((icon.getWidth() - amountText.getWidth()) / 2, 60);

					if (me.mEffect != null) {
						me.mEffect.resume();
					}
					mSpotLight.setVisible(true);
					mSpotLight.registerEntityModifier(new LoopEntityModifier(new RotationModifier(4, 0, 360)));
					// The spotlight rotates endlessly and pops in from scale 0.1 to 1 over 0.3 s.
					mSpotLight.registerEntityModifier(new ScaleModifier(0.3f, 0.1f, 1));

					// The text scales from 5 down to 1 over 1 s with a strong ease-in. It becomes
					// visible when the scaling starts, and the close button is enabled only when
					// it ends, so the window can be dismissed only after the animation.
					mResultText.registerEntityModifier(new ScaleModifier(1, 5, 1, new YoIEntityModifierListener() {

						@Override
						public void onModifierStarted(IEntity pItem) {
							mResultText.setVisible(true);
						}

						@Override
						public void onModifierFinished(IEntity pItem) {
							mCloseBtn.setVisible(true);
						}

					}, EaseStrongIn.getInstance()));
				}
				catch (Exception e) {

				}
			}
		};
		mWindow.attachChild(mOkBtn);
		mOkBtn.setPosition((mWindow.getWidth() - mOkBtn.getWidth()) / 2, 350);

		mSpotLight = new YoSprite(0, getTexture("ShineEffect"));
		attachChild(mSpotLight);
		mSpotLight.setVisible(false);
		mSpotLight.setAlignCenter();

		mResultText = new YoSprite(15, getTexture("Congratulation"));
		attachChild(mResultText);
		mResultText.setAlignHorizontalCenter(800);
		mResultText.setVisible(false);

		// A fully transparent 800x480 button, so a tap anywhere closes the window once it is
		// visible.
		mCloseBtn = new YoButton(mScene, 0, 0, 800, 480, getTexture("White")) {

			@Override
			public void onClickedEvent() {
				DailyBonusWindow.this.playSound("Click");
				DailyBonusWindow.this.hide();
			}
		};
		mCloseBtn.setAlpha(0);
		mCloseBtn.setVisible(false);
		attachChild(mCloseBtn);

		// Lays out seven checks in rows of four; for example, i = 5 gives x = 1*105 + 70 = 175 and
		// y = 1*100 + 130 = 230.
		for (int i = 0; i < 7; ++i) {
			Sprite grid = new Sprite(0, 0, getTexture("DailyCheck"));
			mWindow.attachChild(grid);
			grid.setVisible(false);
			mReceivedIcons.add(grid);
			grid.setPosition((i % 4 * 105) + 70, (i / 4 * 100) + 130);
		}
	}

	@Override
	public void _unloadRes() {
		mReceivedIcons.clear();
		_clearHud();
	}

	@Override
	public void show() {
		super.show();
		// With a stored streak of 3, indices 0 to 2 are shown and the rest are hidden.
		for (int i = 0; i < mReceivedIcons.size(); ++i) {
			if (i < mContinuousDay._getOriginalValue().intValue()) {
				mReceivedIcons.get(i).setVisible(true);
			}
			else {
				mReceivedIcons.get(i).setVisible(false);
			}
		}
	}

	@Override
	public void hide() {
		super.hide();
	}

	/**
	 * Logs the value and caps it at 7; values below 1 are stored unchanged.
	 */
	public void setContinuiousDay(int days) {
		Log.e("DailyBonusWindow", "ContinuousDays:" + days);
		if (days > 7) {
			days = 7;
		}
		mContinuousDay._generateCheckValue(days);
	}

}
