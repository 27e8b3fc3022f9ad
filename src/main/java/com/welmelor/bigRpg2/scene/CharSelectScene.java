/*
 * Builds a character-selection screen with three save slots, each read from a per-slot save file
 * named "ava" plus the slot number. A slot with stored appearance info becomes a card showing its
 * name, level, three attributes and avatar; clicking it loads that slot and enters the village,
 * and its close button runs a two-step confirmation that wipes the slot and rebuilds this scene.
 * An empty slot becomes a create button; slots 1 and 2 stay locked until five diamonds are spent,
 * with the unlock persisted in the "ware" save file. onEnterScene builds everything, including a
 * cloud-backup button, and onExitScene tears it down and unloads the marked textures.
 */
package com.welmelor.bigRpg2.scene;

import com.gameanalytics.android.GameAnalytics;
import com.welmelor.bigRpg2.JSONParser;
import com.welmelor.bigRpg2.NameCreator;
import com.welmelor.bigRpg2.R;
import com.welmelor.bigRpg2.SaveKeyMgr;
import com.welmelor.bigRpg2.character.player.MainPlayer;
import com.welmelor.bigRpg2.character.player.PlayerData;
import com.welmelor.bigRpg2.character.player.PlayerEntity;
import com.welmelor.bigRpg2.hud.BuyDiamondHud;
import com.welmelor.bigRpg2.hud.DeleteCharWindow;
import com.welmelor.bigRpg2.hud.NoBtnWindow;
import com.welmelor.bigRpg2.hud.OkWindow;
import com.welmelor.bigRpg2.hud.Window;
import com.welmelor.bigRpg2.hud.YesNoWindow;
import com.welmelor.bigRpg2.item.Bag;
import com.welmelor.bigRpg2.network.WebCharInfoMgr;
import com.welmelor.lib.YoScene;
import com.welmelor.lib.util.save.YoSaveFile;
import com.welmelor.lib.util.save.YoSaveManager;
import com.welmelor.lib.util.tool.YoTimer;
import com.welmelor.lib.util.widget.YoButton;
import com.welmelor.lib.util.widget.YoText;

import org.anddev.andengine.entity.sprite.Sprite;

public final class CharSelectScene extends YoScene {

	public static CharSelectScene instance;
	
	/**
	 * Holds the persistent unlock flags "cl" for slot 1 and "cr" for slot 2, both read as false
	 * until set.
	 */
	YoSaveFile mSaveFile = YoSaveManager.getInstance().getSaveFile("ware");
	YesNoWindow mWindow = YesNoWindow.getInstance();

	@Override
	public void loadScene() {

	}

	boolean mIsPlayerdataGet = false;
	boolean mIsItemdataGet = false;

	@Override
	public void onEnterScene() {
		// Set on every entry to this scene.
		WebCharInfoMgr.getInstance().mCanUploadPlayerInfo = true;
		playMusic("TitleBgm");
		StageScene.getInstance().setArea();
		try {
			// Blocks the calling thread for half a second before any textures are created.
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}


		createNewTextureCreator_markUnload("CharSelectSceneTexture.xml")
		.createLocalTexture("CharSelectBg", 2)
		.createLocalTexture("CharCard", 0)
		.createLocalTexture("CharEmptyCard", 1);

		Sprite bg = new Sprite(0, 0, getTexture("CharSelectBg"));
		mScene.attachChild(bg);
		// Pivots around the bottom-left corner after shifting the sprite up by its own height, so
		// that corner sits at the origin before the quarter turn.
		bg.setRotationCenter(0, bg.getHeight());
		bg.setPosition(bg.getX(), bg.getY() - bg.getHeight());
		bg.setRotation(90);

		YoButton backup = new YoButton(this, 0, 0, 160, 50, getTexture("LongBtn")) {
			public void init() {
				YoText text = new YoText(0, 0, "White30", getRString(R.string.Backup));
				attachChild(text);
				text.setColor(0);
				text.setPosition((getWidth() - text.getWidth()) / 2, (getHeight() - text.getHeight()) / 2);
			};

			public void onClickedEvent() {
				MainPlayer.getInstance().setIsSavedToday(true);
				this.setVisible(false);

				// Hides the progress window 15 seconds after the click and stops itself, whatever
				// saveToCloud has done by then.
				new YoTimer(15f) {
					public void onTimePassed() {
						NoBtnWindow.getInstance().hide();
						stop();
					};
				}.start();
				
				SaveKeyMgr.getInstance().saveToCloud();
				
				NoBtnWindow.getInstance().setText("雲端存檔備份中...", "請勿返回桌面或關閉遊戲\n備份完成會自動關閉視窗\n敬請請耐心等候 謝謝!");
				NoBtnWindow.getInstance().show();
			}
		};
		this.attachChild(backup);
		// With the 160-pixel width given above, x = 800 - (160 + 15) = 625, which leaves a
		// 15-pixel right margin on an 800-wide layout.
		backup.setPosition(800 - (backup.getWidth() + 15), 10);

		if (MainPlayer.getInstance().mIsSavedToday._getOriginalValue() == 1) {
			backup.setVisible(false);
		} else {
			backup.setVisible(true);
		}

		backup.setVisible(true);

		// Slot 0 is placed in the middle (x 275), slot 1 on the left (x 12) and slot 2 on the
		// right (x 538).
		boolean isHaveChar0 = createCard(275, 0);
		boolean isHaveChar1 = createCard(12, 1);
		boolean isHaveChar2 = createCard(538, 2);

		MainPlayer.getInstance().setCharID();

		// Reached only when none of the three slots has appearance info; it shows the account and
		// logs a login error.
		if (isHaveChar0 == false && isHaveChar1 == false && isHaveChar2 == false) {
			OkWindow.getInstance().setText("警告 請勿繼續遊戲", "如有角色消失情況發生\n請找FB客服恢復存檔\n" + getFullAccount());
			OkWindow.getInstance().show();

			SaveKeyMgr.getInstance().logLoginError(true);
		}
	}

	/**
	 * Returns true when the slot's "info" string is non-empty. Both branches attach their button
	 * to the scene, so the return value only feeds the all-empty check in onEnterScene.
	 */
	private boolean createCard(int cardX, final int position) {

		// 角色外型資料是否存在
		final YoSaveFile save = YoSaveManager.getInstance().getSaveFile("ava" + position);
		boolean hasChar = false;
		String str = save.getString("info", "");

		if (str.equals(""))
			hasChar = false;
		else
			hasChar = true;

		boolean isHaveChar = hasChar;

		if (isHaveChar) {
			YoButton card = new YoButton(this, cardX, 75, getTexture("CharCard")) {

				@Override
				public void onClickedEvent() {
					playSound("Click");
					MainPlayer.getInstance().load(position);
					toScene("VillageScene");
				}

			};
			mScene.attachChild(card);
			card.setTouchAreaEnabled(false);

			// 加入名字資料
			YoSaveFile idSave = mSaveManager.getSaveFile("id");
			// Gives a slot with no stored name a random one and saves it at once, so later visits
			// show the same name.
			if (idSave.getString("" + position, "").equals("")) {
				String name = NameCreator.getInstance().getRandomName();
				idSave.setString("" + position, name);
				idSave.save();
			}

			// 加入角色資料
			PlayerData playerData = JSONParser.getInstance().parseFullPlayer(save.getString("info", ""));
			YoText name = new YoText(90, 158, "White20", idSave.getString("" + position, ""));
			name.setColor(0, 0, 0);
			card.attachChild(name);

			YoText t = new YoText(90, 195, "White20", playerData.getLevel() + "");
			t.setColor(0, 0, 0);
			card.attachChild(t);

			t = new YoText(90, 232, "White20", playerData.getAttribute(0) + "");
			t.setColor(0, 0, 0);
			card.attachChild(t);

			t = new YoText(110, 269, "White20", playerData.getAttribute(2) + "");
			t.setColor(0, 0, 0);
			card.attachChild(t);

			t = new YoText(110, 306, "White20", playerData.getAttribute(3) + "");
			t.setColor(0, 0, 0);
			card.attachChild(t);

			PlayerEntity sprite = new PlayerEntity(130, 130);
			sprite.copyFromData(playerData);
			card.attachChild(sprite);

			YoButton deleteChar = new YoButton(this, 200, 0, getTexture("CloseBtn")) {

				@Override
				public void onClickedEvent() {
					playSound("Click");

					mWindow.setText("是否刪除角色?", "角色背包也會一起被刪除");
					mWindow.show(new YesNoWindow.IYesNoWindowEvent() {

						// Starts false for each confirmation. The delete window's correct and
						// incorrect callbacks flip it, so the yes button deletes only if the last
						// check was correct.
						boolean mCanDel = false;

						@Override
						public void onYesClicked(Window window) {
							window.hide();

							DeleteCharWindow.getInstance().show(new DeleteCharWindow.IDeleteCharWindowEvent() {

								@Override
								public void onYesClicked(Window window) {
									if (mCanDel) {
										// 清除角色存檔與外型存檔
										MainPlayer player = MainPlayer.getInstance();
										YoSaveFile playerSave = player.mSaveMgr.getSaveFile("player" + position);
										playerSave.clearSave();
										// Both wiped files get a key one above the current master
										// key and the "ne" flag before saving.
										playerSave.setInt("key", SaveKeyMgr.getInstance().getMaterKey() + 1);
										playerSave.setBool("ne", true);
										playerSave.save();
										YoSaveFile appearSave = player.mSaveMgr.getSaveFile("ava" + position);
										appearSave.clearSave();
										appearSave.setInt("key", SaveKeyMgr.getInstance().getMaterKey() + 1);
										appearSave.setBool("ne", true);
										appearSave.save();
										window.hide();
										// Re-entering this scene after 0.1 seconds rebuilds the
										// cards. Because the slot's "info" was cleared, createCard
										// now returns false and draws an empty card for it.
										new YoTimer(0.1f, false) {

											@Override
											public void onTimePassed() {
												toScene("CharSelectScene");
												stop();
											}

										}.start();
									} else {
										OkWindow.getInstance().show("輸入錯誤");
									}
								}

								@Override
								public void onCorrectEvent() {
									mCanDel = true;
								}

								@Override
								public void onIncorrectEvent() {
									mCanDel = false;
								}

							});
						}

						@Override
						public void onNoClicked(Window window) {
							window.hide();
						}

					});
				}

			};

			card.setTouchAreaEnabled(true);
			card.attachChild(deleteChar);
		} else {
			YoButton btn = new YoButton(this, cardX, 75, getTexture("CharEmptyCard")) {

				Sprite lock;

				@Override
				public void init() {
					// Slot 0 never gets a lock. Slots 1 and 2 get one only while their flag in the
					// "ware" file is false.
					lock = null;
					// 按鈕鎖拘束
					if (position == 1) {
						if (mSaveFile.getBool("cl", false) == false) {
							lock = new Sprite(75, 120, getTexture("Lock"));
							attachChild(lock);
						}
					} else if (position == 2) {
						if (mSaveFile.getBool("cr", false) == false) {
							lock = new Sprite(75, 120, getTexture("Lock"));
							attachChild(lock);
						}
					}
				};

				@Override
				public void onClickedEvent() {
					playSound("Click");

					// A null lock means the slot is free, so it loads the slot and goes straight
					// to character creation.
					if (lock == null) {
						MainPlayer.getInstance().load(position);
						toScene("CharCreateScene");
					} else {
						YesNoWindow.getInstance().setText("創立角色", "創造新角色需花費5鑽石");
						YesNoWindow.getInstance().show(new YesNoWindow.IYesNoWindowEvent() {

							@Override
							public void onYesClicked(Window window) {
								// With 4 diamonds the player sees the shortage window and the
								// diamond shop; with exactly 5 the unlock goes through and leaves
								// 0.
								if (Bag.getInstance().getDiamond() < 5) {
									YesNoWindow.getInstance().hide();
									OkWindow.getInstance().setText("鑽石不足!", "鑽石可以透過Y幣購買喔");
									OkWindow.getInstance().show(new OkWindow.IOkWindowEvent() {

										@Override
										public void onOkClicked() {
											playSound("Click");
											OkWindow.getInstance().hide();
											BuyDiamondHud.getInstance().setHideHandler(null);
											BuyDiamondHud.getInstance().show();
										}
									});
								} else {
									playSound("Buy");
									// Clearing the lock makes later clicks on this button skip the
									// purchase. The flag is saved before the diamonds are
									// deducted.
									lock.setVisible(false);
									lock = null;
									if (position == 1) {
										mSaveFile.setBool("cl", true);
										mSaveFile.save();
									} else if (position == 2) {
										mSaveFile.setBool("cr", true);
										mSaveFile.save();
									}

									GameAnalytics.newDesignEvent("Reduce Diamond : Unlock : Card", (float) 5);

									Bag.getInstance().modifyDiamond(-5);
									window.hide();
									MainPlayer.getInstance().load(position);
									toScene("CharCreateScene");
								}
							}

							@Override
							public void onNoClicked(Window window) {
								playSound("Click");
								window.hide();
							}

						});
					}
				}

			};
			mScene.attachChild(btn);
		}

		return isHaveChar;
	}

	@Override
	public void onExitScene() {
		// Pairs with createNewTextureCreator_markUnload in onEnterScene; the textures marked there
		// are released here.
		cleanScene();
		unloadMarkedTexturePacks();
	}
}
