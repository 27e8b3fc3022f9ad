/*
 * Builds the title screen and runs the startup gates before login. onEnterScene checks, in order,
 * for a backup or cheat flag, an emulator, the account, the battery, the network and the version.
 * When the version matches, it loads the master key after a short timer. The login result comes
 * back through onLoginSuccess or onLoginFail, and both read mIsConnection, which only
 * setIsConnection turns on. On success an enter button loads the warehouse and moves to
 * CharSelectScene. mText and mWindow are created on each entry and shared by every status update.
 */
package com.welmelor.bigRpg2.scene;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;

import com.welmelor.bigRpg2.BatteryLevel;
import com.welmelor.bigRpg2.CopyDir;
import com.welmelor.bigRpg2.R;
import com.welmelor.bigRpg2.SaveKeyMgr;
import com.welmelor.bigRpg2.character.player.MainPlayer;
import com.welmelor.bigRpg2.hud.OkWindow;
import com.welmelor.bigRpg2.hud.PublicWindow;
import com.welmelor.bigRpg2.item.Warehouse;
import com.welmelor.bigRpg2.system.Values;
import com.welmelor.bigRpg2.trade.TradeMgr;
import com.welmelor.lib.YoActivity;
import com.welmelor.lib.network.YoVersionChecker;
import com.welmelor.lib.util.tool.YoTimer;
import com.welmelor.lib.util.tool.YoVersionManager;
import com.welmelor.lib.util.widget.YoButton;
import com.welmelor.lib.util.widget.YoText;

import java.io.File;

import org.anddev.andengine.entity.modifier.DelayModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.LoopEntityModifier;
import org.anddev.andengine.entity.modifier.ScaleModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

// *標題場景
public final class TitleScene extends BaseGameScene {
	SaveKeyMgr mSaveKeyMgr = SaveKeyMgr.getInstance();
	/**
	 * Guards checkBackupSave so the restore from the backup directory runs once per instance;
	 * later login failures skip it and show a message.
	 */
	boolean mIsLoadBackupSave = false;
	/**
	 * Read by both login callbacks; it is false until setIsConnection succeeds, and then it is
	 * reset by the signature check.
	 */
	public boolean mIsConnection = false;

	static TitleScene instance;

	/**
	 * Created lazily on first call and reused after that; onEnterScene rebuilds the scene's
	 * children each time it is entered.
	 */
	public static TitleScene getInstance() {
		if (instance == null) {
			instance = new TitleScene();
		}
		return instance;
	}

	@Override
	public final void loadScene() {
	}

	@Override
	public final void onEnterScene() {
		// Runs before the early returns, so the character ID is set on every entry, even when
		// nothing else is built.
		MainPlayer.getInstance().setCharID();

		// If a backup exists or the cheat flag is set, no texture, text or button is created, so
		// the screen stays empty.
		if (mSaveKeyMgr.checkIsHaveBackup() || mSaveKeyMgr.checkCheatEanable()) {
			return;
		}

		// On a detected emulator the activity is torn down before any server connection is made.
		if (isEmulator()) {
			mBaseActivity.onDestroy();
			return;
		}

		// 連線伺服器
		mSaveKeyMgr.loadSocketData();

		// 交易同步
		TradeMgr.getInstance().connect(new TradeMgr.ITradeConnectionHandler() {

			@Override
			public void onConnected() {
				TradeMgr.getInstance().initItemStockData();
			}
		});

		// 廣告開啟
		setAdPosition(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);


		// create textures
		createNewTextureCreator_markUnload("GameLogoTexture.xml").createLocalTexture("GameLogo", 0);
		createNewTextureCreator_markUnload("TitleSceneTexture.xml").createLocalTexture("TitleBg", 0);

		// music
		playMusic("TitleBgm");

		// init bg
		TextureRegion tr = this.getTexture("TitleBg");
		Sprite sprite = new Sprite(0, 0, 800, 480, tr);
		mScene.attachChild(sprite);

		// init logo

		tr = this.getTexture("GameLogo");
		sprite = new Sprite(176, 40, 458, 150, tr);
		mScene.attachChild(sprite);
		
			// rigister logo modifier
		IEntityModifier entityModifier = new SequenceEntityModifier(new ScaleModifier(0.25f, 1, 0, 1, 1), new ScaleModifier(0.25f, 0, 1, 1, 1), new ScaleModifier(0.15f, 1, 1.2f), new ScaleModifier(0.25f, 1.2f, 1), new DelayModifier(1.15f));
		// One loop lasts 2.05 s: 0.25 s to squash the width to 0, 0.25 s back to 1, 0.15 s pulse
		// to 1.2, 0.25 s back to 1, then a 1.15 s pause.
		sprite.registerEntityModifier(new LoopEntityModifier(entityModifier));

		// init window
		tr = this.getTexture("Window");
		mWindow = new Sprite(180, 180, 390, 210, tr);
		mScene.attachChild(mWindow);

		Font font = this.getFont("White20");
		// mText is a child of mWindow, so its coordinates are relative to the window, which is
		// what updateText's centring assumes.
		mText = new YoText(120, 60, font, "", 50);
		updateText("連接伺服器");
		mWindow.attachChild(mText);
		mText.setAutoAlignHorizontalCenter(mWindow);

		font = this.getFont("White20");
		// Hidden until setLoadText first shows it.
		mLoadText = new YoText(300, 275, font, "", 100);
		attachChild(mLoadText);
		mLoadText.setVisible(false);

		// show version number
		YoText vText = new YoText(5, 5, "White25", "版本號:" + YoVersionManager.getInstance().getCurrentVersion() + "      帳號:" + getFullAccount());
		vText.setColor(0, 0, 0);
		mScene.attachChild(vText);

		tr = this.getTexture("White");
		// The strip starts at -10 and is 820 wide, so it overhangs both edges of the 800-px screen
		// behind the warning text.
		sprite = new Sprite(-10, 390, 820, 80, tr);
		sprite.setAlpha(0.7f);
		sprite.setColor(0, 0, 0);
		mScene.attachChild(sprite);

		// warring
		vText = new YoText(5, 395, "White30", "警告");
		vText.setColor(1, 0, 0);
		vText.setScale(1.2f);
		mScene.attachChild(vText);
		vText.setAlignHorizontalCenter(800);

		vText = new YoText(5, 430, "White25", "請勿從其他裝置登入相同Goolge帳號遊玩，會讓所有裝置無法讀取存檔!");
		mScene.attachChild(vText);
		vText.setAlignHorizontalCenter(800);

		// 帳號檢查
		if (mBaseActivity.getFullAccount() == null || mBaseActivity.getFullAccount().equals("null")) {
			// Raised when the account is null or the literal string "null"; the battery, network
			// and version checks are skipped in this branch.
			OkWindow.getInstance().setText("警告", "請先登入手機Goolge帳號");
			OkWindow.getInstance().show();

		} else {

			// 電量檢察
			if (BatteryLevel.getInstance().mBatteryLevel <= 10) {
				// The threshold is inclusive: a level of exactly 10 triggers the warning, and OK
				// exits the process.
				OkWindow.getInstance().setText("警告 電量不足10%", "為避免存檔時沒電閃退\n請先關閉遊戲充電再玩");
				OkWindow.getInstance().show(new OkWindow.IOkWindowEvent() {

					@Override
					public void onOkClicked() {
						System.exit(0);
					}
				});

				// 網路檢察
			} else if (!isNetworkAvailable()) {
				OkWindow.getInstance().setText("警告", "沒有連接網路");
				OkWindow.getInstance().show();
			} else {
				// 版本檢察
				YoVersionChecker.getInstance().checkVersion(new YoVersionChecker.YoVersionCheckHandler() {

					@Override
					public void onVersionChecked(boolean isRightVersion, int rightVersionCode) {
						// When the version matches, the master key load is delayed 0.5 s; stop()
						// is called inside the callback after the load starts.
						if (isRightVersion) {
							YoTimer yoTimer = new YoTimer(0.5f, false) {

								@Override
								public void onTimePassed() {
									// 開始讀取
									mSaveKeyMgr.loadMasterKey();

									stop();
								}
							};

							yoTimer.start();

						} else {
							// create button
							mText.setText("請先安裝新版本 : " + rightVersionCode + "\n無法更新代表維修中,請稍等");

							// Placed in the status window in place of an enter button; clicking it
							// opens the market link and then tears down the activity.
							YoButton backBtn = new YoButton(TitleScene.this, 110, 120, 146, 52, getTexture("Button")) {

								@Override
								public void init() {
									YoText text = new YoText(this, "White20", "更新");
									text.setColor(0);
								}

								@Override
								public void onClickedEvent() {
									showMarketLink();
									mBaseActivity.onDestroy();
								}
							};
							mWindow.attachChild(backBtn);
						}
					}
				});
			}
		}

		// button
		tr = this.getTexture("LongBtn");
		// Top-right link buttons: this one at y=5 and the next at y=60, each 138x50.
		YoButton button = new YoButton(this, 658, 5, 138, 50, tr) {

			@Override
			public void init() {
				YoText text = new YoText(0, 0, "White30", getRString(R.string.FBSUPPORT));
				attachChild(text);
				text.setColor(0);
				// Centres the label in the button, e.g. a 60-px-wide label gives x = (138 - 60) /
				// 2 = 39.
				text.setPosition((this.getWidth() - text.getWidth()) / 2, (this.getHeight() - text.getHeight()) / 2);
			}

			@Override
			public void onClickedEvent() {
				TitleScene.this.playSound("Click");
				YoActivity
						.getBaseActivity()
						.showLink("http://fanpage.example/studio");
			}
		};
		attachChild(button);

		tr = this.getTexture("LongBtn");
		button = new YoButton(this, 658, 60, 138, 50, tr) {

			@Override
			public void init() {
				YoText text = new YoText(0, 0, "White30", "討論版");
				attachChild(text);
				text.setColor(0);
				text.setPosition((this.getWidth() - text.getWidth()) / 2, (this.getHeight() - text.getHeight()) / 2);
			}

			@Override
			public void onClickedEvent() {
				TitleScene.this.playSound("Click");
				YoActivity.getBaseActivity().showLink("http://forum.gamer.com.tw/B.php?bsn=23626");
			}
		};
		attachChild(button);
		
		// Shown whichever warning branch was taken above.
		PublicWindow.getInstance().show();
	}

	YoText mText;
	Sprite mWindow;

	/**
	 * Keeps Y and recentres X within the window, e.g. window 390, text 200 gives x = 95.
	 */
	public final void updateText(String string) {
		mText.setText(string);
		mText.setPosition((mWindow.getWidth() - mText.getWidth()) / 2, mText.getY());
	}

	/**
	 * mIsConnection is set only through setIsConnection(). Without that call, both login
	 * callbacks destroy the activity.
	 */
	public final void onLoginSuccess() {
		// 連線失敗
		if (!mIsConnection) {
			mBaseActivity.onDestroy();

			// 登入成功
		} else {
			createEnterBtn();
		}
	}

	/**
	 * Called from onLoginSuccess once the connection flag survived the signature check.
	 */
	public final void createEnterBtn() {
		mText.setText("登入成功");

		YoButton startBtn = new YoButton(this, 110, 120, 146, 52, getTexture("Button")) {

			@Override
			public void init() {
				YoText text = new YoText(this, "White20", "進入遊戲");
				text.setColor(0);
			}

			@Override
			public void onClickedEvent() {
				TitleScene.this.playSound("Click");
				// create instances
				Warehouse.getInstance().load();
				toScene("CharSelectScene");
			}
		};
		mWindow.attachChild(startBtn);
		startBtn.setAlignHorizontalCenter(mWindow);
	}

	/**
	 * Copies the "back" sibling directory over the save path, loads the save, changes the key,
	 * then polls mIsKeyChanging once a second. The calling thread blocks until that flag clears,
	 * and then the master key is loaded. A failed copy is only logged, and loading continues.
	 */
	private boolean checkBackupSave() {
		// 只執行一次：從備份目錄恢復存檔並更換金鑰
		if (!mIsLoadBackupSave) {
			mIsLoadBackupSave = true;

			CopyDir copyDir = CopyDir.getInstance();

			String path = copyDir.getPath();
			try {
				copyDir.copyDirectory(new File(path + "back"), new File(path));
			} catch (Exception e) {

				Log.e(CopyDir.class.getSimpleName(), "recove Fail");
			}

			mSaveKeyMgr.loadSaveFile();

			mSaveKeyMgr.changeKey();

			while (true) {
				if (mSaveKeyMgr.mIsKeyChanging) {
					try {
						Thread.sleep(1000);
					} catch (Exception e) {
					}
				} else {
					mSaveKeyMgr.loadMasterKey();

					return true;
				}
			}
		}

		return false;
	}

	public final void onLoginFail() {
		// 連線失敗
		if (!mIsConnection) {
			mBaseActivity.onDestroy();
			// 登入失敗
		} else {
			// Both branches try the same one-time restore; they differ only in the message shown
			// when the restore has already run.
			if (mSaveKeyMgr.mIsRegister) {
				if (checkBackupSave()) {
					return;
				}
				mText.setText("此帳號已被其他裝置登入過\n如需轉移存檔 請連絡開發人員\n建議動作:雲端恢復");
			} else {
				if (checkBackupSave()) {
					return;
				}
				mText.setText("此帳號驗證失敗\n如需要開通 請連絡開發人員\n建議動作:開通");
			}

			// 讀取中
			if (mSaveKeyMgr.getMaterKey() == -1) {
				mText.setText("讀取中........");
			} // 修改器或加速器
			else if (mSaveKeyMgr.getMaterKey() == -2) {
				mText.setText("此帳號因使用修改或加速器\n或者有安裝鈦備份等APP\n目前已被系統拒絕登入\n如有任何疑問 請連絡開發人員");
			} // 使用遊戲漏洞
			else if (mSaveKeyMgr.getMaterKey() == -3) {
				mText.setText("此帳號因為使用遊戲漏洞\n目前已被系統拒絕登入\n如有任何疑問 請連絡開發人員");
			}
		}
	}

	/**
	 * Reveals mLoadText on the first call; it is never hidden again in this scene.
	 */
	public final void setLoadText(String string) {
		mLoadText.setVisible(true);
		mLoadText.setText(string);
	}

	YoText mLoadText;

	public final void onConnectionFail() {
		mText.setText("連線失敗，請檢查網路連線\n或者目前伺服器維修中");
	}

	/**
	 * Sets the flag, then compares the hash of the first signing certificate's char string with
	 * Values.SignedHash. A mismatch reverts the flag, so either login callback will destroy the
	 * activity. If the package lookup fails, the flag stays true.
	 */
	public final void setIsConnection() {
		mIsConnection = true;
		
		try {
			Signature[] sigs = mBaseActivity.getPackageManager().getPackageInfo(mBaseActivity.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
			
			// 簽章不符時視為未連線
			if (sigs[0].toCharsString().hashCode() != Values.SignedHash._getOriginalValue().intValue()) {
				mIsConnection = false;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void onExitScene() {
		// Unloads the texture packs created with createNewTextureCreator_markUnload in
		// onEnterScene.
		cleanScene();
		unloadMarkedTexturePacks();
	}

	/**
	 * Any exception, including a missing telephony service, leaves the result false.
	 */
	private static boolean isEmulator() {
		boolean isEmulator = false;
		try {
			String imei = ((TelephonyManager) YoActivity.getBaseActivity().getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			if (imei != null && imei.equals("000000000000000")) {
				isEmulator = true;
			} else {
				isEmulator = (Build.MODEL.equals("sdk")) || (Build.MODEL.equals("google_sdk"));
			}
		} catch (Exception e) {
		}
		return isEmulator;
	}

	@Override
	public final boolean onKeyDown(int pKeyCode, KeyEvent pEvent) {
		switch (pKeyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Both paths return false, so the back key is never consumed by this scene.
			if (pEvent.getAction() != 0) {
				return false;
			}

			break;
		}

		return false;
	}
}
