/*
 * Ties a set of local save files to a server-side master key, so a save passes only when its
 * stored key matches what the server hands out. Construction loads the slot files, wipes them all
 * unless every one carries the "ne" flag, creates a paused ten-second check timer, fetches a time
 * string and reports the device ID. loadMasterKey reads the server key and branches into fresh
 * login, wipe-and-resync, cloud download or validation. changeKey writes key+1 to the server and
 * to every file, and saveToCloud uploads only when all eight files hold that key+1. setBagLoadOk
 * and checkIsLoadOk count download progress, while checkAllPerTime and the two check methods
 * report or ban accounts.
 */
package com.welmelor.bigRpg2;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.welmelor.bigRpg2.character.player.MainPlayer;
import com.welmelor.bigRpg2.hud.NoBtnWindow;
import com.welmelor.bigRpg2.hud.OkWindow;
import com.welmelor.bigRpg2.item.Bag;
import com.welmelor.bigRpg2.item.BaseItem;
import com.welmelor.bigRpg2.item.Check;
import com.welmelor.bigRpg2.item.Warehouse;
import com.welmelor.bigRpg2.network.CmdList;
import com.welmelor.bigRpg2.network.WebCharInfoMgr;
import com.welmelor.bigRpg2.scene.TitleScene;
import com.welmelor.lib.YoActivity;
import com.welmelor.lib.network.YoClient;
import com.welmelor.lib.network.YoWebAccessor;
import com.welmelor.lib.util.YoInt;
import com.welmelor.lib.util.save.YoSaveFile;
import com.welmelor.lib.util.save.YoSaveManager;
import com.welmelor.lib.util.tool.YoCalendar;
import com.welmelor.lib.util.tool.YoTimer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.anddev.andengine.util.MathUtils;

/**
 * Used as a process-wide singleton through getInstance; KeySyncHandler and LockImeiHandler read
 * and write its package-level fields directly.
 */
public final class SaveKeyMgr {

	// singleton
	static SaveKeyMgr		instance;

	/**
	 * Read once when the instance is built, so the base activity has to exist before the first
	 * getInstance call.
	 */
	public YoActivity		mBase				= YoActivity.getBaseActivity();
	YoSaveManager			mSaveMgr			= YoSaveManager.getInstance();

	/**
	 * Holds eight files in fixed order: player and ava pairs for slots 0, 1 and 2 at indices 0 to
	 * 5, then ware at 6 and daily at 7. saveToCloud and isSaveValid depend on these indices. The
	 * id and tut files are loaded but kept out of this list, so key stamping and wipes never touch
	 * them.
	 */
	ArrayList<YoSaveFile>	mSaveFileList		= new ArrayList<YoSaveFile>();
	YoSaveFile				mDailyGiftFile;
	/**
	 * Last key read from the server. After changeKey the files hold this value plus one. The
	 * values 0, -1, -2, -3 and -4 each select their own branch in loadMasterKey.
	 */
	YoInt					mMasterKey			= new YoInt(0);

	public String			mBigRpg2IP			= "203.0.113.10";
	/**
	 * Built from mBigRpg2IP during field initialisation, so assigning mBigRpg2IP later leaves this
	 * path unchanged.
	 */
	String					mFfolderUrl			= mBigRpg2IP + "/studio/public_html/game/bigRpg2/playerSave";

	public boolean			mIsLoadOk			= false;
	boolean					mIsSaving			= false;
	/**
	 * Counts finished slot loads reported to setBagLoadOk. checkIsLoadOk needs at least 3, and the
	 * -1 branch of loadMasterKey resets the count to 0 before a new download.
	 */
	int						mIsBagLoadCount		= 0;
	public boolean			mIsWarehouseLoadOk	= false;
	public boolean			mIsChangeName		= false;

	/**
	 * Stays empty until the constructor's time request answers. changeKey and KeySyncHandler write
	 * whatever it holds at that moment into each file's tk entry, and logLoginError reads it back.
	 */
	String					mTimeString			= "";
	/**
	 * Starts between 10000 and 100000, and changeRandomKey narrows it to between 0 and 100. Within
	 * this class it is only sent out inside the legend report of checkAllPerTime.
	 */
	int						mRandomKey			= MathUtils.random(10000, 100000);

	public boolean			mIsCheck			= false;

	/**
	 * Set at the start of changeKey and cleared only after the server reply has been written to
	 * every file. It stays set when there is no network or when the reply handling throws.
	 */
	public boolean			mIsKeyChanging		= false;
	/**
	 * Lets isSaveValid upload at most one login error report for the life of this instance.
	 */
	boolean					mIsSendLoginError	= false;
	public boolean			mIsRegister			= false;

	YoTimer					mCheckTimer;

	/**
	 * The first call runs the constructor, including its file loading, wipe check and network
	 * requests.
	 */
	public static SaveKeyMgr getInstance() {
		if (null == instance) {
			instance = new SaveKeyMgr();
		}
		return instance;
	}

	SaveKeyMgr() {
		// perpare save files
		loadSaveFile();
		// Must run after loadSaveFile has filled mSaveFileList; run against an empty list it would
		// never wipe anything.
		checkIsNew();

		// When the network is up it runs checkAllPerTime with no gold change. Otherwise it sends
		// the current scene back to the title and shows a warning dialog.
		mCheckTimer = new YoTimer(10.0f) {
			@Override
			public void onTimePassed() {
				if (mBase.isNetworkAvailable()) {
					checkAllPerTime(0);
				} else {
					mBase.getCurrentScene().toScene("TitleScene");
					OkWindow.getInstance().setText("警告", "失去網路連線");
					OkWindow.getInstance().show();
				}
			}
		};
		mCheckTimer.start();

		// Started and then paused at once, so the timer stays idle until checkAllPerTime resumes
		// it after a report or a key rotation.
		mCheckTimer.pause();

		new YoWebAccessor("http://time.gamestudio.example/serverTime.html").getHTML(new YoWebAccessor.YoWebUpdateHandler() {
			@Override
			public void onGetResult(String result) {
				// A reply is used only if it starts with '@' and is at least 9 characters long.
				// mTimeString takes the characters from index 6 up to the last three: a
				// 20-character reply gives the 11 characters at indices 6 to 16, and a 9-character
				// reply gives an empty string.
				if (result.length() >= 9 && result.charAt(0) == '@') {
					SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH;mm");
					String s = result.substring(6, result.length() - 3);
					mTimeString = s;
				}
			}
		});

		// report device id
		if (YoActivity.mBaseActivity.isNetworkAvailable()) {
			// Sends the device ID in a set-IMEI command and closes on the first reply, whatever it
			// says.
			new YoClient(mBigRpg2IP, 4110, true, new YoClient.YoClientHandler() {
				@Override
				public void onConnected(YoClient client) {
					TelephonyManager tM = (TelephonyManager) (YoActivity.mBaseActivity).getSystemService(Context.TELEPHONY_SERVICE);
					String imei = tM.getDeviceId();
					client.sendMesg(CmdList.setIMEI(imei));
				}

				@Override
				public void onGetResult(YoClient client, String result) {
					client.closeConnection();
				}
			});
		} else {
			// With no network at construction, the warning is shown and the base activity is
			// destroyed right away.
			OkWindow.getInstance().setText("警告", "偵測不到網路連線");
			OkWindow.getInstance().show();
			mBase.onDestroy();
		}
	}

	// 連線伺服器: the IMEI lock check, and once the server answers, the title scene's connection
	// flag.
	public void loadSocketData() {
		final LockImeiHandler lockImeiHandler = new LockImeiHandler(this);
		new YoClient(mBigRpg2IP, 4110, true, new YoClient.YoClientHandler() {
			@Override
			public void onConnected(YoClient client) {
				lockImeiHandler.onConnected(client);
			}

			@Override
			public void onGetResult(YoClient client, String result) {
				lockImeiHandler.onGetResult(client, result);
				// Runs after the lock handler returns, so the connection flag is set even when a
				// "1" reply has just destroyed the activity.
				TitleScene.getInstance().setIsConnection();
			}
		});
	}

	public void loadSaveFile() {
		// Cleared first so that calling this again does not add the same files twice.
		mSaveFileList.clear();

		// The id file gets a save server but is not added to the list; the tut file gets neither.
		// The local variable is reused by the loop below.
		YoSaveFile saveFile = mSaveMgr.createDoubleSaveFile("id").load().setSaveServer(mBigRpg2IP, mFfolderUrl);
		mSaveMgr.createDoubleSaveFile("tut").useEncoding().load();

		// Adds player and then ava for each slot, so slots 0, 1 and 2 take indices 0/1, 2/3 and
		// 4/5.
		for (int i = 0; i < 3; i++) {
			saveFile = mSaveMgr.createDoubleSaveFile("player" + i).useEncoding().load().setSaveServer(mBigRpg2IP, mFfolderUrl);
			mSaveFileList.add(saveFile);

			saveFile = mSaveMgr.createDoubleSaveFile("ava" + i).useEncoding().load().setSaveServer(mBigRpg2IP, mFfolderUrl);
			mSaveFileList.add(saveFile);
		}
		saveFile = mSaveMgr.createDoubleSaveFile("ware").useEncoding().load().setSaveServer(mBigRpg2IP, mFfolderUrl);
		mSaveFileList.add(saveFile);

		mDailyGiftFile = mSaveMgr.createDoubleSaveFile("daily").useEncoding().load().setSaveServer(mBigRpg2IP, mFfolderUrl);
		mSaveFileList.add(mDailyGiftFile);
	}

	/**
	 * Any one file whose ne flag is not true, including one where the flag is unset and the
	 * default false is read, resets all eight files, not just that one. Each reset file has its ne
	 * flag set again, so the next start passes this check.
	 */
	private void checkIsNew() {
		boolean isNeedReset = false;

		for (int i = 0; i < mSaveFileList.size(); i++) {
			YoSaveFile saveFile = mSaveFileList.get(i);
			if (saveFile.getBool("ne", false) != true) {
				isNeedReset = true;
				break;
			}
		}

		if (isNeedReset) {
			for (int i = 0; i < mSaveFileList.size(); i++) {
				YoSaveFile saveFile = mSaveFileList.get(i);
				saveFile.clearSave();
				saveFile.setBool("ne", true);
				saveFile.save();
			}

			return;
		}

	}

	// backup app
	public boolean checkIsHaveBackup() {
		// Each package lookup sits in its own try, because a missing package throws and would
		// otherwise skip the second check. The first installed package found bans the full account
		// and returns true, and the dialog's OK button destroys the activity. The method returns
		// false when neither lookup succeeds.
		PackageManager pm = mBase.getPackageManager();
		try {
			// A missing package makes getPackageInfo throw NameNotFoundException, so each package
			// is looked up in its own try.
			if (pm.getPackageInfo("com.keramidas.TitaniumBackup", 0) != null) {
				WebCharInfoMgr.getInstance().ban(mBase.getFullAccount());
				OkWindow.getInstance().setText("警告", "偵測到鈦備份\n此帳號已被封鎖");
				OkWindow.getInstance().show(new OkWindow.IOkWindowEvent() {
					@Override
					public void onOkClicked() {
						mBase.onDestroy();
					}
				});
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (pm.getPackageInfo("com.huawei.KoBackup", 0) != null) {
				WebCharInfoMgr.getInstance().ban(mBase.getFullAccount());
				OkWindow.getInstance().setText("警告", "偵測到全備份\n此帳號已被封鎖");
				OkWindow.getInstance().show(new OkWindow.IOkWindowEvent() {
					@Override
					public void onOkClicked() {
						mBase.onDestroy();
					}
				});
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	// cheatApp
	public boolean checkCheatEanable() {// 偵測金手指
		// Splits each running process name on dots and looks further only when there are at least
		// three parts. The second part is then compared against a fixed list of codes; for
		// example, a process named a.b.c gives code b. The scan stops and returns true at the
		// first ban.
		ActivityManager activityManager = (ActivityManager) mBase.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
		for (int i = 0; i < procInfos.size(); i++) {
			String pakegeName = procInfos.get(i).processName;
			String[] codes = pakegeName.split("\\.");
			if (codes.length >= 3) {
				String pakegeCode = codes[1];

				if (pakegeCode.equals("cih") || pakegeCode.equals("sbtools") || pakegeCode.equals("felixheller") || pakegeCode.equals("saitesoft")
						|| pakegeCode.equals("muzhiwan") || pakegeCode.equals("huluxia") || pakegeCode.equals("paojiao") || pakegeCode.equals("slash")
						|| pakegeCode.equals("cyjh") || pakegeCode.equals("aisence") || pakegeCode.equals("frapeti")
						|| pakegeCode.equals("lm") || pakegeCode.equals("mm") || pakegeCode.equals("d2dynoaqua") || pakegeCode.equals("Nyki")) {
					// Codes with their own branch ban on the code alone.
					if (pakegeCode.equals("cih")) {
						WebCharInfoMgr.getInstance().ban(mBase.getFullAccount());
						OkWindow.getInstance().setText("警告", "偵測到GameCih修改器\n此帳號已被封鎖");
						OkWindow.getInstance().show(new OkWindow.IOkWindowEvent() {
							@Override
							public void onOkClicked() {
								mBase.onDestroy();
							}
						});
						return true;
					}

					if (pakegeCode.equals("felixheller")) {
						WebCharInfoMgr.getInstance().ban(mBase.getFullAccount());
						OkWindow.getInstance().setText("警告", "偵測到CheatDroid修改器\n此帳號已被封鎖");
						OkWindow.getInstance().show(new OkWindow.IOkWindowEvent() {
							@Override
							public void onOkClicked() {
								mBase.onDestroy();
							}
						});
						return true;
					}

					if (pakegeCode.equals("saitesoft")) {
						WebCharInfoMgr.getInstance().ban(mBase.getFullAccount());
						OkWindow.getInstance().setText("警告", "偵測到遊俠修改器\n此帳號已被封鎖");
						OkWindow.getInstance().show(new OkWindow.IOkWindowEvent() {
							@Override
							public void onOkClicked() {
								mBase.onDestroy();
							}
						});
						return true;
					}

					if (pakegeCode.equals("huluxia")) {
						WebCharInfoMgr.getInstance().ban(mBase.getFullAccount());
						OkWindow.getInstance().setText("警告", "偵測到葫蘆俠修改器\n此帳號已被封鎖");
						OkWindow.getInstance().show(new OkWindow.IOkWindowEvent() {
							@Override
							public void onOkClicked() {
								mBase.onDestroy();
							}
						});
						return true;
					}

					if (pakegeCode.equals("paojiao")) {
						WebCharInfoMgr.getInstance().ban(mBase.getFullAccount());
						OkWindow.getInstance().setText("警告", "偵測到泡椒修改器\n此帳號已被封鎖");
						OkWindow.getInstance().show(new OkWindow.IOkWindowEvent() {
							@Override
							public void onOkClicked() {
								mBase.onDestroy();
							}
						});
						return true;
					}

					if (pakegeCode.equals("d2dynoaqua")) {
						WebCharInfoMgr.getInstance().ban(mBase.getFullAccount());
						OkWindow.getInstance().setText("警告", "偵測到GameGuardian修改器\n此帳號已被封鎖");
						OkWindow.getInstance().show(new OkWindow.IOkWindowEvent() {
							@Override
							public void onOkClicked() {
								mBase.onDestroy();
							}
						});
						return true;
					}

					if (pakegeCode.equals("cyjh")) {
						WebCharInfoMgr.getInstance().ban(mBase.getFullAccount());
						OkWindow.getInstance().setText("警告", "偵測到按鍵精靈\n此帳號已被封鎖");
						OkWindow.getInstance().show(new OkWindow.IOkWindowEvent() {
							@Override
							public void onOkClicked() {
								mBase.onDestroy();
							}
						});
						return true;
					}

					if (pakegeCode.equals("aisence")) {
						WebCharInfoMgr.getInstance().ban(mBase.getFullAccount());
						OkWindow.getInstance().setText("警告", "偵測到手機按器\n此帳號已被封鎖");
						OkWindow.getInstance().show(new OkWindow.IOkWindowEvent() {
							@Override
							public void onOkClicked() {
								mBase.onDestroy();
							}
						});
						return true;
					}

					if (pakegeCode.equals("frapeti")) {
						WebCharInfoMgr.getInstance().ban(mBase.getFullAccount());
						OkWindow.getInstance().setText("警告", "偵測到按鍵機器人\n此帳號已被封鎖");
						OkWindow.getInstance().show(new OkWindow.IOkWindowEvent() {
							@Override
							public void onOkClicked() {
								mBase.onDestroy();
							}
						});
						return true;
					}

					// The remaining listed codes ban only when the full process name also matches
					// one of these exact names. A matching code with any other full name is passed
					// over and the scan continues.
					if (pakegeName.equals("cn.lm.sq") || pakegeName.equals("cn.mm.gk") || pakegeName.equals("com.cih.game_cih")
							|| pakegeName.equals("org.sbtools.gamespeed") || pakegeName.equals("org.sbtools.gamehack")
							|| pakegeName.equals("com.felixheller.sharedprefseditor") || pakegeName.equals("com.saitesoft.gamecheater")
							|| pakegeName.equals("com.muzhiwan.gamehelper.memorymanager") || pakegeName.equals("com.huluxia.gametools")
							|| pakegeName.equals("com.paojiao.youxia") || pakegeName.equals("com.slash.gamebuster")
							|| pakegeName.equals("net.d2dynoaqua.gg") || pakegeName.equals("pl.Nyki.DaX")) {

						WebCharInfoMgr.getInstance().ban(mBase.getFullAccount());
						// Maps each exact name to the label shown in the warning; several names
						// share a label.
						String name = "";
						if (pakegeName.equals("cn.lm.sq")) {
							name = "八門修改器";
						} else if (pakegeName.equals("cn.mm.gk")) {
							name = "八門修改器";
						} else if (pakegeName.equals("com.cih.game_cih")) {
							name = "GameCih修改器";
						} else if (pakegeName.equals("org.sbtools.gamespeed")) {
							name = "燒餅作弊程式";
						} else if (pakegeName.equals("org.sbtools.gamehack")) {
							name = "燒餅作弊程式";
						} else if (pakegeName.equals("com.felixheller.sharedprefseditor")) {
							name = "CheatDroid修改器";
						} else if (pakegeName.equals("com.saitesoft.gamecheater")) {
							name = "遊俠修改器";
						} else if (pakegeName.equals("com.muzhiwan.gamehelper.memorymanager")) {
							name = "遊戲修改器";
						} else if (pakegeName.equals("com.huluxia.gametools")) {
							name = "葫蘆俠修改器";
						} else if (pakegeName.equals("com.paojiao.youxia")) {
							name = "泡椒修改器";
						} else if (pakegeName.equals("com.slash.gamebuster")) {
							name = "Slash遊戲剋星";
						} else if (pakegeName.equals("net.d2dynoaqua.gg")) {
							name = "GameGuardian修改器";
						} else if (pakegeName.equals("pl.Nyki.DaX")) {
							name = "DaxAttack修改器";
						}

						OkWindow.getInstance().setText("警告", "偵測到" + name + "\n此帳號已被封鎖");
						OkWindow.getInstance().show(new OkWindow.IOkWindowEvent() {
							@Override
							public void onOkClicked() {
								mBase.onDestroy();
							}
						});
						return true;
					}
				}
			}

		}

		return false;
	}

	/**
	 * Uploads only when each of the eight files holds the master key plus one, which is what
	 * changeKey writes. For example, with master key 41 every file must read 42; a single file at
	 * 41 skips both the copy and the upload.
	 */
	public void saveToCloud() {
		mIsSaving = true;

		int k = mMasterKey._getOriginalValue() + 1;

		boolean isKeyPass = true;
		for (int i = 0; i < 8; i++) {
			if (k != getSaveFilesKey(i)) {
				isKeyPass = false;
				break;
			}
		}

		if (isKeyPass) {
			CopyDir.getInstance().copySave();

			YoSaveManager.getInstance().saveAllToServer(new YoSaveManager.IOnlineSaveHandler() {

				@Override
				public void onSaveComplete() {
					// On completion the saving flag clears, a three-second timer hides the
					// no-button window and then stops itself, and the player's cloud-save
					// permission is switched off.
					mIsSaving = false;

					new YoTimer(3.0f) {

						@Override
						public void onTimePassed() {
							NoBtnWindow.getInstance().hide();
							stop();
						}
					}.start();

					MainPlayer.getInstance().setIsCanSaveToCloud(false);
				}
			});
		}

	}

	/**
	 * Chains slot loading: finishing slot 0 starts slot 1, finishing slot 1 starts slot 2, and
	 * slot 2 ends the chain. Every call raises the count, even a repeated one for the same index,
	 * so any three calls reach the threshold that checkIsLoadOk checks.
	 */
	public void setBagLoadOk(int index) {
		mIsBagLoadCount++;

		if (0 == index) {
			loadPlayer(1);
		} else if (1 == index) {
			loadPlayer(2);
		}

		checkIsLoadOk();
	}

	/**
	 * Needs all three slots and the warehouse; whichever finishes last triggers the enter button
	 * and a key rotation, once per download.
	 */
	public void checkIsLoadOk() {
		if (!mIsLoadOk && mIsBagLoadCount >= 3 && true == mIsWarehouseLoadOk) {
			TitleScene.getInstance().setLoadText("雲端資料下載完成");
			mIsLoadOk = true;

			TitleScene.getInstance().createEnterBtn();
			changeKey();
		}
	}

	/**
	 * Does nothing without network. The server key picks a branch: 0 rotates the key and logs in;
	 * -4 wipes every file, resyncs through KeySyncHandler and logs in; -1 clears local copies and
	 * downloads from the server; -2 and -3 fail the login; any other value logs in only if
	 * isSaveValid passes.
	 */
	public void loadMasterKey() {
		if (YoActivity.mBaseActivity.isNetworkAvailable()) {
			new YoClient(mBigRpg2IP, 4110, true, new YoClient.YoClientHandler() {
				@Override
				public void onConnected(YoClient client) {
					client.sendMesg(CmdList.getLoginKey());
				}

				@Override
				public void onGetResult(YoClient client, String result) {
					try {
						// A non-numeric reply throws NumberFormatException here, and the catch
						// below turns it into a connection failure and a reconnect.
						int key = Integer.valueOf(result);

						mMasterKey._generateCheckValue(key);
						if (mMasterKey._getOriginalValue() == 0) {
							changeKey();
							TitleScene.getInstance().onLoginSuccess();
						} else if (mMasterKey._getOriginalValue() == -4) {
							for (int i = 0; i < mSaveFileList.size(); i++) {
								YoSaveFile saveFile = mSaveFileList.get(i);
								saveFile.clearSave();
								saveFile.setBool("ne", true);
								saveFile.save();
							}

							// onLoginSuccess below is called even when there was no network for
							// the resync.
							if (YoActivity.mBaseActivity.isNetworkAvailable()) {
								new YoClient(mBigRpg2IP, 4110, true, new KeySyncHandler(SaveKeyMgr.this));
							} else {
								mBase.getCurrentScene().toScene("TitleScene");
								OkWindow.getInstance().setText("警告", "失去網路連線");
								OkWindow.getInstance().show();
							}
							TitleScene.getInstance().onLoginSuccess();
						} else if (mMasterKey._getOriginalValue() == -1) {
							// Resetting the three progress fields lets checkIsLoadOk fire once
							// more for this download.
							mIsLoadOk = false;
							mIsBagLoadCount = 0;
							mIsWarehouseLoadOk = false;
							TitleScene.getInstance().updateText("雲端資料讀取中");

							CopyDir instance = CopyDir.getInstance();
							String path = CopyDir.getPath();
							String sdPath = CopyDir.getSDPath();

							try {
								// An empty path means that location is skipped. A failed delete is
								// only logged, and the download still goes ahead.
								if (!path.equals("")) {
									instance.deleteRecursive(new File(path));
								}
								if (!sdPath.equals("")) {
									instance.deleteRecursive(new File(sdPath));
								}
							} catch (Exception e) {
								Log.e("CopyDir", "deleteSave Fail");
							}

							// The warehouse load starts only after every file has arrived from the
							// server.
							YoSaveManager.getInstance().loadAllFromServer(new YoSaveManager.IOnlineLoadHandler() {
								@Override
								public void onLoadComplete() {
									Warehouse.getInstance().load();
								}
							});
						} else if (mMasterKey._getOriginalValue() == -2 || mMasterKey._getOriginalValue() == -3) {
							TitleScene.getInstance().onLoginFail();
						} else {
							if (isSaveValid()) {
								changeKey();
								TitleScene.getInstance().onLoginSuccess();
							} else {
								TitleScene.getInstance().onLoginFail();
							}
						}

						client.closeConnection();
					} catch (Exception e) {
						e.printStackTrace();
						TitleScene.getInstance().onConnectionFail();
						client.reconnect();
					}
				}

				// A connection failure and a timeout are both reported to the title scene and
				// followed by a reconnect.
				@Override
				public void onConnectionFail(YoClient client) {
					TitleScene.getInstance().onConnectionFail();
					client.reconnect();
				}

				@Override
				public void onTimeOut(YoClient client) {
					TitleScene.getInstance().onConnectionFail();
					client.reconnect();
				}
			});
		}
	}

	/**
	 * A slot whose ava file has an empty info string counts as already loaded and goes straight to
	 * setBagLoadOk; otherwise MainPlayer loads it. When all three slots are empty, loadPlayer(0)
	 * finishes the whole chain synchronously through setBagLoadOk(0), (1) and (2). Indexes outside
	 * 0 to 2 do nothing.
	 */
	public void loadPlayer(int index) {
		switch (index) {
		case 0:
			if (YoSaveManager.getInstance().getSaveFile("ava0").getString("info", "").equals("")) {
				setBagLoadOk(0);
			} else {
				MainPlayer.getInstance().load(0);
			}
			break;
		case 1:
			if (YoSaveManager.getInstance().getSaveFile("ava1").getString("info", "").equals("")) {
				setBagLoadOk(1);
			} else {
				MainPlayer.getInstance().load(1);
			}
			break;
		case 2:
			if (YoSaveManager.getInstance().getSaveFile("ava2").getString("info", "").equals("")) {
				setBagLoadOk(2);
			} else {
				MainPlayer.getInstance().load(2);
			}
			break;
		default:
			break;
		}
	}

	public void changeRandomKey() {
		mRandomKey = MathUtils.random(0, 100);
	}

	// reports fast gold gain and rotates the key periodically
	public void checkAllPerTime(int modifyGold) {
		// One fixed account skips every check.
		if (!mBase.getAccount().equals("tester01")) {
			YoCalendar calendar = YoCalendar.getInstance();

			String old = mDailyGiftFile.getString("ct", "");
			// The first call only records the start time and zeroes the counter, so the modifyGold
			// passed to that call is not counted.
			if (old.equals("")) {
				mDailyGiftFile.setString("ct", YoCalendar.getCurrentDate());
				mDailyGiftFile.setInt("cg", 0);
				mDailyGiftFile.save();
			} else {
				int addGold = mDailyGiftFile.getInt("cg", 0) + modifyGold;
				mDailyGiftFile.setInt("cg", addGold);
				mDailyGiftFile.save();

				// The absolute value is used, so a start time in the future counts the same as one
				// in the past.
				long time = YoCalendar.getTimeBetween(old);
				if (time < 0) {
					time *= -1;
				}

				// Reports when at least 200000 gold was gained with less than 300 elapsed. For
				// example, 250000 gold at 120 is reported, while 250000 at 400 takes the rotation
				// branch. At exactly 300 neither branch runs, and the counter keeps growing.
				if (addGold >= 200000 && time < 300) {
					Warehouse warehouse = Warehouse.getInstance();
					Bag bag = Bag.getInstance();
					int ac = 0;

					// Sums the price of every item with ID 9997 in both the warehouse and the bag,
					// treating each such item as a Check.
					for (int i = 0; i < warehouse.mItemBagPositionList.size(); i++) {
						BaseItem baseItem = warehouse.getItemByIndex(i);
						if (baseItem != null) {
							if (baseItem.mItemID._getOriginalValue() == 9997) {
								Check check = (Check) baseItem;
								ac += check.mPrice._getOriginalValue();
							}
						}
					}
					for (int i = 0; i < bag.mItemBagPositionList.size(); i++) {
						BaseItem baseItem = bag.getItemByIndex(i);
						if (baseItem != null) {
							if (baseItem.mItemID._getOriginalValue() == 9997) {
								Check check = (Check) baseItem;
								ac += check.mPrice._getOriginalValue();
							}
						}
					}

					int gold = warehouse.mGold._getOriginalValue();
					int diamond = warehouse.mDiamond._getOriginalValue();
					int lv = MainPlayer.getInstance().mPlayerData.mLv._getOriginalValue();
					int power = MainPlayer.getInstance().mPower._getOriginalValue();
					// The report carries the account with level and power, diamonds, gold, the
					// summed price, mRandomKey, the gained gold, the current scene and the free
					// bag slots.
					WebCharInfoMgr.getInstance().addNameToLegend(
							mBase.getFullAccount() + ",lv:" + lv + ",p:" + power,
							diamond + "",
							gold + "",
							ac + ",key:" + mRandomKey + ",addGold:" + addGold + ":" + WebCharInfoMgr.getCurrScene() + ",slot:"
									+ bag.getFreeSlotCount());

					// Both branches restart the window from now with a zero counter and resume the
					// check timer.
					mDailyGiftFile.setString("ct", YoCalendar.getCurrentDate());
					mDailyGiftFile.setInt("cg", 0);
					mDailyGiftFile.save();
					mCheckTimer.resume();
				} else if (time > 300) {
					changeKey();
					mDailyGiftFile.setString("ct", YoCalendar.getCurrentDate());
					mDailyGiftFile.setInt("cg", 0);
					mDailyGiftFile.save();
					mCheckTimer.resume();
				}
			}
		}

	}

	// masterDailyKey
	public void changeKey() {
		mIsKeyChanging = true;
		if (YoActivity.mBaseActivity.isNetworkAvailable()) {
			new YoClient(mBigRpg2IP, 4110, true, new YoClient.YoClientHandler() {
				@Override
				public void onConnected(YoClient client) {
					client.sendMesg(CmdList.getLoginKey());
				}

				@Override
				public void onGetResult(YoClient client, String result) {
					try {
						int key = Integer.valueOf(result);
						mMasterKey._generateCheckValue(key);
						client.sendMesg(CmdList.setKey(mMasterKey._getOriginalValue() + 1));

						for (int i = 0; i < mSaveFileList.size(); i++) {
							YoSaveFile saveFile = mSaveFileList.get(i);
							saveFile.setString("tk", mTimeString);
							saveFile.setInt("key", mMasterKey._getOriginalValue() + 1);
							saveFile.save();
						}

						mIsKeyChanging = false;
						client.closeConnection();
					} catch (Exception e) {
						e.printStackTrace();
						TitleScene.getInstance().onConnectionFail();
						client.reconnect();
					}
				}
			});
		} else {
			// Without network the scene returns to the title with a warning, and mIsKeyChanging
			// stays set.
			mBase.getCurrentScene().toScene("TitleScene");
			OkWindow.getInstance().setText("警告", "失去網路連線");
			OkWindow.getInstance().show();
		}
	}

	// tool
	private int getSaveFilesKey(int index) {
		// An unset key reads as 0, and the index must be below the list size of eight.
		return mSaveFileList.get(index).getInt("key", 0);
	}

	/**
	 * Fails when the master key is non-zero and either the ware or the daily file (indices 6 and
	 * 7) has no key; that case also sets mIsRegister. Otherwise every file's key must lie within 1
	 * of the master key, so master 41 accepts 40, 41 and 42 but rejects 43. Only the first failure
	 * uploads an error report.
	 */
	public boolean isSaveValid() {

		boolean isKeyPass = true;
		for (YoSaveFile saveFile : mSaveFileList) {
			if (mMasterKey._getOriginalValue() != 0 && (mSaveFileList.get(6).getInt("key", 0) == 0 || mSaveFileList.get(7).getInt("key", 0) == 0)) {
				mIsRegister = true;
				isKeyPass = false;
				break;
			}

			if (Math.abs(mMasterKey._getOriginalValue() - saveFile.getInt("key", 0)) > 1) {
				isKeyPass = false;
				break;
			}
		}

		if (!isKeyPass && !mIsSendLoginError) {// error
			mIsSendLoginError = true;
			logLoginError(false);
		}

		return isKeyPass;
	}

	public void logLoginError(boolean isNoChar) {
		// Builds the master key followed by a comma, then key:tk+ for each file, then a suffix
		// chosen by mIsRegister, plus one more suffix when isNoChar is set. For example, master 41
		// with files at 42 starts "41,42:" followed by that file's tk.
		String errorKey = mMasterKey._getOriginalValue() + ",";
		for (YoSaveFile saveFile : mSaveFileList) {
			errorKey += saveFile.getInt("key", 0);
			errorKey += ":";
			errorKey += saveFile.getString("tk", "") + "+";
		}
		if (mIsRegister) {
			errorKey += "雲端";
		} else {
			errorKey += "開通";
		}
		if (isNoChar) {
			errorKey += "角色消失";
		}

		WebCharInfoMgr.getInstance().uploadError(errorKey);
	}

	public int getMaterKey() {
		return mMasterKey._getOriginalValue();
	}
}
