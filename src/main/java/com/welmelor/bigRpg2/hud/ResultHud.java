/*
 * Shows the post-battle result screen: an opening animation of two swords and a shield that
 * reveals the battle rank, then a window that counts up gold and experience, pages through the
 * loot six items at a time and lets the player mark items to keep, enhance or sell. Callers pass
 * the result in through setExp, setGold, setCurrentLv, setCurrentExp, setCurrentMaxExp, setLvUp
 * and addLoots before calling show(rank), because show reads those values while building its
 * widgets. Each stage is started by an animation listener: a tap after the rank appears drops the
 * window in, the window landing starts the counters, and the experience counter finishing opens
 * the level-up overlay when setLvUp(true) was given. The OK button pays the gold and loot into the
 * bag and moves to the village scene.
 */
package com.welmelor.bigRpg2.hud;

import android.opengl.GLES20;
import android.util.Log;

import com.gameanalytics.android.GameAnalytics;
import com.welmelor.bigRpg2.CopyDir;
import com.welmelor.bigRpg2.character.player.MainPlayer;
import com.welmelor.bigRpg2.character.player.PlayerData;
import com.welmelor.bigRpg2.ids.ItemType;
import com.welmelor.bigRpg2.item.Bag;
import com.welmelor.bigRpg2.item.BaseItem;
import com.welmelor.bigRpg2.item.Equipment;
import com.welmelor.bigRpg2.item.StackableItem;
import com.welmelor.bigRpg2.network.WebCharInfoMgr;
import com.welmelor.bigRpg2.trade.TradeMgr;
import com.welmelor.lib.hud.YoHud;
import com.welmelor.lib.util.YoIEntityModifierListener;
import com.welmelor.lib.util.YoInt;
import com.welmelor.lib.util.particle.YoEmitter;
import com.welmelor.lib.util.tool.YoTimer;
import com.welmelor.lib.util.widget.YoButton;
import com.welmelor.lib.util.widget.YoJumpNumber;
import com.welmelor.lib.util.widget.YoProgressSprite;
import com.welmelor.lib.util.widget.YoSpriteText;
import com.welmelor.lib.util.widget.YoText;
import com.welmelor.lib.util.widget.YoTiledButton;

import java.util.ArrayList;

import org.anddev.andengine.entity.Entity;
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
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.sprite.TiledSprite;
import org.anddev.andengine.util.modifier.IModifier;
import org.anddev.andengine.util.modifier.ease.EaseBounceOut;
import org.anddev.andengine.util.modifier.ease.EaseExponentialOut;
import org.anddev.andengine.util.modifier.ease.EaseStrongIn;

public final class ResultHud extends YoHud {
	/**
	 * Single instance handed out by getInstance and created on the first request.
	 */
	static ResultHud instance;

	/**
	 * Loot gathered for this result, in display order. addLoots appends, the sell methods remove
	 * entries, and reloadLootPage turns the list into pages; apart from those sell methods only
	 * _unloadRes empties it.
	 */
	ArrayList<BaseItem> mLootDataList = new ArrayList<BaseItem>();
	/**
	 * One Entity per six loot entries, rebuilt by reloadLootPage; at most one page sits at (0, 0)
	 * while the others are parked off screen.
	 */
	ArrayList<Entity> mLootPageList = new ArrayList<Entity>();
	/**
	 * Items the player chose to keep. getIsSellable compares against this list by reference, so
	 * kept items are skipped by both sell methods and show a select box.
	 */
	ArrayList<BaseItem> mBeKeepedList = new ArrayList<BaseItem>();
	/**
	 * Items whose enhance action was chosen; once an item is here, clicking it opens the hold
	 * panel instead of the enhance panel.
	 */
	ArrayList<BaseItem> mBeEnchancedList = new ArrayList<BaseItem>();
	/**
	 * Index of the visible loot page, reset to 0 by reloadLootPage and wrapped by changeLootPage.
	 */
	int mPage = 0;

	/**
	 * Battle rewards set before show. show adds the rank bonus to mGold, and the sell methods add
	 * sale proceeds to it.
	 */
	YoInt mExp = new YoInt(), mGold = new YoInt();
	/**
	 * Player progress captured before the battle. These values set the starting point of the
	 * experience bar, and onLevelUp overwrites them with the player's new values, so the HP/MP
	 * gain is measured from the last level shown.
	 */
	YoInt mCurrentExp = new YoInt(), mCurrentMaxExp = new YoInt(), mCurrentLevel = new YoInt();

	YoButton mBlockButton, mBgBtn;
	YoProgressSprite mExpBar;

	/**
	 * mGoldJumper and mExpJumper drive the visible texts, while mExpBarJumper drives the hidden
	 * mExpBarText2 and reports each step through mExpListener2. They are created once and pointed
	 * at the new texts on later show calls.
	 */
	YoJumpNumber mExpJumper, mGoldJumper, mExpBarJumper;

	Entity mWindowLayer, mPowerEntity, mPowerUpEntity, mPowerRestoreEntity, mLVEntity, mHPEntity, mMPEntity;
	Sprite mWindow, mRestoreSprite, mLevelUp, mLvUpSword, mLvUpLWing, mLvUpRWing, mLvUpBg, mLvArrow, mPowerArrow;
	YoEmitter mFeatherREmitter, mFeatherLEmitter;

	YoButton mOkBtn, mLvUpBgBtn, mLeftArrow, mRightArrow;
	YoTiledButton mSellBtn, mBonusExpBtn;
	YoSpriteText mExpText, mGoldText, mCurrentLvText, mNextLvText, mHpPlusText, mMpPlusText, mCurrentPowerText, mNextPowerText;
	YoText mExpBarText, mExpBarText2;
	/**
	 * Loot summary flags recomputed on every reloadLootPage; the rarity buckets are up to 3, 4 and
	 * 5, and the rock kinds come from item id ranges.
	 */
	boolean mIsHave3RareEquip = false, mIsHave4RareEquip = false, mIsHave5RareEquip = false, mIsHaveEquip = false;
	boolean mIsHaveEnhanceRock = false, mIsHaveModifyRock = false, mIsHaveAttributeRock = false, mIsHaveRock = false;
	/**
	 * Gates for the two full-screen tap catchers: mCanHideRank opens once the rank has faded in,
	 * and mIsCanSkipLvUpEffect opens once the level-up wings have opened.
	 */
	boolean mIsCanSkipLvUpEffect = false, mCanHideRank;

	TradeMgr mTradeMgr = TradeMgr.getInstance();

	/**
	 * Drives the gold counter; when counting ends, the one-click sell button appears.
	 */
	YoJumpNumber.IJumpNumberListener mJumpNumberListener = new YoJumpNumber.IJumpNumberListener() {

		@Override
		public void onTextChanged(int pValue) {
			playSound("Score");
		}

		@Override
		public void onFinished() {
			mSellBtn.setVisible(true);
			resetBGBlockBtn();
		}
	};

	/**
	 * Drives the experience counter. When it finishes after setLvUp(true), it clears the flag so
	 * the level-up overlay runs once, then moves the bonus button from its parking spot at (10000,
	 * 10000) into view at (600, 150).
	 */
	YoJumpNumber.IJumpNumberListener mExpListener = new YoJumpNumber.IJumpNumberListener() {

		@Override
		public void onTextChanged(int pValue) {
			playSound("Score");
		}

		@Override
		public void onFinished() {
			if (mIsLvUp) {
				mIsLvUp = false;

				onLevelUp();
			}

			mBonusExpBtn.setPosition(600, 150);
		}
	};

	/**
	 * Receives each step of the hidden bar counter and writes it into the visible bar text as
	 * value/max. At the end it replaces that text with the player's real experience and max, which
	 * can differ from mCurrentMaxExp after a level-up.
	 */
	YoJumpNumber.IJumpNumberListener mExpListener2 = new YoJumpNumber.IJumpNumberListener() {

		@Override
		public void onTextChanged(int pValue) {
			mExpBarText.setText(pValue + "/" + mCurrentMaxExp._getOriginalValue().intValue());
		}

		@Override
		public void onFinished() {
			mExpBarText.setText(MainPlayer.getInstance().mPlayerData.getExp() + "/" + MainPlayer.getInstance().mPlayerData.getMaxExp());
		}
	};

	/**
	 * Set by setLvUp before show. While it is true, show keeps the OK button off screen and leaves
	 * the level-up tap catcher in place.
	 */
	boolean mIsLvUp = false;

	/**
	 * Creates the shared instance on the first call and returns the same one afterwards.
	 */
	public static ResultHud getInstance() {
		if (instance == null) {
			instance = new ResultHud();
		}

		return instance;
	}

	ResultHud() {
		super(HudInfo.ResultHud);
	}

	@Override
	protected void _loadRes() {
		createNewTextureCreator_markUnload("ResultHudTexture.xml").createLocalTexture("ResultWindow", 18).createLocalTexture("LevelUp", 1)
				.createLocalTexture("ResultShield", 16).createLocalTexture("ResultSword", 17)
				.createLocalTexture("ResultLight", 12).createLocalTexture("LvUpBg", 5)
				.createLocalTexture("NumberPlus", 6).createLocalTexture("Feather", 0)
				.createLocalTexture("LvUpArrow", 2).createLocalTexture("LvUpSword", 3)
				.createLocalTexture("LvUpWing", 4).createLocalTexture("ResultBtn", 8)
				.createLocalTexture("ResultExpBar", 9).createLocalTexture("ResultExpBaseBar", 10)
				.createLocalTexture("ResultHp", 11).createLocalTexture("ResultMp", 14)
				.createLocalTexture("ResultLv", 13).createLocalTexture("ResultPowerRecover", 15).createLocalTexture("Rank", 7, 5, 1);
	}

	@Override
	protected void _unloadRes() {
		// Emptying all four lists here means the next result starts with no loot and no keep or
		// enhance marks left over.
		mLootDataList.clear();
		mLootPageList.clear();
		mBeKeepedList.clear();
		mBeEnchancedList.clear();

		_clearHudAndTex();
	}

	/**
	 * Besides holding the level-up overlay back until the experience count ends, this also flags
	 * the player info as ready to upload.
	 */
	public void setLvUp(boolean pIsLvUp) {
		mIsLvUp = pIsLvUp;
		WebCharInfoMgr.getInstance().mCanUploadPlayerInfo = true;
	}

	public void setExp(int pValue) {
		// These setters must run before show, which reads the stored values to fill the bar and
		// the counters.
		mExp._generateCheckValue(pValue);
	}

	public void setGold(int pValue) {
		mGold._generateCheckValue(pValue);
	}

	public void setCurrentLv(int pValue) {
		mCurrentLevel._generateCheckValue(pValue);
	}

	public void setCurrentExp(int pValue) {
		mCurrentExp._generateCheckValue(pValue);
	}

	public void setCurrentMaxExp(int pValue) {
		mCurrentMaxExp._generateCheckValue(pValue);
	}

	public void addLoots(BaseItem pItem) {
		// Non-stackable loot is always appended, so two equal equipment drops give two grid cells.
		if (!ItemType.isType(pItem, 2)) {
			mLootDataList.add(pItem);
		}

		else {
			// Stackable loot with the same id only raises the existing amount
			for (BaseItem e : mLootDataList) {
				// A match raises the existing entry by exactly one, whatever amount the incoming
				// item carries; three drops of amount 1 with the same stackable id end up as one
				// cell showing 3. The new item is appended only when no entry matches.
				if (e.mItemID._getOriginalValue().intValue() == pItem.mItemID._getOriginalValue().intValue()) {
					((StackableItem) e).setAmount(e.mAmount._getOriginalValue().intValue() + 1);
					return;
				}
			}

			mLootDataList.add(pItem);
		}
	}

	/**
	 * Turns the loot page by pId (-1 or +1 from the arrows) and wraps around at either end. With
	 * six or fewer entries there is only one page, the arrows are hidden, and nothing happens.
	 */
	private void changeLootPage(int pId) {
		int size = mLootDataList.size();

		if (size > 6) {
			mPage += pId;

			// size becomes the last page index: 13 entries give (13 - 1) / 6 = 2, so the pages are
			// 0 to 2, and stepping right from 2 wraps to 0.
			size = (size - 1) / 6;

			if (mPage > size) {
				mPage = 0;
			} else if (mPage < 0) {
				mPage = size;
			}

			// The page list is indexed with a bound taken from mLootDataList, so reloadLootPage
			// must have brought the two lists into step.
			for (Entity e : mLootPageList) {
				e.setPosition(-10000, -10000);
			}

			mLootPageList.get(mPage).setPosition(0, 0);
		}
	}

	private void _setArrowVisible(boolean pIsVisible) {
		mLeftArrow.setVisible(pIsVisible);
		mRightArrow.setVisible(pIsVisible);
	}

	/**
	 * Builds the whole screen from scratch for rank pLv (0 to 4) and starts the intro animation.
	 * Each call creates new sprites and buttons and reads the reward values, so the setters and
	 * addLoots must run first.
	 */
	public void show(int pLv) {
		super.show();

		mCanHideRank = false;

		float _modifier = 0f;

		// The rank sets a gold bonus fraction: 0 gives +100%, 4 gives nothing, and any value
		// outside 0 to 4 leaves the fraction at 0.
		switch (pLv) {
		case 0:
			_modifier = 1f;
			break;

		case 1:
			_modifier = 0.8f;
			break;

		case 2:
			_modifier = 0.5f;
			break;

		case 3:
			_modifier = 0.2f;
			break;

		case 4:
			_modifier = 0f;
			break;
		}

		// Adds the bonus on top of the base gold; for example, 200 gold at rank 1 becomes 200 +
		// (int)(200 * 0.8) = 360.
		mGold.add((int) (mGold._getOriginalValue().intValue() * _modifier));

		// The window starts 520 pixels above the screen and only drops to y 0 after the rank is
		// dismissed.
		mWindowLayer = new Entity(0, -520);
		attachChild(mWindowLayer);

		mWindow = new Sprite(0, 0, getTexture("ResultWindow"));
		mWindowLayer.attachChild(mWindow);

		// 經驗文字
		Sprite _numberPlus = new Sprite(545, 113, getTexture("NumberPlus"));
		mWindow.attachChild(_numberPlus);

		mExpText = new YoSpriteText(570, 110, "n", 35);
		mWindow.attachChild(mExpText);

		// 金錢文字
		mGoldText = new YoSpriteText(280, 180, "n", 35);
		mWindow.attachChild(mGoldText);

		// The bar starts at the pre-battle experience; modifyCurrentValue adds the gain later.
		mExpBar = new YoProgressSprite(285, 113, getTexture("ResultExpBar"));
		mWindow.attachChild(mExpBar);
		mExpBar.setListener(new YoProgressSprite.IProgressListener() {

			@Override
			public void onProgressFinished(float pPercentage) {
				// Once the fill reaches full, the bar's max is reset to the player's current max
				// experience, so further gain is measured against it.
				if (pPercentage >= 1) {
					Log.i("ResultHud", "ExpBar percent larger than 1");
					mExpBar.setMax(MainPlayer.getInstance().mPlayerData.getMaxExp());
				}
			}
		});
		mExpBar.setValue(mCurrentExp._getOriginalValue(), mCurrentMaxExp._getOriginalValue());

		Sprite expBaseBarSp = new Sprite(280, 108, getTexture("ResultExpBaseBar"));
		mWindow.attachChild(expBaseBarSp);

		mExpBarText = new YoText(expBaseBarSp, "Strok20", mCurrentExp._getOriginalValue().intValue() + "/" + mCurrentMaxExp._getOriginalValue().intValue(), 20);
		mExpBarText.setAutoAlignHorizontalCenter(expBaseBarSp);

		// Hidden text that only gives mExpBarJumper something to count on; the visible numbers are
		// written by mExpListener2.
		mExpBarText2 = new YoText(0, 0, "White20", 10);
		attachChild(mExpBarText2);
		mExpBarText2.setVisible(false);

		// Bonus experience button, parked far off screen until the experience count finishes.
		mBonusExpBtn = new YoTiledButton(mScene, 600, 150, 120, 50, getTiledTexture("TagBtn")) {

			@Override
			public void init() {
				Sprite _img = new Sprite(-28, -6, 60, 60, ResultHud.this.getTexture("CahsItemIcon0"));
				attachChild(_img);

				YoText _text = new YoText(this, "White20", "經驗加倍");
				_text.setColor(0f);
			}

			@Override
			public void onClickedEvent() {
				YesNoWindow.getInstance().setText("", "使用1鑽石讓經驗加倍!");
				YesNoWindow.getInstance().show(new YesNoWindow.IYesNoWindowEvent() {

					@Override
					public void onYesClicked(Window pWindow) {
						pWindow.hide();

						// With no diamonds, the player is sent to the diamond shop instead of
						// being charged.
						if (Bag.getInstance().mWarehouse.mDiamond._getOriginalValue().intValue() <= 0) {
							OkWindow.getInstance().setText("鑽石不足!", "鑽石可使用Y幣購買");
							OkWindow.getInstance().show(new OkWindow.IOkWindowEvent() {

								@Override
								public void onOkClicked() {
									playSound("Click");
									OkWindow.getInstance().hide();
									BuyDiamondHud.getInstance().setHideHandler(null);
									BuyDiamondHud.getInstance().show();
								}
							});
						}

						else {
							GameAnalytics.newDesignEvent("Reduce Diamond : Ticket : Exp ", 1f);
							// Charges one diamond, then shows the gain doubled: the counter runs
							// from mExp to 2 * mExp and the bar text counts up by mExp. mExp
							// itself is not changed; the extra mExp goes to the player directly,
							// so a 50 gain displays 100 and the player receives 50 more.
							Bag.getInstance().modifyDiamond(-1);

							mExpJumper.toNumber(mExp._getOriginalValue(), mExp._getOriginalValue().intValue() * 2, mExpListener);
							mExpBarJumper.toNumber(mCurrentExp._getOriginalValue(), mCurrentExp._getOriginalValue().intValue() + mExp._getOriginalValue().intValue(), mExpListener2);
							Log.i("ResultHud", "Exp:" + mExp._getOriginalValue().intValue());
							mExpBar.modifyCurrentValue(mExp._getOriginalValue());

							// When addExp reports a level-up, the overlay is opened here directly
							// rather than through mIsLvUp. The player is then saved and the button
							// hidden.
							if (MainPlayer.getInstance().mPlayerData.addExp(mExp._getOriginalValue())) {
								onLevelUp();
							}

							MainPlayer.getInstance().save();

							mBonusExpBtn.setVisible(false);
						}
					}

					@Override
					public void onNoClicked(Window pWindow) {
						pWindow.hide();
					}
				});

				playSound("Click");
			}
		};
		mWindow.attachChild(mBonusExpBtn);
		mBonusExpBtn.setPosition(10000, 10000);

		// One-click sell button; it stays invisible until the gold counter finishes.
		mSellBtn = new YoTiledButton(mScene, 595, 250, 120, 50, getTiledTexture("TagBtn")) {

			@Override
			public void init() {
				YoText _text = new YoText(this, "White20", "一鍵出售");
				_text.setColor(0f);
			}

			@Override
			public void onClickedEvent() {
				playSound("Click");

				// Opens the trade connection that hide later closes, then shows OneSellHud,
				// creating it on first use, and parks the OK button while that screen is open.
				mTradeMgr.connect(new TradeMgr.ITradeConnectionHandler() {

					@Override
					public void onConnected() {
					}
				});

				if (OneSellHud.instance == null) {
					OneSellHud.instance = new OneSellHud();
				}
				OneSellHud.instance.show();

				mOkBtn.setPosition(10000, 0);
			}
		};
		mWindow.attachChild(mSellBtn);

		mSellBtn.setVisible(false);

		// The arrows page through the loot and are only visible when there are more than six
		// entries.
		mLeftArrow = new YoButton(mScene, 90, 320, getTexture("ArrowBtn").deepCopy()) {

			@Override
			public void onClickedEvent() {
				playSound("Click");
				changeLootPage(-1);
			}
		};
		mWindow.attachChild(mLeftArrow);

		mRightArrow = new YoButton(mScene, 660, 320, getTexture("ArrowBtn").deepCopy()) {

			@Override
			public void onClickedEvent() {
				playSound("Click");
				changeLootPage(1);
			}
		};
		mWindow.attachChild(mRightArrow);
		mRightArrow.setFlippedHorizontal(true);

		// Finishes the result. It hides this screen, which closes the trade connection, pays mGold
		// into the bag (rank bonus and any sales included), and moves to the village scene.
		mOkBtn = new YoButton(mScene, 302, 373, getTexture("ResultBtn")) {

			@Override
			public void onClickedEvent() {
				ResultHud.this.hide();
				playSound("Click");
				CopyDir.getInstance().copySave();
				GameAnalytics.newDesignEvent("Add Gold : Battle", (float) mGold._getOriginalValue().intValue());
				Bag.getInstance().modifyGold(mGold._getOriginalValue());
				GameHud.getInstance().resetBtn();
				GameHud.getInstance().hide();

				// Before each entry, the bag's list is reloaded and room is checked with
				// addItemToVBag. An entry is added to the bag only when that check passes.
				for (BaseItem e : mLootDataList) {
					Bag.getInstance().loadBagToVBagList();

					if (Bag.getInstance().addItemToVBag(e, false)) {
						Bag.getInstance().addItem(e);
					}
				}

				toScene("VillageScene");
			}
		};
		mWindow.attachChild(mOkBtn);

		// Invisible full-screen button whose click only logs; hide moves it off screen.
		mBgBtn = new YoButton(mScene, 0, 0, 800, 480, getTexture("White")) {

			@Override
			public void onClickedEvent() {
				Log.e("ResultHud", "mBgBtn : click");
			}
		};
		attachChild(mBgBtn);
		mBgBtn.setAlpha(0);

		// With a pending level-up, the OK button stays off screen until the overlay is dismissed.
		if (mIsLvUp) {
			mOkBtn.setPosition(10000, 0);
		}

		// This uses mWindow, mOkBtn, mSellBtn and mGoldText, so it must come after they are
		// created above.
		reloadLootPage();

		mExpText.setText(mExp + "");
		mGoldText.setText(mGold + "");

		// Counters survive between shows; only their target text is swapped.
		if (mExpJumper == null) {
			mExpJumper = new YoJumpNumber(mExpText);
		} else {
			mExpJumper.setText(mExpText);
		}

		if (mGoldJumper == null) {
			mGoldJumper = new YoJumpNumber(mGoldText);
		} else {
			mGoldJumper.setText(mGoldText);
		}

		if (mExpBarJumper == null) {
			mExpBarJumper = new YoJumpNumber(mExpBarText2);
		} else {
			mExpBarJumper.setText(mExpBarText2);
		}

		mLvUpBg = new Sprite(180, -10, 430, 500, getTexture("LvUpBg"));
		attachChild(mLvUpBg);
		mLvUpBg.setVisible(false);

		mLvUpSword = new Sprite(350, -300, getTexture("LvUpSword"));
		mLvUpSword.setVisible(false);
		attachChild(mLvUpSword);

		// Both wings start folded at -90 and 90 degrees, invisible, each turning about its inner
		// bottom corner; onLevelUp rotates them to 0 to open them.
		mLvUpLWing = new Sprite(-80, 50, getTexture("LvUpWing"));
		mLvUpLWing.setRotation(-90f);
		mLvUpLWing.setAlpha(0f);
		mLvUpLWing.setRotationCenter(mLvUpLWing.getWidth(), mLvUpLWing.getHeight());
		mLvUpSword.attachChild(mLvUpLWing);

		mLvUpRWing = new Sprite(73, 50, getTexture("LvUpWing").deepCopy());
		mLvUpRWing.setRotation(90f);
		mLvUpRWing.setAlpha(0f);
		mLvUpRWing.setFlippedHorizontal(true);
		mLvUpRWing.setRotationCenter(0, mLvUpLWing.getHeight());
		mLvUpSword.attachChild(mLvUpRWing);

		mLevelUp = new Sprite(255, 200, getTexture("LevelUp"));
		mLevelUp.setVisible(false);
		attachChild(mLevelUp);

		final Sprite sword1 = new Sprite(0, 0, getTexture("ResultSword"));
		attachChild(sword1);
		final Sprite sword2 = new Sprite(0, 0, getTexture("ResultSword"));
		attachChild(sword2);

		final Sprite shield = new Sprite(0, 0, getTexture("ResultShield"));
		attachChild(shield);
		shield.setVisible(false);

		// Two copies of the light sit on the shield. One rotates, pulses and scales with normal
		// blending; the other spins the opposite way with additive blending.
		final Sprite light = new Sprite(33, 60, 200, 209, getTexture("ResultLight"));
		light.setAlpha(0.6f);
		shield.attachChild(light);

		final Sprite light2 = new Sprite(33, 60, 200, 209, getTexture("ResultLight"));
		light2.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
		shield.attachChild(light2);

		light.registerEntityModifier(new LoopEntityModifier(new RotationModifier(3, 0, -360)));
		light.registerEntityModifier(new LoopEntityModifier(new SequenceEntityModifier(new AlphaModifier(0.5f, 0.8f, 0.2f), new AlphaModifier(0.5f, 0.2f,
				0.8f))));
		light.registerEntityModifier(new LoopEntityModifier(new SequenceEntityModifier(new ScaleModifier(0.25f, 1.25f, 1.1f),
				new ScaleModifier(0.25f, 1.1f, 1.25f))));

		light2.registerEntityModifier(new LoopEntityModifier(new RotationModifier(2, 0, 360)));

		// The rank tile is chosen by pLv and stays transparent until the white flash ends.
		final TiledSprite rankSprite = new TiledSprite(85, 119, getTiledTexture("Rank"));
		shield.attachChild(rankSprite);
		rankSprite.setCurrentTileIndex(pLv);
		rankSprite.setAlpha(0f);

		sword1.setRotation(-45f);
		sword2.setRotation(45f);
		// The swords start off screen at the upper corners and fall together to x 350, y 0 over
		// 0.75 seconds; sword2's listener runs the rest of the intro.
		sword1.setPosition(-450, -1080);
		sword2.setPosition(1150, -1080);

		final Sprite white = new Sprite(0, 0, 800, 480, getTexture("White"));
		attachChild(white);
		white.setVisible(false);

		sword1.registerEntityModifier(new MoveModifier(0.75f, -450, 350, -800, 0, EaseStrongIn.getInstance()));
		sword2.registerEntityModifier(new MoveModifier(0.75f, 1150, 350, -800, 0, new YoIEntityModifierListener() {

			@Override
			public void onModifierStarted(IEntity pItem) {

			}

			@Override
			public void onModifierFinished(IEntity pItem) {
				playSound("SwordIn");

				// Both swords and the shield are centred on the 800-wide screen, so a 100-wide
				// sword lands at x 350.
				sword1.setPosition(400 - sword1.getWidth() / 2, sword1.getY());
				sword2.setPosition(400 - sword2.getWidth() / 2, sword2.getY());

				shield.setPosition(400 - shield.getWidth() / 2, 240 - shield.getWidth() / 2);

				white.setVisible(true);
				// After 0.15 seconds the white flash fades over 0.2 seconds; only then can a tap
				// hide the rank.
				white.registerEntityModifier(new SequenceEntityModifier(new DelayModifier(0.15f), new AlphaModifier(0.2f, 1, 0,
						new YoIEntityModifierListener() {

							@Override
							public void onModifierStarted(IEntity pItem) {
							}

							@Override
							public void onModifierFinished(IEntity pItem) {
								mCanHideRank = true;
								rankSprite.registerEntityModifier(new AlphaModifier(0.3f, 0f, 1f));
							}
						})));

				shield.setVisible(true);
			}
		}, EaseStrongIn.getInstance()));

		// Full-screen invisible tap catcher that ignores taps until mCanHideRank is set. The first
		// accepted tap parks it and clears the flag, so the outro runs once.
		mBlockButton = new YoButton(mScene, 0, 0, 800, 480, getTexture("White")) {

			@Override
			public void onClickedEvent() {
				if (mCanHideRank) {
					mBlockButton.setPosition(10000, 10000);
					mCanHideRank = false;
					rankSprite.registerEntityModifier(new AlphaModifier(0.3f, 1f, 0f));

					light.clearEntityModifiers();
					light2.clearEntityModifiers();

					// The light loops are stopped and replaced with a single fade so the shield
					// can leave.
					light.registerEntityModifier(new SequenceEntityModifier(new DelayModifier(0.2f), new AlphaModifier(0.3f, 1f, 0f)));
					light2.setVisible(false);

					// One-shot timer that plays the leaving sound 0.6 seconds after the tap.
					new YoTimer(0.6f, false) {

						@Override
						public void onTimePassed() {
							playSound("SwordOut");
							stop();
						}
					}.start();

					// After 0.4 seconds each sword slides 400 pixels down and outward.
					sword1.registerEntityModifier(new SequenceEntityModifier(new DelayModifier(0.4f), new MoveModifier(0.5f, sword1.getX(), sword1.getX() + 400,
							sword1.getY(), sword1.getY() + 400, EaseStrongIn.getInstance())));

					sword2.registerEntityModifier(new SequenceEntityModifier(new DelayModifier(0.4f), new MoveModifier(0.5f, sword2.getX(), sword2.getX() - 400,
							sword2.getY(), sword2.getY() + 400, EaseStrongIn.getInstance())));

					shield.registerEntityModifier(new SequenceEntityModifier(new DelayModifier(0.4f), new AlphaModifier(0.5f, 1f, 0f,
							new YoIEntityModifierListener() {

								@Override
								public void onModifierStarted(IEntity pItem) {
								}

								@Override
								public void onModifierFinished(IEntity pItem) {
									// When the shield has faded, the window drops from -520 to 0
									// with a bounce. Its landing starts the three counters and the
									// bar, whose listeners then reveal the sell button, the bonus
									// button and, if pending, the level-up overlay.
									mWindowLayer.registerEntityModifier(new MoveYModifier(1f, -520, 0, new YoIEntityModifierListener() {

										@Override
										public void onModifierStarted(IEntity pItem) {

										}

										@Override
										public void onModifierFinished(IEntity pItem) {
											mGoldJumper.toNumber(0, mGold._getOriginalValue(), mJumpNumberListener);
											mExpJumper.toNumber(0, mExp._getOriginalValue(), mExpListener);

											Log.i("ResultHud", "exp" + mCurrentExp._getOriginalValue().intValue());
											// The bar text counts up to the player's stored
											// experience, not to mCurrentExp + mExp.
											mExpBarJumper.toNumber(mCurrentExp._getOriginalValue(), MainPlayer.getInstance().mPlayerData.getExp(), mExpListener2);
											mExpBar.modifyCurrentValue(mExp._getOriginalValue());
										}
									}, EaseBounceOut.getInstance()));
								}
							})));

				}
			}
		};
		mBlockButton.setAlpha(0f);
		attachChild(mBlockButton);

		// Reset on each show so the new level-up overlay cannot be skipped before its wings have
		// opened.
		mIsCanSkipLvUpEffect = false;
		// Tap catcher for the level-up overlay. It ignores taps until mIsCanSkipLvUpEffect is set,
		// then restores the OK button and animates the overlay out.
		mLvUpBgBtn = new YoButton(mScene, 0, 0, 800, 480, getTexture("White")) {

			@Override
			public void onClickedEvent() {
				if (mIsCanSkipLvUpEffect) {
					mOkBtn.setTouchAreaEnabled(true);

					playSound("Click");

					mLvUpBgBtn.setPosition(10000, 10000);

					mOkBtn.setPosition(302, 373);

					mLvUpBg.registerEntityModifier(new ScaleModifier(0.3f, 1.0f, 0f, 1, 1));

					mLvUpSword.registerEntityModifier(new MoveYModifier(0.5f, 75, 0f));
					mLvUpSword.registerEntityModifier(new AlphaModifier(0.5f, 1f, 0f));
					mLvUpLWing.registerEntityModifier(new AlphaModifier(0.5f, 1f, 0f));
					mLvUpRWing.registerEntityModifier(new AlphaModifier(0.5f, 1f, 0f));

					mLevelUp.registerEntityModifier(new MoveYModifier(0.5f, 10, -10));
					mLevelUp.registerEntityModifier(new AlphaModifier(0.5f, 1f, 0f));

					// The four stat rows leave in alternating directions, each 0.1 seconds after
					// the previous one, and all start from mPowerEntity's x.
					mPowerEntity.registerEntityModifier(new SequenceEntityModifier(new MoveXModifier(0.5f, mPowerEntity.getX(), 2000)));

					mLVEntity.registerEntityModifier(new SequenceEntityModifier(new DelayModifier(0.1f), new MoveXModifier(0.5f, mPowerEntity.getX(),
							-2000)));
					mHPEntity.registerEntityModifier(new SequenceEntityModifier(new DelayModifier(0.2f), new MoveXModifier(0.5f, mPowerEntity.getX(),
							2000)));
					mMPEntity.registerEntityModifier(new SequenceEntityModifier(new DelayModifier(0.3f), new MoveXModifier(0.5f, mPowerEntity.getX(),
							-2000)));

				}
			}
		};
		attachChild(mLvUpBgBtn);
		mLvUpBgBtn.setAlpha(0f);

		// Without a level-up, the overlay's tap catcher is parked so it cannot take taps.
		if (mIsLvUp == false) {
			mLvUpBgBtn.setPosition(10000, 0);
		}

		// The level-up rows are built hidden and parked; onLevelUp positions and shows them.
		mPowerEntity = new Entity();
		mPowerEntity.setVisible(false);

		attachChild(mPowerEntity);

		mPowerUpEntity = new Entity(0, 0);
		mPowerEntity.attachChild(mPowerUpEntity);

		mPowerRestoreEntity = new Entity(0, 0);
		mPowerEntity.attachChild(mPowerRestoreEntity);

		mLVEntity = new Entity(300, 300);
		mLVEntity.setVisible(false);
		attachChild(mLVEntity);

		mHPEntity = new Entity(300, 300);
		mHPEntity.setVisible(false);
		attachChild(mHPEntity);

		mMPEntity = new Entity(300, 300);
		mMPEntity.setVisible(false);
		attachChild(mMPEntity);

		mPowerEntity.setPosition(-10000, -10000);
		mPowerRestoreEntity.setVisible(false);
		mPowerUpEntity.setVisible(false);

		// The feather emitters sit left and right of the sword (x 340 and 460) with opposite
		// velocities, and stay paused until onLevelUp opens the wings.
		YoEmitter.Param emitterParm = new YoEmitter.Param(getTexture("Feather"), 100, 200, 10);
		emitterParm.rotationInit();
		emitterParm.velocityInit(-200f);
		emitterParm.mX = 340f;
		emitterParm.mY = 170f;
		emitterParm.mWidth = 800f;
		emitterParm.mHeight = 480f;
		emitterParm.scaleInit(1.5f);
		emitterParm.mType = YoEmitter.EmitterType.POINT;
		emitterParm.mMinLifeTime = 200f;
		emitterParm.mMaxLifeTime = 200f;
		emitterParm.mSourceBlendFunction = GLES20.GL_SRC_ALPHA;
		emitterParm.mDestinationBlendFunction = GLES20.GL_ONE_MINUS_SRC_ALPHA;
		mFeatherLEmitter = new YoEmitter(emitterParm);
		attachChild(mFeatherLEmitter);
		mFeatherLEmitter.addAlphaModifier(0, 1, 0, 0.5f);
		mFeatherLEmitter.addAlphaModifier(1, 0, 1, 2f);
		mFeatherLEmitter.pause();

		emitterParm = new YoEmitter.Param(getTexture("Feather"), 100, 200, 10);
		emitterParm.rotationInit();
		emitterParm.velocityInit(200f);
		emitterParm.mX = 460f;
		emitterParm.mY = 170f;
		emitterParm.mWidth = 800f;
		emitterParm.mHeight = 480f;
		emitterParm.scaleInit(1.5f);
		emitterParm.mType = YoEmitter.EmitterType.POINT;
		emitterParm.mMinLifeTime = 200f;
		emitterParm.mMaxLifeTime = 200f;
		emitterParm.mSourceBlendFunction = GLES20.GL_SRC_ALPHA;
		emitterParm.mDestinationBlendFunction = GLES20.GL_ONE_MINUS_SRC_ALPHA;
		mFeatherREmitter = new YoEmitter(emitterParm);
		attachChild(mFeatherREmitter);
		mFeatherREmitter.addAlphaModifier(0, 1, 0, 0.5f);
		mFeatherREmitter.addAlphaModifier(1, 0, 1, 2f);

		mFeatherREmitter.pause();

		Sprite powerSp = new Sprite(15, -15, getTexture("PowerIcon"));
		mPowerEntity.attachChild(powerSp);

		mRestoreSprite = new Sprite(70, 0, getTexture("ResultPowerRecover"));
		mPowerRestoreEntity.attachChild(mRestoreSprite);

		mCurrentPowerText = new YoSpriteText(70, 0, "n", 35);
		mPowerUpEntity.attachChild(mCurrentPowerText);

		mNextPowerText = new YoSpriteText(130, 0, "n", 35);
		mPowerUpEntity.attachChild(mNextPowerText);

		Sprite lvSp = new Sprite(0, 50, getTexture("ResultLv"));
		mLVEntity.attachChild(lvSp);

		Sprite hpSp = new Sprite(0, 90, getTexture("ResultHp"));
		mHPEntity.attachChild(hpSp);

		Sprite mpSp = new Sprite(0, 130, getTexture("ResultMp"));
		mMPEntity.attachChild(mpSp);

		Sprite plusSp = new Sprite(70, 90, getTexture("NumberPlus"));
		mHPEntity.attachChild(plusSp);

		plusSp = new Sprite(70, 130, getTexture("NumberPlus"));
		mMPEntity.attachChild(plusSp);

		mCurrentLvText = new YoSpriteText(70, 50, "n", 35);
		mLVEntity.attachChild(mCurrentLvText);

		mNextLvText = new YoSpriteText(130, 50, "n", 35);
		mLVEntity.attachChild(mNextLvText);

		// onLevelUp overwrites these texts with the actual HP and MP gain.
		mHpPlusText = new YoSpriteText(100, 90, "n", 35, "10");
		mHPEntity.attachChild(mHpPlusText);

		mMpPlusText = new YoSpriteText(100, 130, "n", 35, "10");
		mMPEntity.attachChild(mMpPlusText);

		mLvArrow = new Sprite(100, 55, getTexture("LvUpArrow"));
		mLVEntity.attachChild(mLvArrow);

		mPowerArrow = new Sprite(100, 5, getTexture("LvUpArrow"));
		mPowerUpEntity.attachChild(mPowerArrow);

		resetBGBlockBtn();
	}

	/**
	 * Rebuilds the loot grid from mLootDataList and recomputes the summary flags. The sell methods
	 * change only the list and the gold, so a sale appears in the grid only after this runs again.
	 * It uses widgets created in show and must run after it.
	 */
	public void reloadLootPage() {
		mOkBtn.setPosition(302, 373);

		mIsHave3RareEquip = mIsHave4RareEquip = mIsHave5RareEquip = false;

		mIsHaveEquip = false;

		mIsHaveEnhanceRock = mIsHaveModifyRock = mIsHaveAttributeRock = false;

		mIsHaveRock = false;

		// Old pages are only hidden and parked, not detached, before the list drops them.
		for (Entity e : mLootPageList) {
			e.setPosition(10000, 10000);
			e.setVisible(false);
		}

		mLootPageList.clear();

		if (mLootDataList.size() > 6) {
			_setArrowVisible(true);
		} else {
			_setArrowVisible(false);
		}

		mPage = 0;

		Entity _page = null;

		// Every sixth entry starts a new page, which stays parked until chosen. Cells are 80
		// pixels apart starting at x 160, so entry 7 lands on page 1, slot 1, at x 240.
		for (int i = 0; i < mLootDataList.size(); i++) {
			if (i % 6 == 0) {
				_page = new Entity();
				_page.setPosition(-10000, -10000);
				mWindow.attachChild(_page);
				mLootPageList.add(_page);
			}

			final BaseItem item = mLootDataList.get(i);

			final TiledSprite grid = new TiledSprite((i % 6 * 80) + 160, 300, getTiledTexture("BagGrid").deepCopy());

			// Equipment sets the cell's tile by rarity and sets one rarity flag: up to 3, exactly
			// 4 or exactly 5; a rarity above 5 sets none.
			if (ItemType.isType(item, 1)) {
				int rareLv = ((Equipment) item).mRareLv._getOriginalValue();
				grid.setCurrentTileIndex(rareLv);
				mIsHaveEquip = true;

				if (rareLv <= 3) {
					mIsHave3RareEquip = true;
				} else if (rareLv <= 4) {
					mIsHave4RareEquip = true;
				} else if (rareLv <= 5) {
					mIsHave5RareEquip = true;
				}
			}

			int _itemID = item.mItemID._getOriginalValue();

			// Ids from 20018 to 49999 count as rocks: below 40010 as enhance, below 40100 as
			// modify, and the rest as attribute.
			if (_itemID > 20017 && _itemID < 50000) {
				mIsHaveRock = true;

				if (_itemID < 40010) {
					mIsHaveEnhanceRock = true;
				} else if (_itemID < 40100) {
					mIsHaveModifyRock = true;
				} else {
					mIsHaveAttributeRock = true;
				}
			}

			_page.attachChild(grid);

			// Each icon button is centred in its cell. Its select box is attached to the cell and
			// shown for items the player keeps.
			YoButton itemImage = new YoButton(mScene, 0, 0, getTexture(item.getIconName())) {
				Sprite selectbox;

				@Override
				public void init() {
					selectbox = new Sprite(0, 0, ResultHud.this.getTexture("SelectBox"));
					grid.attachChild(selectbox);

					if (getIsSellable(item)) {
						selectbox.setVisible(false);
					} else {
						selectbox.setVisible(true);
					}
				}

				@Override
				public void onClickedEvent() {
					playSound("Click");

					boolean _isEnhanced = false;

					for (BaseItem e : mBeEnchancedList) {
						if (e == item) {
							_isEnhanced = true;
							break;
						}
					}

					// Equipment that is not a potion and not yet marked for enhance opens the
					// enhance panel; every other item opens the hold panel. Button 2 marks the
					// item for enhance, and button 1 toggles keep.
					if (!_isEnhanced && ItemType.isType(item, 1) && item.mItemType._getOriginalValue().intValue() != ItemType.POTION) {
						ItemPanelMgr.getInstance().mMainPanel.showItem_enhanceLoot(item, new ItemPanelMgr.IEquipHandler() {

							@Override
							public void onButton2Event() {
								mBeEnchancedList.add(item);
							}

							@Override
							public void onButton1Event() {
								// A sellable item is added to the keep list once, since the
								// reference scan avoids duplicates, and gets its box; a kept item
								// is removed and loses it.
								if (getIsSellable(item)) {
									boolean _canAdd = true;

									for (BaseItem e : mBeKeepedList) {
										if (e == item) {
											_canAdd = false;
											break;
										}
									}

									if (_canAdd) {
										mBeKeepedList.add(item);
										selectbox.setVisible(true);
									}
								} else {
									mBeKeepedList.remove(item);
									selectbox.setVisible(false);
								}
							}
						});
					}

					else {
						ItemPanelMgr.getInstance().mMainPanel.showItem_holdLoot(item, new ItemPanelMgr.IEquipHandler() {

							@Override
							public void onButton1Event() {
								if (getIsSellable(item)) {
									boolean _canAdd = true;

									for (BaseItem e : mBeKeepedList) {
										if (e == item) {
											_canAdd = false;
											break;
										}
									}

									if (_canAdd) {
										mBeKeepedList.add(item);
										selectbox.setVisible(true);
									}
								} else {
									mBeKeepedList.remove(item);
									selectbox.setVisible(false);
								}
							}
						});
					}
				}
			};
			grid.attachChild(itemImage);

			itemImage.setPosition((grid.getWidth() - itemImage.getWidth()) / 2, (grid.getHeight() - itemImage.getHeight()) / 2);

			// An amount of 1 shows no number.
			if (item.mAmount._getOriginalValue().intValue() > 1) {
				YoText amountText = new YoText(0, 45, "Strok30", "", 3);
				grid.attachChild(amountText);
				amountText.setText(item.mAmount._getOriginalValue().intValue() + "");
			}
		}

		// The first page is shown and mPage was reset, so paging starts again from page 0.
		if (mLootPageList.size() > 0) {
			mLootPageList.get(0).setPosition(0, 0);
		}

		mGoldText.setText("" + mGold._getOriginalValue().intValue());

		// With no equipment and no rocks there is nothing for the one-click sell to act on, so its
		// button is parked.
		if (!mIsHaveEquip && !mIsHaveRock) {
			mSellBtn.setPosition(10000, 10000);
		}

		resetBGBlockBtn();
	}

	/**
	 * Called after show builds the screen, after each loot reload and when the gold count ends; it
	 * switches the background button's touch area off and on again.
	 */
	public void resetBGBlockBtn() {
		mBgBtn.setTouchAreaEnabled(false);
		mBgBtn.setTouchAreaEnabled(true);
	}

	/**
	 * Sells all equipment with rarity up to pRank that is not kept, adding each item's getPrice to
	 * mGold. Matches are collected first and removed afterwards, because removing inside the index
	 * loop would shift the list and skip the next entry.
	 */
	public void sellEquip(int pRank) {
		ArrayList<BaseItem> _tempList = new ArrayList<BaseItem>();

		for (int i = 0; i < mLootDataList.size(); i++) {
			BaseItem _item = mLootDataList.get(i);

			if (ItemType.isType(_item, 1)) {
				Equipment _equip = (Equipment) _item;

				if (_equip.mRareLv._getOriginalValue().intValue() <= pRank && getIsSellable(_item)) {
					mGold.add(_equip.getPrice());
					_tempList.add(_item);
				}
			}
		}

		for (BaseItem e : _tempList) {
			mLootDataList.remove(e);
		}

		_tempList.clear();
	}

	/**
	 * Sells every loot entry with an id from 40000 to 49999 that is not kept, paying the trade
	 * manager's stock price times the amount; a price of 30 with amount 4 adds 120. Ids 20018 to
	 * 39999 count as rocks in reloadLootPage but are not sold here.
	 */
	public void sellAllRock() {
		ArrayList<BaseItem> _tempList = new ArrayList<BaseItem>();

		for (int i = 0; i < mLootDataList.size(); i++) {
			BaseItem _item = mLootDataList.get(i);
			int _itemID = _item.mItemID._getOriginalValue();

			if (_itemID >= 40000 && _itemID < 50000 && getIsSellable(_item)) {
				mGold.add(mTradeMgr.getStockPrice(_itemID) * _item.mAmount._getOriginalValue().intValue());
				_tempList.add(_item);
			}
		}

		for (BaseItem e : _tempList) {
			mLootDataList.remove(e);
		}

		_tempList.clear();
	}

	/**
	 * Returns true unless this exact object is in the keep list; equal but distinct items do not
	 * match.
	 */
	public boolean getIsSellable(BaseItem pItem) {
		for (BaseItem e : mBeKeepedList) {
			if (e == pItem) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Opens the level-up overlay and fills its rows from the player's data. It is reached from
	 * mExpListener when setLvUp(true) was given, and from the bonus button when addExp reports a
	 * level-up.
	 */
	private void onLevelUp() {
		mOkBtn.setPosition(10000, 0);

		mBlockButton.setTouchAreaEnabled(false);

		mLvUpBgBtn.setPosition(0, 0);

		mLVEntity.setVisible(true);
		mHPEntity.setVisible(true);
		mMPEntity.setVisible(true);
		mPowerEntity.setVisible(true);
		mLevelUp.setVisible(true);
		mPowerUpEntity.setVisible(false);
		mPowerRestoreEntity.setVisible(false);

		mPowerEntity.setPosition(300, 300);
		mLVEntity.setPosition(300, 300);
		mHPEntity.setPosition(300, 300);
		mMPEntity.setPosition(300, 300);

		// The background scales in over 0.3 seconds, playing a sound on start and the level-up
		// music on finish.
		mLvUpBg.registerEntityModifier(new SequenceEntityModifier(new ScaleModifier(0.3f, 0f, 1f, 1, 1, new IEntityModifier.IEntityModifierListener() {

			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
				playSound("SwordIn");
				mLvUpBg.setVisible(true);
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				playMusic("LvUpBgm");
			}
		}), new DelayModifier(1.8f)));

		mLevelUp.registerEntityModifier(new MoveYModifier(0.6f, 200f, 10, EaseStrongIn.getInstance()));

		mLvUpSword.registerEntityModifier(new MoveYModifier(0.7f, -300f, 75f, EaseExponentialOut.getInstance()));
		mLvUpSword.setVisible(true);

		// After a 1 second delay, each wing turns to 0 degrees over 0.3 seconds and fades in. The
		// left wing's finish enables skipping, so the overlay cannot be dismissed during the first
		// 1.3 seconds.
		mLvUpLWing.registerEntityModifier(new SequenceEntityModifier(new DelayModifier(1f), new RotationModifier(0.3f, -90f, 0f,
				new YoIEntityModifierListener() {

					@Override
					public void onModifierStarted(IEntity pItem) {
					}

					@Override
					public void onModifierFinished(IEntity pItem) {
						playSound("LevelUp");
						mFeatherLEmitter.resume();
						mIsCanSkipLvUpEffect = true;
					}
				})));

		mLvUpLWing.registerEntityModifier(new SequenceEntityModifier(new DelayModifier(1f), new AlphaModifier(0.2f, 0.1f, 1f)));

		mLvUpRWing.registerEntityModifier(new SequenceEntityModifier(new DelayModifier(1f), new RotationModifier(0.3f, 90f, 0f,
				new YoIEntityModifierListener() {

					@Override
					public void onModifierStarted(IEntity pItem) {
						playSound("Wind");
					}

					@Override
					public void onModifierFinished(IEntity pItem) {
						mFeatherREmitter.resume();
					}
				})));

		mLvUpRWing.registerEntityModifier(new SequenceEntityModifier(new DelayModifier(1f), new AlphaModifier(0.2f, 0.1f, 1f)));

		PlayerData pd = MainPlayer.getInstance().mPlayerData;
		mPowerEntity.setPosition(300, 300);
		mCurrentLvText.setText(pd.getLevel() - 1 + "");
		mNextLvText.setText(pd.getLevel() + "");

		// The arrow and the next value are placed using the measured text widths, 10 pixels apart.
		mLvArrow.setPosition(mCurrentLvText.getX() + mCurrentLvText.getWidth() + 10, mLvArrow.getY());
		mNextLvText.setPosition(mLvArrow.getX() + mLvArrow.getWidth() + 10, mNextLvText.getY());

		// The gain is 10 per level since mCurrentLevel, so going from 4 to 6 shows 20.
		// mCurrentLevel is updated next, so a second call from the bonus button counts only the
		// new levels.
		mHpPlusText.setText((pd.getLevel() - mCurrentLevel._getOriginalValue().intValue()) * 10 + "");
		mMpPlusText.setText((pd.getLevel() - mCurrentLevel._getOriginalValue().intValue()) * 10 + "");

		mCurrentLevel._generateCheckValue(pd.getLevel());
		mCurrentExp._generateCheckValue(pd.getExp());
		mCurrentMaxExp._generateCheckValue(pd.getMaxExp());

		// Every fifth level raises the max power, otherwise power is only restored
		if (pd.getLevel() % 5 == 0) {
			// At level 10, for example, the row shows the max power minus one, an arrow, then the
			// max power.
			mPowerUpEntity.setVisible(true);
			mCurrentPowerText.setText((MainPlayer.getInstance().getMaxPower() - 1) + "");
			mNextPowerText.setText(MainPlayer.getInstance().getMaxPower() + "");

			mPowerArrow.setPosition(mCurrentPowerText.getX() + mCurrentPowerText.getWidth() + 10, mPowerArrow.getY());
			mNextPowerText.setPosition(mPowerArrow.getX() + mPowerArrow.getWidth() + 10, mNextPowerText.getY());
		} else {
			mPowerRestoreEntity.setVisible(true);
		}

		// Marks the player info as uploadable and sends the new level.
		WebCharInfoMgr.getInstance().mCanUploadPlayerInfo = true;
		WebCharInfoMgr.getInstance().updatePlayerInfo(pd.getLevel());
		WebCharInfoMgr.getInstance().uploadPlayerInfo();

	}

	@Override
	public void hide() {
		// Closes the trade connection opened by the sell button and parks the background button.
		super.hide();

		if (mTradeMgr != null) {
			mTradeMgr.disconnect();
		}
		
		if (mBgBtn != null) {
			mBgBtn.setPosition(-1000, -1000);
		}

	}

}
