/*
 * Village hub scene. loadScene builds two one-second timers, and onEnterScene loads textures,
 * builds the HUD, menu buttons and mode selector, then starts the timers; the timers update
 * widgets created there, so that order matters. The lucky-spin countdown unlocks the bonus button
 * when it reaches zero. The power restore countdown adds one power per cooldown and keeps a
 * per-character cooldown list in seconds, and it stays idle until PowerRestoreMgr answers through
 * a callback that sets mPowerVeryify and restarts it. Entering also closes network connections,
 * shows conditional prompts and runs a once-only inventory scan whose results are logged; leaving
 * clears the scene and unloads its textures.
 */
package com.welmelor.bigRpg2.scene;

import android.view.KeyEvent;

import com.gameanalytics.android.GameAnalytics;
import com.welmelor.bigRpg2.BatteryLevel;
import com.welmelor.bigRpg2.DailyGiftMgr;
import com.welmelor.bigRpg2.PowerRestoreMgr;
import com.welmelor.bigRpg2.SaveKeyMgr;
import com.welmelor.bigRpg2.character.player.MainPlayer;
import com.welmelor.bigRpg2.character.player.PlayerData;
import com.welmelor.bigRpg2.character.player.PlayerEntity;
import com.welmelor.bigRpg2.hud.AddItemToBagCheck;
import com.welmelor.bigRpg2.hud.BuyDiamondHud;
import com.welmelor.bigRpg2.hud.DailyBonusWindow;
import com.welmelor.bigRpg2.hud.GameHud;
import com.welmelor.bigRpg2.hud.NoBtnWindow;
import com.welmelor.bigRpg2.hud.OkWindow;
import com.welmelor.bigRpg2.hud.PlayerTradeWindow;
import com.welmelor.bigRpg2.hud.SpinWheelWindow;
import com.welmelor.bigRpg2.hud.Window;
import com.welmelor.bigRpg2.hud.YesNoWindow;
import com.welmelor.bigRpg2.ids.ItemType;
import com.welmelor.bigRpg2.item.Bag;
import com.welmelor.bigRpg2.item.BaseItem;
import com.welmelor.bigRpg2.item.Check;
import com.welmelor.bigRpg2.item.Equipment;
import com.welmelor.bigRpg2.item.Warehouse;
import com.welmelor.bigRpg2.network.CmdList;
import com.welmelor.bigRpg2.network.GameClient;
import com.welmelor.bigRpg2.network.PlayerTradeClient;
import com.welmelor.bigRpg2.network.WebCharInfoMgr;
import com.welmelor.bigRpg2.quest.QuestMgr;
import com.welmelor.bigRpg2.trade.TradeMgr;
import com.welmelor.bigRpg2.widget.DiamondBar;
import com.welmelor.bigRpg2.widget.GoldBar;
import com.welmelor.bigRpg2.widget.PowerBar;
import com.welmelor.lib.YoActivity;
import com.welmelor.lib.YoScene;
import com.welmelor.lib.network.YoClient;
import com.welmelor.lib.rankPlat.YoRanking;
import com.welmelor.lib.special.YoAudioButton;
import com.welmelor.lib.special.YoFBButton;
import com.welmelor.lib.special.YoRateButton;
import com.welmelor.lib.util.YoInt;
import com.welmelor.lib.util.save.YoSaveFile;
import com.welmelor.lib.util.tool.YoTimer;
import com.welmelor.lib.util.widget.YoButton;
import com.welmelor.lib.util.widget.YoText;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.entity.modifier.AlphaModifier;
import org.anddev.andengine.entity.modifier.DelayModifier;
import org.anddev.andengine.entity.modifier.LoopEntityModifier;
import org.anddev.andengine.entity.modifier.MoveYModifier;
import org.anddev.andengine.entity.modifier.ParallelEntityModifier;
import org.anddev.andengine.entity.modifier.ScaleModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.sprite.Sprite;

public final class VillageScene extends YoScene
{
	/**
	 * Created on the first getInstance call and then reused, so fields such as mMode keep their
	 * values between visits to the scene.
	 */
	static VillageScene instance;
	public static VillageScene getInstance()
	{
		if (instance == null)
		{
			instance = new VillageScene();
		}
		return instance;
	}

	DiamondBar mDiamondBar;
	GoldBar mGoldBar;
	PowerBar mPowerBar;
	YoText mRestoreTimerText;
	YoText mLuckySpinTimerText;
	YoButton mBonusBtn;
	Sprite mBonusBtnLight;
	Sprite mGachaBtnLight;
	YoTimer mBonusTimer;
	public YoTimer mRestoreTimer;
	/**
	 * Lucky-spin wait in seconds: 5 * 60 = 300, which the countdown text shows as 05:00.
	 */
	YoInt mBounsTime = new YoInt(5 * 60);
	/**
	 * Seconds per restored power point: 30 * 60 = 1800, shown as 30:00 on the restore text.
	 */
	YoInt mRestoreCdTime = new YoInt(30 * 60);
    YoButton mSingleBtn;
    YoButton mMultiPlayerBtn;
    YoButton mPrivateBtn;
    YoButton mStartBtn;
    Sprite mPowerTimeBar;
    Sprite mNew0,mNew1;

	/**
	 * Play mode handed to StageScene, one of 0, 1 or 2, matching the three selector buttons; it
	 * survives between visits because the instance is reused.
	 */
	int mMode = 0;
	/**
	 * Whole minutes to subtract from the stored cooldown when the restore timer resets; the
	 * restore callbacks set it.
	 */
	int mPassTime = 0;

	ArrayList<Sprite> mPlayerList = new ArrayList<Sprite>();
	/**
	 * Remaining restore cooldown in seconds for each character, indexed by character ID; loadScene
	 * adds three entries, so an ID outside 0–2 throws on get or set.
	 */
	ArrayList<Integer> mPlayerCDTimeList = new ArrayList<Integer>();

	boolean mIsBonusAvailable = false;
	/**
	 * Blocks repeated start clicks once a scene change is under way; cleared on entering the scene
	 * and, on the mode 1 path, 0.5 s after the click.
	 */
	boolean mClickStart = false;
	/**
	 * When true on entry, the tutorial hints in onEnterScene may appear; it is cleared as soon as
	 * it is read.
	 */
	boolean mPlayerLose = false;
	/**
	 * Gate for the restore countdown: false on enter and exit until the PowerRestoreMgr callback
	 * sets it, so no power time is counted before that check answers.
	 */
	boolean mPowerVeryify = false;

	@Override
	public void loadScene()
	{
		// Counts down from mBounsTime once per second and writes mm:ss into mLuckySpinTimerText,
		// so it must not tick before that text is created in onEnterScene.
		mBonusTimer = new YoTimer(1)
		{
			YoInt counterTimer = new YoInt(mBounsTime);

			@Override
			public void onTimePassed()
			{
				counterTimer.add(-1);
				int minute = counterTimer._getOriginalValue() / 60;
				int second = counterTimer._getOriginalValue() % 60;
				mLuckySpinTimerText.setText((minute < 10 ? "0" : "") + minute + ":" + (second < 10 ? "0" : "") + second);

				// At zero the bonus becomes claimable: the countdown text hides, the glow starts,
				// and the timer pauses until claiming the bonus restarts it.
				if (counterTimer._getOriginalValue() <= 0)
				{
					mIsBonusAvailable = true;
					mLuckySpinTimerText.setVisible(false);
					setTimerBounsEffectVisible(true);
					pause();
				}
			}

			@Override
			public void reset()
			{
				// Besides the base reset, refills the countdown to the full wait.
				super.reset();
				counterTimer.set(mBounsTime);
			}
		};
		
		//restore timer
		for (int i = 0; i < 3; i++)
		{
			// One slot per character, each starting at a full 1800-second cooldown.
			mPlayerCDTimeList.add(mRestoreCdTime._getOriginalValue());
		}

		// Ticks once per second; Timer holds the current character's remaining seconds and only
		// counts down while power is below maximum and the restore check has answered.
		mRestoreTimer = new YoTimer(1)
		{
			int Timer = mRestoreCdTime._getOriginalValue();
			
			// execute every second
			@Override
			public void onTimePassed()
			{
				if(MainPlayer.getInstance().getPower()<MainPlayer.getInstance().getMaxPower()&&mPowerVeryify)
				{
					Timer--;
					mRestoreTimerText.setVisible(true);
					mPowerTimeBar.setVisible(true);
				}
				else
				{
					mRestoreTimerText.setVisible(false);
					mPowerTimeBar.setVisible(false);
				}
				
				// The current character's slot mirrors Timer, while every other slot keeps
				// dropping until it reaches 0, so other characters' cooldowns run on; e.g. slot 1
				// at 600 reads 599 after one tick while character 0 plays.
				for (int i = 0; i < mPlayerCDTimeList.size(); i++)
				{
					int CDTimer = 0;
					if(MainPlayer.getInstance().getCharID() == i&&mPowerVeryify)
					{
						CDTimer = Timer;
						mPlayerCDTimeList.set(i, CDTimer);
					}
					else
					{
						CDTimer = mPlayerCDTimeList.get(i);
						
						if(CDTimer > 0)
						{
							mPlayerCDTimeList.set(i, CDTimer-1);
						}
					}
				}
				

				// Formats the remaining seconds as zero-padded mm:ss, e.g. 1565 → 26 minutes, 5
				// seconds → 26:05.
				int minute = Timer / 60;
				int second = Timer % 60;
				mRestoreTimerText.setText((minute < 10 ? "0" : "") + minute + ":" + (second < 10 ? "0" : "") + second);
				// Cooldown finished: one power is added only if the total stays within the
				// maximum, then Timer and the character's slot both restart at the full cooldown.
				if(Timer <=0)
				{
					if(MainPlayer.getInstance().getPower()+1 <= MainPlayer.getInstance().getMaxPower())
					{
						MainPlayer.getInstance().modifyPower(1);
						updatHudInfo();
					}			
					Timer = mRestoreCdTime._getOriginalValue();
					mPlayerCDTimeList.set(MainPlayer.getInstance().getCharID(), mRestoreCdTime._getOriginalValue());
				}
			}
			
			// Recomputes Timer as the stored cooldown minus mPassTime minutes, e.g. 1200 − 4 × 60
			// = 960 seconds; at full power it refills the cooldown and hides the countdown
			// instead.
			@Override
			public void reset()
			{
				super.reset();
				
				int charID = MainPlayer.getInstance().getCharID();
				
				if(MainPlayer.getInstance().getPower() < MainPlayer.getInstance().getMaxPower())
				{
					Timer = mPlayerCDTimeList.get(charID) - mPassTime * 60;
					mRestoreTimerText.setVisible(true);
					mPowerTimeBar.setVisible(true);
					
					// If the elapsed time overran the stored cooldown, e.g. 100 − 240 = −140, one
					// power is granted and the countdown starts over at the full 1800 seconds.
					if(Timer < 0&&MainPlayer.getInstance().getPower()+1 <= MainPlayer.getInstance().getMaxPower())
					{
						MainPlayer.getInstance().modifyPower(1);
						Timer = mRestoreCdTime._getOriginalValue();
						mPlayerCDTimeList.set(charID, mRestoreCdTime._getOriginalValue());
						updatHudInfo();
					}
				}
				else
				{
					// At full power the slot is refilled, so a later drop in power starts from a
					// whole cooldown.
					Timer = mRestoreCdTime._getOriginalValue();
					mPlayerCDTimeList.set(charID, Timer);
					mRestoreTimerText.setVisible(false);
					mPowerTimeBar.setVisible(false);
				}
			}
			
			// Hides the countdown whenever the timer is paused, including the pause that follows
			// its start in onEnterScene.
			@Override
			public void pause()
			{
				super.pause();
				mRestoreTimerText.setVisible(false);
				mPowerTimeBar.setVisible(false);
			}
		};
		// restore timer end
	}

	@Override
	public void onEnterScene()
	{
		playMusic("VillageBgm");

		// Per-visit flags: a new start click is allowed, and restore counting waits for the
		// restore callback further down.
		mClickStart = false;
		mPowerVeryify = false;
		mScene.setTouchAreaBindingEnabled(true);

		setAdPosition(51);

		// Textures from these packs are marked for unloading, which onExitScene carries out.
		createNewTextureCreator_markUnload("GameLogoTexture.xml").createLocalTexture("GameLogo", 0);
		createNewTextureCreator_markUnload("VillageSceneTexture.xml").createLocalTexture("CharBtn", 2).createLocalTexture("ExitBtn", 7)
				.createLocalTexture("LoginAward", 10).createLocalTexture("QuestBtn", 14).createLocalTexture("ShopBtn", 18).createLocalTexture("OnlineShopBtn", 12)
				.createLocalTexture("StartBtn", 20).createLocalTexture("VillageBg", 21).createLocalTexture("DealBtn", 6).createLocalTexture("CtrlBg", 5)
				.createLocalTexture("FbBtn", 8).createLocalTexture("RateBtn", 16).createLocalTexture("MutilBtn", 11).createLocalTexture("SinglBtn", 19)
				.createLocalTexture("PrivateBtn", 13).createLocalTexture("Wheel", 22).createLocalTexture("WheelTip", 23).createLocalTexture("Congratulation", 4)
				.createLocalTexture("ClickScreen", 3).createLocalTexture("ShineEffect", 17).createLocalTexture("RankBtn", 15).createLocalTexture("BahaBtn", 1)
				.createLocalTexture("VoiceBtn", 0, 2, 1).createLocalTexture("GachaBtn", 9);

        // Opens the daily bonus window with the continuous-day count, but only when the player is
        // flagged for a daily bonus.
        DailyGiftMgr.getInstance().checkDailyGift(new DailyGiftMgr.ICheckGiftHandler()
        {
            @Override
            public void onDailyGift()
            {
                if(MainPlayer.getInstance().getIsDailyBonus())
                {
                    DailyBonusWindow.getInstance().setContinuiousDay(MainPlayer.getInstance().mContinuousDay._getOriginalValue());
                    DailyBonusWindow.getInstance().show();
                }
            }
        });
        
		// background
		Sprite bg = new Sprite(0, 0, getTexture("VillageBg"));
		mScene.attachChild(bg);
		// The background is stretched 10 pixels taller than its texture.
		bg.setHeight(bg.getHeight()+10);
		// ---------------------------------------------
		// gameHud
		mGoldBar = new GoldBar(5, 8);
		attachChild(mGoldBar);

		mDiamondBar = new DiamondBar(235, this);
		attachChild(mDiamondBar);

		// restore timer
		mPowerTimeBar = new Sprite(500, 50, getTexture("PowerTimeBar"));
		attachChild(mPowerTimeBar);
		mPowerTimeBar.setVisible(false);
		
		mRestoreTimerText = new YoText(12, 1, "White20", 20);
		mRestoreTimerText.setColor(0);
		mPowerTimeBar.attachChild(mRestoreTimerText);

		mPowerBar = new PowerBar(this);
		mScene.attachChild(mPowerBar);

		YoRateButton YoRateButton = new YoRateButton(this, getTexture("RateBtn"));
		YoRateButton.setClickSound("Click");
		mScene.attachChild(YoRateButton);

		YoFBButton YoFBButton = new YoFBButton(this, getTexture("FbBtn"));
		YoFBButton.setClickSound("Click");
		mScene.attachChild(YoFBButton);

		YoAudioButton YoAudioButton = new YoAudioButton(this, getTiledTexture("VoiceBtn"));
		YoAudioButton.setClickSound("Click");
		mScene.attachChild(YoAudioButton);

		YoButton BahaBtn = new YoButton(this, 550, 203, getTexture("BahaBtn"))
		{
			@Override
			public void onClickedEvent()
			{
				playSound("Click");
				YoActivity.getBaseActivity().showLink("http://forum.gamer.com.tw/B.php?bsn=23626");
			}
		};
		mScene.attachChild(BahaBtn);

		YoButton DealBtn = new YoButton(this, 630, 203, getTexture("DealBtn"))
		{
			@Override
			public void onClickedEvent()
			{
				playSound("Click");
                PlayerTradeWindow.getInstance().show();
			}
		};
		mScene.attachChild(DealBtn);

		YoButton NoticeBtn = new YoButton(this, 710, 203, getTexture("RankBtn"))
		{
			@Override
			public void onClickedEvent()
			{
			playSound("Click");
			YoRanking.show();
			}
		};
		mScene.attachChild(NoticeBtn);

		// The switch to GachaScene happens only inside the bag check callback, so nothing changes
		// if that callback doesn't fire.
		YoButton GachaBtn = new YoButton(this, 5, 60, getTexture("GachaBtn"))
		{
			@Override
			public void onClickedEvent()
			{
				playSound("Click");
				
				AddItemToBagCheck.getInstance().show(new AddItemToBagCheck.ICheckBagHandler()
				{	
					@Override
					public void onAddToBagEvent()
					{
						toScene("GachaScene");
					}
				});
			}
		};
		attachChild(GachaBtn);

		// Additive-blended copy of the button texture drawn on top as a glow, shown while a free
		// chest is available.
		mGachaBtnLight = new Sprite(0, 0, getTexture("GachaBtn"));
		mGachaBtnLight.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
		GachaBtn.attachChild(mGachaBtnLight);
		mGachaBtnLight.setVisible(false);
		
		if(MainPlayer.getInstance().getIsFreeChest())
		{
			setGachaBtnEffectVisible(true);
		}
		else
		{
			setGachaBtnEffectVisible(false);
		}

		// Clicks do nothing until the lucky-spin countdown has made the bonus available; the
		// button stays grey until then.
		mBonusBtn = new YoButton(this, 5, 135, getTexture("LoginAward"))
		{
			@Override
			public void onClickedEvent()
			{
				if (mIsBonusAvailable)
				{
					playSound("Click");
					AddItemToBagCheck.getInstance().show(new AddItemToBagCheck.ICheckBagHandler()
					{
						
						@Override
						public void onAddToBagEvent()
						{
							// Claiming shows the spin wheel, greys the button again, shows the
							// countdown text and restarts the 300-second wait.
							SpinWheelWindow.getInstance().show();
							setTimerBounsEffectVisible(false);
							mIsBonusAvailable = false;
							mLuckySpinTimerText.setVisible(true);
							mBonusTimer.restart();
						}
					});
				}
			}
		};
		mScene.attachChild(mBonusBtn);
		mBonusBtn.setColor(0.5f, 0.5f, 0.5f);

		mBonusBtnLight = new Sprite(0, 0, getTexture("LoginAward"));
		mBonusBtnLight.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
		mBonusBtn.attachChild(mBonusBtnLight);
		mBonusBtnLight.setVisible(false);

		mLuckySpinTimerText = new YoText(7, 15, "White20", 20);
		mBonusBtn.attachChild(mLuckySpinTimerText);

		// The timers start only after the texts and bar they update exist; the restore timer is
		// paused at once and resumed by the restore callback.
		mBonusTimer.start();
		mRestoreTimer.start();
		mRestoreTimer.pause();

		// Before going to character select, starts a cloud save when allowed, then changes the
		// random save key; the back key does the same.
		YoButton ExitBtn = new YoButton(this, 5, 212, 60, 60, getTexture("ExitBtn"))
		{
			@Override
			public void onClickedEvent()
			{
				playSound("Click");
				
				saveToCloud();
				
				SaveKeyMgr.getInstance().changeRandomKey();
				
				toScene("CharSelectScene");
			}
		};
		mScene.attachChild(ExitBtn);

		PlayerData data = MainPlayer.getInstance().mPlayerData;

		PlayerEntity player = new PlayerEntity();
		player.copyFromData(data);
		attachChild(player);
		player.setPosition(400, 240);
		// Idle bob: moves from y 250 to 242 in 0.3 s and back in 0.2 s, repeating forever.
		player.registerEntityModifier(new LoopEntityModifier(new SequenceEntityModifier(new MoveYModifier(0.3f, 250, 242), new MoveYModifier(0.2f, 242, 250))));
		player.standBy();

		Sprite CtrlBg = new Sprite(0, 260, getTexture("CtrlBg"));
		mScene.attachChild(CtrlBg);

		YoButton QuestBtn = new YoButton(this, 50, 320, getTexture("QuestBtn"))
		{
			// While pressed, the menu buttons shrink to 90% and return to full size on release.
			@Override
			public void onPressedEvent()
			{
				setScale(0.9f);
			}

			@Override
			public void onReleasedEvent()
			{
				setScale(1f);
			}

			@Override
			public void onClickedEvent()
			{
				playSound("Click");

				// Any exception from the scene switch is swallowed, leaving the player in the
				// village.
				try
				{
					toScene("QuestScene");
				} catch (Exception e)
				{

				}
			}
		};
		mScene.attachChild(QuestBtn);
		QuestBtn.setRotation(-10);

		YoButton OnlineShopBtn = new YoButton(this, 548, 320, getTexture("OnlineShopBtn"))
		{
			@Override
			public void onPressedEvent()
			{
				setScale(0.9f);
			}

			@Override
			public void onReleasedEvent()
			{
				setScale(1f);
			}

			@Override
			public void onClickedEvent()
			{
				playSound("Click");
				// Sets ShopScene's online flag before switching; the plain shop button clears it
				// instead.
				ShopScene.getInstance().mIsOnline = true;
				toScene("ShopScene");
			}
		};
		mScene.attachChild(OnlineShopBtn);
		OnlineShopBtn.setRotation(10);

		YoButton ShopBtn = new YoButton(this, 500, 385, getTexture("ShopBtn"))
		{
			@Override
			public void onPressedEvent()
			{
				setScale(0.9f);
			}

			@Override
			public void onReleasedEvent()
			{
				setScale(1f);
			}

			@Override
			public void onClickedEvent()
			{
				playSound("Click");
				ShopScene.getInstance().mIsOnline = false;
				toScene("ShopScene");
			}
		};
		mScene.attachChild(ShopBtn);
		ShopBtn.setRotation(10);

		YoButton CharBtn = new YoButton(this, 100, 385, getTexture("CharBtn"))
		{
			@Override
			public void onPressedEvent()
			{
				setScale(0.9f);
			}

			@Override
			public void onReleasedEvent()
			{
				setScale(1f);
			}

			@Override
			public void onClickedEvent()
			{
				playSound("Click");
				toScene("CharScene");
			}
		};
		mScene.attachChild(CharBtn);
		CharBtn.setRotation(-10);
		// ---------------------------------------------
		// start button
		
        mMultiPlayerBtn = new YoButton(this, 322, 420, 157, 64, getTexture("MutilBtn"))
		{
			@Override
			public void onClickedEvent()
			{
				playSound("Click");
				
                setVisible(false);
                mPrivateBtn.setVisible(true);
				mMode = 1;
				StageScene.getInstance().setMode(mMode);
			}
		};
		attachChild(mMultiPlayerBtn);
		mMultiPlayerBtn.setVisible(false);

        mSingleBtn = new YoButton(this, 322, 420, 157, 64, getTexture("SinglBtn"))
        {
            @Override
            public void onClickedEvent()
            {
                playSound("Click");
                
                setVisible(false);
                mMultiPlayerBtn.setVisible(true);
                mMode = 2;
                StageScene.getInstance().setMode(mMode);
            }
        };
        attachChild(mSingleBtn);
        mSingleBtn.setVisible(false);
		
        mPrivateBtn = new YoButton(this, 322, 420, 157, 64, getTexture("PrivateBtn"))
        {
			@Override
			public void onClickedEvent()
			{
				playSound("Click");
				
                setVisible(false);
                mSingleBtn.setVisible(true);
				mMode = 0;
				StageScene.getInstance().setMode(mMode);
			}
		};
		attachChild(mPrivateBtn);
		mPrivateBtn.setVisible(false);
		
		// Shows the selector button for the mode kept from the last visit.
		switch (mMode)
		{
		case 0:
			mSingleBtn.setVisible(true);
			break;
			
		case 1:
			mPrivateBtn.setVisible(true);
			break;
			
		case 2:
			mMultiPlayerBtn.setVisible(true);
			break;
		}

		mStartBtn = new YoButton(this, 268, 294, 267, 140, getTexture("StartBtn"))
		{
			@Override
			public void onClickedEvent()
			{
				// Ignores clicks while an earlier start is still switching scenes.
				if (mClickStart)
				{
					return;
				}

				playSound("Click");

				// With no power, offers a full refill for one diamond instead of starting; this
				// branch returns without a scene change.
				if (MainPlayer.getInstance().getPower() <= 0)
				{
                    //init YesNoWindow
					YesNoWindow.getInstance().setText("能量不足", "花費1鑽石 恢復能量嗎?");
					YesNoWindow.IYesNoWindowEvent Event = new YesNoWindow.IYesNoWindowEvent()
					{
                        @Override
                        public void onYesClicked(Window sender)
                        {
                            YesNoWindow.getInstance().hide();

                            // Without diamonds, the OK window leads to the diamond shop, whose
                            // hide handler refreshes the HUD so a purchase shows at once.
                            if (Bag.getInstance().getDiamond() <= 0)
                            {
                                OkWindow.getInstance().setText("鑽石不足!", "鑽石可以透過Y幣購買喔");
                                OkWindow.getInstance().show(new OkWindow.IOkWindowEvent()
                                {
                                    @Override
                                    public void onOkClicked()
                                    {
                                        playSound("Click");
                                        OkWindow.getInstance().hide();
                                        
                                        BuyDiamondHud.getInstance().setHideHandler(new BuyDiamondHud.IBuyDiamondHudHandler()
										{
											@Override
											public void onHideEvent()
											{
												updatHudInfo();
											}
										});
                                        BuyDiamondHud.getInstance().show();
                                    }
                                });
                            }
                            else
                            {
                                playSound("Buy");
                                // The refill sets power straight to the maximum, then takes one
                                // diamond.
                                MainPlayer.getInstance().setPower(MainPlayer.getInstance().getMaxPower());
                                Bag.getInstance().modifyDiamond(-1);
                                updatHudInfo();
                            }
                        }
                        
						@Override
						public void onNoClicked(Window sender)
						{
							playSound("Click");
							
                            sender.hide();
						}
					};
					YesNoWindow.getInstance().show(Event);

					return;
				}


				// Mode 0 starts at once, mode 2 needs a network connection, and mode 1 reconnects
				// the game client first.
				if (mMode == 0)
				{
					mClickStart = true;

					GameAnalytics.newDesignEvent("Game Mode : Single", 1f);

					WebCharInfoMgr.getInstance().uploadPlayerInfo();
					toScene("StageScene");
				}
				else
				{
					if (mMode == 2)
					{
						if (isNetworkAvailable())
						{
							mClickStart = true;

							GameAnalytics.newDesignEvent("Game Mode : Multi", 1f);

							WebCharInfoMgr.getInstance().uploadPlayerInfo();
							toScene("StageScene");
						}
						else
						{
							OkWindow.getInstance().setText("連線錯誤", "沒有網路連線");
							OkWindow.getInstance().show();
						}
					}
					else
					{
						mClickStart = true;
						WebCharInfoMgr.getInstance().uploadPlayerInfo();
						
                        // Once connected, joins the stored room when its ID is 0 or more, and
                        // otherwise goes straight to StageScene.
                        GameClient.getInstance().reconnect(new GameClient.IConnectHandler()
                        {
                            @Override
                            public void onConnect(YoClient client)
							{
								GameAnalytics.newDesignEvent("Game Mode : Private", 1f);
								if (MainPlayer.getInstance().mCurrentRoomID >= 0)
								{
									client.sendMesg(CmdList.joinRoom(MainPlayer.getInstance().mCurrentRoomID));
								}
								else
								{
									toScene("StageScene");
								}
                            }
                        });
						
						// Re-enables the start button after 0.5 s, since the room-join path sends
						// a message here rather than switching scenes.
						new YoTimer(0.5f)
						{
							@Override
							public void onTimePassed()
							{
								mClickStart = false;
								stop();
							}
						}.start();
					}
				}
			}
		};
		mScene.attachChild(mStartBtn);
		// The start button pulses between 100% and 110% scale, 0.5 s each way.
		mStartBtn.registerEntityModifier(new LoopEntityModifier(new SequenceEntityModifier(new ScaleModifier(0.5f, 1, 1.1f), new ScaleModifier(0.5f, 1.1f, 1))));

		// Both callbacks refresh the HUD, restart the restore timer and set mPowerVeryify so
		// counting begins; resume also clears the elapsed minutes.
		PowerRestoreMgr.getInstance().checkPowerRestore(new PowerRestoreMgr.ICheckRestoreHandler()
		{
			@Override
			public void onResume()
			{
				updatHudInfo();
				mPassTime = 0;
				mRestoreTimer.restart();
				mPowerVeryify = true;
			}

			@Override
			public void onReset()
			{
				updatHudInfo();

				// because each timer will count 30mins, so we just restore the few counted of passTime, for ex : 34mins, we will restore the 4mins into the next restore
				// timer.
				mPassTime = PowerRestoreMgr.getInstance().mPassTime % 30;
				mRestoreTimer.restart();
				mPowerVeryify = true;
			}
		});
		
		//new icon
		mNew0 = new Sprite(35,305,getTexture("New"));
		mNew0.setColor(1,1,1);
		mScene.attachChild(mNew0);
		mNew0.setVisible(false);
		
		mNew1 = new Sprite(0,0,getTexture("New"));
		mNew1.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
		mNew0.attachChild(mNew1);
		
		if(QuestMgr.getInstance().mIsHaveMissionComplete)
		{
			setNewVisible(true);
		}
		else
		{
			setNewVisible(false);
		}
		
		// Hides the battle HUD and fixes the camera at (400, 240) with no entity to follow.
		GameHud.getInstance().hide();
		mCamera.setChaseEntity(null);
		mCamera.setCenterDirect(400, 240);

		// The rating offer appears only past area 10, when the player hasn't rated yet and is
		// online; OK grants a warehouse page, records the rating and opens the market page 0.3 s
		// later.
		if (MainPlayer.getInstance().getAreaProgress() > 10)
		{
			if (!Warehouse.getInstance().mHasRate && isNetworkAvailable())
			{
				OkWindow.getInstance().setText("評分就送一頁倉庫!", "請替我們留下5星評價 謝謝!");
				OkWindow.getInstance().show(new OkWindow.IOkWindowEvent()
				{
					@Override
					public void onOkClicked()
					{
						Warehouse.getInstance().addPage();
						Warehouse.getInstance().setRateUs();
						
						new YoTimer(0.3f,false)
						{
							@Override
							public void onTimePassed()
							{
								showMarketLink();
								stop();
							}
						}.start();
					}
				});
			}
		}

		Bag.getInstance().checkStorageForWrongItem();

		// After a loss at area progress exactly 10, successive losses show two hints, each only
		// once: first the shop, then the online exchange; the flags persist in the tut save file.
		if (mPlayerLose)
		{
			mPlayerLose = false;

			if (MainPlayer.getInstance().getAreaProgress() == 10)
			{
				YoSaveFile tutSave = mSaveManager.getSaveFile("tut");
				if (!tutSave.getBool("first", false))
				{
					YesNoWindow.getInstance().setText("購買裝備", "覺得戰鬥很辛苦嗎，記得前往雜貨鋪購買裝備");
					YesNoWindow.getInstance().show(new YesNoWindow.IYesNoWindowEvent()
					{
						@Override
						public void onYesClicked(Window sender)
						{
							sender.hide();

							ShopScene.getInstance().mIsOnline = false;
							toScene("ShopScene");
						}

						@Override
						public void onNoClicked(Window sender)
						{
							sender.hide();
						}
					});

					tutSave.setBool("first", true);
					tutSave.save();
				}
				else
				{
					if (!tutSave.getBool("second", false))
					{
						YesNoWindow.getInstance().setText("購買強化石", "強化石可以讓裝備更強大\n前往線上交易所購買吧!");
						YesNoWindow.getInstance().show(new YesNoWindow.IYesNoWindowEvent()
						{
							@Override
							public void onYesClicked(Window sender)
							{
								sender.hide();

								ShopScene.getInstance().mIsOnline = true;
								toScene("ShopScene");
							}

							@Override
							public void onNoClicked(Window sender)
							{
								sender.hide();
							}
						});

						tutSave.setBool("second", true);
						tutSave.save();
					}
				}
			}
		}
		
		updatHudInfo();

		// Entering the village closes the trade and game connections, setting mIsNormalClose
		// before each close.
		TradeMgr.getInstance().disconnect();

		PlayerTradeClient.getInstance().mIsNormalClose = true;
		PlayerTradeClient.getInstance().closeConnection();

		GameClient.getInstance().mIsNormalClose = true;
		GameClient.getInstance().closeConnection();
		
		
		// At 10% battery or less, warns that saving may corrupt data and sends the player to the
		// title scene on OK.
		if(BatteryLevel.getInstance().mBatteryLevel <= 10)
		{
			OkWindow.getInstance().setText("警告 電量不足10%", "存檔時沒電會損壞存檔\n請確保有充足的電量");
			OkWindow.getInstance().show(new OkWindow.IOkWindowEvent()
			{
				@Override
				public void onOkClicked()
				{
					toScene("TitleScene");
				}
			});
		}
		
		SaveKeyMgr.getInstance().changeKey();
		
		// one-time scan of warehouse and bag; suspicious totals are reported
		SaveKeyMgr SaveKeyMgr = com.welmelor.bigRpg2.SaveKeyMgr.getInstance();
		// Runs only while mIsCheck is unset, then sets it; it is skipped for one fixed account
		// name.
		if (!SaveKeyMgr.mBase.getAccount().equals("example_account") && !SaveKeyMgr.mIsCheck)
		{
			SaveKeyMgr.mIsCheck = true;
			
			Bag CHEK_B = Bag.getInstance();
			Warehouse CHEK_W = Warehouse.getInstance();

			// Gold and diamonds come from the warehouse only; the bag adds items but not currency.
			int CHEK_lv = MainPlayer.getInstance().mPlayerData.getLevel();
			
			int CHEK_g = CHEK_W.getGold();
			int CHEK_d = CHEK_W.getDiamond();
			
			int CHEK_s = 0;// value of checks
			
			int CHEK_r = 0;
			int CHEK_b = 0;
			int CHEK_y = 0;

			// Warehouse and bag are scanned with the same rules: ID 9997 items add their sell
			// price, three other IDs are counted, and equipment below ID 20000 at enhance level
			// 110 or more is logged one by one.
			for (int i = 0; i < CHEK_W.mItemBagPositionList.size(); i++)
			{
				BaseItem item = CHEK_W.getItemByIndex(i);
				if (item != null)
				{
					if (item.getItemID() == 9997)
					{
						CHEK_s += ((Check) item).getSellPrice();
					}
					else if (item.getItemID() == 40004)
					{
						CHEK_r++;
					}
					else if (item.getItemID() == 40012)
					{
						CHEK_b++;
					}
					else if (item.getItemID() == 40013)
					{
						CHEK_y++;
					}
					else if (item.getItemID() < 20000 && ItemType.isType(item, 1))
					{
						Equipment equip = (Equipment) item;

						if (equip.getEnhancedLevel() >= 110)
						{
							WebCharInfoMgr.getInstance().logCheckEquip("lv=" + CHEK_lv + ",d=" + CHEK_d + ",g=" + CHEK_g + equip.getName() + "+" + equip.getEnhancedLevel() + ":"
									+ equip.getTotalAttributeValue());
						}
					}
				}
			}

			// Same classification as the warehouse loop; the sums and counts keep accumulating
			// across both.
			for (int i = 0; i < CHEK_B.mItemBagPositionList.size(); i++)
			{
				BaseItem item = CHEK_B.getItemByIndex(i);
				if (item != null)
				{	
					if (item.getItemID() == 9997)
					{
						CHEK_s += ((Check) item).getSellPrice();
					}
					else if (item.getItemID() == 40004)
					{
						CHEK_r++;
					}
					else if (item.getItemID() == 40012)
					{
						CHEK_b++;
					}
					else if (item.getItemID() == 40013)
					{
						CHEK_y++;
					}
					else if (item.getItemID() < 20000 && ItemType.isType(item, 1))
					{
						Equipment equip = (Equipment) item;

						if (equip.getEnhancedLevel() >= 110)
						{
							WebCharInfoMgr.getInstance().logCheckEquip("lv=" + CHEK_lv + ",d=" + CHEK_d + ",g=" + CHEK_g + equip.getName() + "+" + equip.getEnhancedLevel() + ":"
									+ equip.getTotalAttributeValue());
						}
					}
				}
			}

			// Gold plus check value, e.g. 9,000,000 + 1,500,000 = 10,500,000, which reaches the
			// 10,000,000 threshold checked below.
			int CHEK_all = CHEK_g + CHEK_s;

			boolean CHEK_br = false;
			// Any of the three counts at 80 or more logs the totals with the counts appended;
			// CHEK_br then stops the money-only log from firing as well.
			if (CHEK_r >= 80 || CHEK_b >= 80 || CHEK_y >= 80)
			{
				CHEK_br = true;

				int CHEK_p = MainPlayer.getInstance().getPower();

				WebCharInfoMgr.getInstance().logCheckAllMoney(SaveKeyMgr.mBase.getFullAccount() + ",lv:" + CHEK_lv + ",p:" + CHEK_p, CHEK_d +"", CHEK_g + "", CHEK_s + "r:"
						+ CHEK_r + "," + CHEK_b + "," + CHEK_y);
			}

			if (CHEK_all >= 10000000 && !CHEK_br)
			{
				int CHEK_p = MainPlayer.getInstance().getPower();

				WebCharInfoMgr.getInstance().logCheckAllMoney(SaveKeyMgr.mBase.getFullAccount() + ",lv:" + CHEK_lv + ",p:" + CHEK_p, CHEK_d +"", CHEK_g + "", CHEK_s + "");
			}
		}
	}
    

    /**
     * Shows or hides the quest badge; clearing modifiers before registering stops repeated calls
     * from stacking loops. Each cycle fades 1 → 0 while scaling to 1.2 over 0.3 s, then waits 0.4
     * s.
     */
    private void setNewVisible(boolean pVisible)
    {
    	if(pVisible)
    	{
        	mNew0.setVisible(true);
        	
        	mNew1.clearEntityModifiers();
        	mNew1.registerEntityModifier(new LoopEntityModifier(new SequenceEntityModifier(new ParallelEntityModifier(new AlphaModifier(0.3f, 1, 0), new ScaleModifier(0.3f, 1,1.2f)),new DelayModifier(0.4f))));
    	}
    	else
    	{
    		mNew0.setVisible(false);
    		
            mNew1.clearEntityModifiers();
    	}
    }
	
	/**
	 * Hides the daily window, gates restore counting off, and releases the scene's entities and
	 * marked textures.
	 */
	@Override
	public void onExitScene()
	{
		DailyBonusWindow.getInstance().hide();
		
		mPowerVeryify = false;
		mPlayerList.clear();
		cleanScene();
		unloadMarkedTexturePacks();
	}

	/**
	 * Refreshes the gold, power and diamond bars; the bars exist only after onEnterScene has built
	 * them, so callers must run after it.
	 */
	public void updatHudInfo()
	{
		mGoldBar.update();
		mPowerBar.update();
		mDiamondBar.update();
	}

	/**
	 * Full colour plus a looping glow when the bonus is ready; a grey tint with the glow stopped
	 * otherwise.
	 */
	public void setTimerBounsEffectVisible(boolean pIsVisible)
	{
		if (pIsVisible)
		{
			mBonusBtn.setColor(1, 1, 1);
			mBonusBtnLight.setVisible(true);

			mBonusBtnLight.registerEntityModifier(new LoopEntityModifier(new SequenceEntityModifier(new ParallelEntityModifier(new AlphaModifier(0.3f, 1, 0), new ScaleModifier(0.3f,
					1, 1.2f)), new DelayModifier(0.4f))));
		}
		else
		{
			mBonusBtnLight.setVisible(false);
			mBonusBtn.setColor(0.5f, 0.5f, 0.5f);

			mBonusBtnLight.clearEntityModifiers();
			mBonusBtnLight.setVisible(false);
		}
	}

	/**
	 * The same glow as the bonus button, used while a free chest is available.
	 */
	private void setGachaBtnEffectVisible(boolean pIsVisible)
	{
		if (pIsVisible)
		{
			mGachaBtnLight.setVisible(true);

			mGachaBtnLight.registerEntityModifier(new LoopEntityModifier(new SequenceEntityModifier(new ParallelEntityModifier(new AlphaModifier(0.3f, 1, 0), new ScaleModifier(0.3f,
					1, 1.2f)), new DelayModifier(0.4f))));
		}
		else
		{
			mGachaBtnLight.setVisible(false);

			mGachaBtnLight.clearEntityModifiers();
			mGachaBtnLight.setVisible(false);
		}
	}
	
    /**
     * Uploads only when the can-save flag is 1 and a battle happened; the flag is cleared first,
     * so a repeated exit doesn't upload again unless something sets it. The blocking window closes
     * itself after 15 s.
     */
    void saveToCloud()
    {
    	boolean canSave = MainPlayer.getInstance().mIsCanSaveToCloud._getOriginalValue() == 1;
    	boolean hasBattle = MainPlayer.getInstance().mIsHaveBattle;
		
		if(canSave && hasBattle)
		{
			new YoTimer(15)
			{
				@Override
				public void onTimePassed()
				{
					NoBtnWindow.getInstance().hide();
					stop();
				}	
			}.start();
			
			MainPlayer.getInstance().setIsCanSaveToCloud(false);
			NoBtnWindow.getInstance().setText("雲端存檔備份中...", "請勿返回桌面或關閉遊戲\n備份完成會自動關閉視窗\n敬請請耐心等候 謝謝!");
			NoBtnWindow.getInstance().show();
			
	    	SaveKeyMgr.getInstance().saveToCloud();
		}
    }

	/**
	 * Menu presses are swallowed. Back acts like the exit button unless the spin wheel is open,
	 * and is consumed either way. Other keys return false.
	 */
	@Override
	public boolean onKeyDown(int pKeyCode, KeyEvent pEvent)
	{
		switch (pKeyCode)
		{
		case KeyEvent.KEYCODE_MENU:
			if (pEvent.getAction() == KeyEvent.ACTION_DOWN)
			{
				return true;
			}
			break;

		case KeyEvent.KEYCODE_BACK:
			if (pEvent.getAction() == KeyEvent.ACTION_DOWN)
			{
				if(SpinWheelWindow.getInstance().isVisible() == false)
				{
					saveToCloud();
					
					playSound("Click");
					SaveKeyMgr.getInstance().changeRandomKey();
					toScene("CharSelectScene");
				}
				
				return true;
			}
			break;
		}
		return false;
	}

}
