/*
 * A room lobby scene with eight player slots (RoomBox) where players gather, send emotions and
 * mark themselves ready before a game starts. In mode 1 the start button sends a ready message
 * through GameClient, and when every other occupied box already shows ready it also sends a start
 * message 0.3 s later. In mode 2 the player takes box 0 and the remaining boxes are filled with
 * characters fetched from WebCharInfoMgr. Each of those boxes runs random timers that emote, mark
 * ready or leave, and the scene switches to GameScene once every occupied box is ready. Players
 * and ready IDs that arrive before onEnterScene finishes are buffered in mTempPlayerDataList and
 * mReadyIDList, then applied at the end of onEnterScene.
 */
package com.welmelor.bigRpg2.scene;

import android.util.Log;
import android.view.KeyEvent;

import com.welmelor.bigRpg2.Emotion;
import com.welmelor.bigRpg2.character.monster.MonsterMgr;
import com.welmelor.bigRpg2.character.player.MainPlayer;
import com.welmelor.bigRpg2.character.player.PlayerCtrlMgr;
import com.welmelor.bigRpg2.character.player.PlayerData;
import com.welmelor.bigRpg2.character.player.PlayerEntity;
import com.welmelor.bigRpg2.hud.CharDetailWindow;
import com.welmelor.bigRpg2.hud.OkWindow;
import com.welmelor.bigRpg2.network.CmdList;
import com.welmelor.bigRpg2.network.GameClient;
import com.welmelor.bigRpg2.network.WebCharInfoMgr;
import com.welmelor.lib.YoScene;
import com.welmelor.lib.util.YoInt;
import com.welmelor.lib.util.tool.YoTimer;
import com.welmelor.lib.util.widget.YoButton;
import com.welmelor.lib.util.widget.YoSpriteText;
import com.welmelor.lib.util.widget.YoText;

import java.util.ArrayList;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.util.MathUtils;

public final class RoomScene extends YoScene {
	YoSpriteText mRoomIDText;
	int mPlayerID;
	YoTimer mCanExitTimer;
	boolean mCanExit;
	Sprite mRoomInfoPanel;
	YoText mRoomInfoPanelIDText;
	PlayerEntity mDisplaySprite;
	YoText mRoomInfoPanelLvText;
	YoText mRoomInfoPanelHpText;
	YoText mRoomInfoPanelMpText;
	YoText mRoomInfoPanelAtkText;
	YoText mRoomInfoPanelDefText;
	ArrayList<RoomBox> mRoomBoxList = new ArrayList<RoomBox>();
	/**
	 * Players delivered while mIsOnEnterFinished is false; onEnterScene places them into boxes at
	 * its end, and onExitScene clears the list.
	 */
	ArrayList<PlayerData> mTempPlayerDataList = new ArrayList<PlayerData>();
	/**
	 * Control IDs reported ready before a box held that player; an entry is removed and applied
	 * when a matching box is found.
	 */
	ArrayList<Integer> mReadyIDList = new ArrayList<Integer>();
	RoomBox mSelectedBox;
	/**
	 * Incremented by RoomBox.removePlayerSprite each time a box is emptied.
	 */
	YoInt mMaxLeaveCount;
	boolean mIsOnEnterFinished;
	boolean mNextAiCanJoin = true;
	/**
	 * Set on exit or clearGameData; once true, late web callbacks add no more AI and an all-ready
	 * box no longer jumps to GameScene.
	 */
	boolean mIsExitScene = false;
	public int mRoomID = -1;
	public int mAreaID;
	public int mStageID;
	public int mMode;
	boolean mIsCanEmotion;
	RoomBox mSelfBox;
	/**
	 * Level range [mMin, mMax] requested for AI players in mode 2, computed in onEnterScene.
	 */
	int mMin = 0;
	int mMax = 0;
	/**
	 * True when the player is below the stage's level p; AI players are then accepted down to mMin
	 * instead of p.
	 */
	boolean mIsLowLevel = false;
	boolean mIsPressed = false;

	// ---------------------------------------------

	static RoomScene instance;

	/**
	 * Lazily created on first call; the same instance is reused across entries, so onEnterScene
	 * must reset every per-visit flag.
	 */
	public static RoomScene getInstance() {
		if (instance == null) {
			instance = new RoomScene();
		}
		return instance;
	}

	public RoomScene() {
		mIsOnEnterFinished = false;
		mIsCanEmotion = true;

		mMaxLeaveCount = new YoInt();
	}

	@Override
	public void loadScene() {
	}

	@Override
	public void onEnterScene() {
		CharDetailWindow.getInstance().loadRes();

		// These flags survive the previous visit in the singleton and must be reset before any
		// button or timer can read them.
		mNextAiCanJoin = true;
		mIsExitScene = false;
		mCanExit = false;
		mIsCanEmotion = true;

		mPlayerID = MainPlayer.getInstance().mPlayerCtrl.getCtrlID();

		mMaxLeaveCount._generateCheckValue(9);

		// Packs created with the markUnload variant are released together by
		// unloadMarkedTexturePacks in onExitScene.
		createNewTextureCreator_markUnload("RoomSceneTexture.xml")
				.createLocalTexture("RoomStartBtn", 28)
				.createLocalTexture("RoomHomeBtn", 25)
				.createLocalTexture("RoomBox", 23)
				.createLocalTexture("RoomInfoPanel", 27)
				.createLocalTexture("RoomFacePanel", 24)
				.createLocalTexture("Ready", 22)
				.createLocalTexture("Horbla", 21)
				.createLocalTexture("Face0", 0)
				.createLocalTexture("Face1", 7)
				.createLocalTexture("Face2", 2)
				.createLocalTexture("Face3", 15)
				.createLocalTexture("Face4", 17)
				.createLocalTexture("Face5", 11)
				.createLocalTexture("Face6", 19)
				.createLocalTexture("Face7", 9)
				.createLocalTexture("Face8", 5)
				.createLocalTexture("Face9", 13)
				.createLocalTexture("FaceBtn0", 1)
				.createLocalTexture("FaceBtn1", 8)
				.createLocalTexture("FaceBtn2", 3)
				.createLocalTexture("FaceBtn3", 16)
				.createLocalTexture("FaceBtn4", 18)
				.createLocalTexture("FaceBtn5", 12)
				.createLocalTexture("FaceBtn6", 20)
				.createLocalTexture("FaceBtn7", 10)
				.createLocalTexture("FaceBtn8", 6)
				.createLocalTexture("FaceBtn9", 14)
				.createLocalTexture("FaceBox", 4)
				.createLocalTexture("RoomIDText", 26)
				.createLocalTexture("TitleIconBg", 29);
		createNewTextureCreator_markUnload("StageTitleTexture.xml")
				.createLocalTexture("StageTitleBg0", 0)
				.createLocalTexture("StageTitleBg1", 1)
				.createLocalTexture("StageTitleBg2", 2)
				.createLocalTexture("StageTitleBg3", 3)
				.createLocalTexture("StageTitleBg4", 4)
				.createLocalTexture("StageTitleBg5", 5)
				.createLocalTexture("StageTitleBg6", 6)
				.createLocalTexture("StageTitleBg7", 7);
		createNewTextureCreator_markUnload("StageTitle1Texture.xml")
				.createLocalTexture("StageTitleBg8", 0)
				.createLocalTexture("StageTitleBg9", 1);
		createNewTextureCreator_markUnload("TitleSceneTexture.xml")
				.createLocalTexture("TitleBg", 0);

		/* scene start */
		Sprite temp = new Sprite(0, 0, 800, 480, getTexture("TitleBg"));
		attachChild(temp);

		// Oversized black sprite at 70% alpha extends past every screen edge and dims the title
		// background behind the room.
		temp = new Sprite(-100, -100, 1000, 1000, getTexture("White"));
		temp.setColor(0, 0, 0);
		temp.setAlpha(0.7f);
		attachChild(temp);

		// Areas from 10 up have a stage title background indexed from 0, e.g. area 12 uses
		// StageTitleBg2; only StageTitleBg0 to StageTitleBg9 are created above.
		if (mAreaID >= 10) {
			temp = new Sprite(0, 0, getTexture("StageTitleBg" + (mAreaID - 10)));
			attachChild(temp);
		}

		Sprite mask = new Sprite(-100, 60, getTexture("Horbla"));
		mask.setWidth(1500);
		attachChild(mask);

		temp = new Sprite(200, 10, 430, 35, getTexture("TitleIconBg"));
		temp.setAlpha(.8f);
		mask.setWidth(1500);
		attachChild(temp);

		// The area name comes from a base string resource id offset by mAreaID, followed by the
		// stage shown 1-based, so stage 0 displays as 1.
		YoText text = new YoText(temp, "White30", getRString(2130968662
				+ mAreaID) + " " + (mStageID + 1));
		text.setPosition(text.getX(), 1);
		text.setColor(0);

		YoButton btn = new YoButton(this, 743, 9, getTexture("CloseBtn")) {

			@Override
			public void onClickedEvent() {
				// mCanExit becomes true only after mCanExitTimer fires one second after entry, so
				// early taps are ignored.
				if (mCanExit) {
					playSound("Click");
					disconnect();

					StageScene.getInstance().setArea();
					MainPlayer.getInstance().mCurrentRoomID = -1;
					StageScene.getInstance().setOpenNewRoom(true);
					StageScene.getInstance().setMode(mMode);

					clearGameData();
					toScene("StageScene");

					// Mode 1 reconnects right after the disconnect above, so StageScene has a live
					// connection again.
					if (mMode == 1) {
						GameClient.getInstance().reconnect();
					}
				}
			}

		};
		attachChild(btn);

		mRoomInfoPanel = new Sprite(5, 56, getTexture("RoomInfoPanel"));
		attachChild(mRoomInfoPanel);
		mRoomInfoPanelIDText = new YoText(0, 10, "White20", "abccc", 14);
		mRoomInfoPanel.attachChild(mRoomInfoPanelIDText);
		mRoomInfoPanelIDText.setAlignHorizontalCenter(mRoomInfoPanel);

		mRoomInfoPanelLvText = new YoText(20, 110, "White20", "Lv:000", 7);
		mRoomInfoPanel.attachChild(mRoomInfoPanelLvText);

		mDisplaySprite = new PlayerEntity(110, 110);
		mRoomInfoPanel.attachChild(mDisplaySprite);

		mRoomInfoPanelHpText = new YoText(80, 132, "White20", "10", 7);
		mRoomInfoPanel.attachChild(mRoomInfoPanelHpText);
		mRoomInfoPanelHpText.setColor(0, 0, 0);

		mRoomInfoPanelMpText = new YoText(80, 161, "White20", "10", 7);
		mRoomInfoPanel.attachChild(mRoomInfoPanelMpText);
		mRoomInfoPanelMpText.setColor(0, 0, 0);

		mRoomInfoPanelAtkText = new YoText(80, 190, "White20", "10", 14);
		mRoomInfoPanel.attachChild(mRoomInfoPanelAtkText);
		mRoomInfoPanelAtkText.setColor(0, 0, 0);

		mRoomInfoPanelDefText = new YoText(80, 219, "White20", "10", 7);
		mRoomInfoPanel.attachChild(mRoomInfoPanelDefText);
		mRoomInfoPanelDefText.setColor(0, 0, 0);

		btn = new YoButton(this, 58, 312, getTexture("Button")) {

			@Override
			public void init() {
				YoText text = new YoText(this, "White20", "詳細");
				text.setColor(0);
			}

			@Override
			public void onClickedEvent() {
				playSound("Click");

				// With no selection (for example after clicking an empty box) the button only
				// plays its sound.
				if (mSelectedBox != null) {
					CharDetailWindow.getInstance().show();
					CharDetailWindow.getInstance().setPlayerData(
							mSelectedBox.mData);
				}
			}

		};
		attachChild(btn);

		// Box positions follow from the index in the RoomBox constructor: four columns and two
		// rows.
		for (int i = 0; i < 8; i++) {
			RoomBox temp2 = new RoomBox(i);
			mRoomBoxList.add(temp2);
			attachChild(temp2);
		}

		temp = new Sprite(0, 361, 523, 115, getTexture("RoomFacePanel"));
		attachChild(temp);

		btn = new YoButton(this, 530, 359, getTexture("RoomStartBtn")) {

			@Override
			public void onClickedEvent() {
				playSound("Click");

				if (mMode == 1) {
					boolean allReady = true;
					for (RoomBox box : mRoomBoxList) {
						// The player's own box is skipped, so only the other occupied boxes must
						// already show ready.
						if (box.mHasPlayer
								&& box.mData != MainPlayer.getInstance().mPlayerData
								&& !box.mReady.isVisible()) {
							allReady = false;
							break;
						}
					}

					if (allReady) {
						// Because this fires 0.3 s later, the ready message sent just below always
						// goes out before the start message.
						YoTimer temp = new YoTimer(0.3f, false) {

							@Override
							public void onTimePassed() {
								GameClient.getInstance().sendMesg(
										CmdList.start());
								this.stop();
							}
						};
						temp.start();
					}

					GameClient.getInstance().sendMesg(CmdList.ready());
				} else if (mMode == 2) {
					// May switch straight to GameScene if every other occupied box is already
					// ready.
					mSelfBox.setReady();
				}
			}

		};
		attachChild(btn);

		btn = new YoButton(this, 530, 420, getTexture("RoomHomeBtn")) {

			@Override
			public void onClickedEvent() {
				if (mCanExit) {
					playSound("Click");
					disconnect();

					clearGameData();
					toScene("VillageScene");
				}
			}

		};
		attachChild(btn);

		for (int i = 0; i < 10; i++) {
			final int index = i;
			btn = new YoButton(this, 0, 0, getTexture("FaceBtn" + i)) {

				@Override
				public void onClickedEvent() {
					playSound("Click");

					// Emotions are throttled to one per 1.2 s; the timer clears the flag again.
					if (mIsCanEmotion) {
						mIsCanEmotion = false;
						new YoTimer(1.2f) {

							@Override
							public void onTimePassed() {
								mIsCanEmotion = true;
								this.stop();
							}
						}.start();

						mSelfBox.setEmotion(index);

						// Emotion 8 adds 10 to every box's ready counter, making AI boxes more
						// likely to pass their ready roll.
						if (index == 8) {
							for (int i = 0; i < mRoomBoxList.size(); i++) {
								mRoomBoxList.get(i).mReadyCounter += 10;
							}
						}
						// Every emotion lowers each box's leave counter by 10, delaying random
						// departures.
						for (int i = 0; i < mRoomBoxList.size(); i++) {
							mRoomBoxList.get(i).mLeaveRoomCounter -= 10;
						}
						GameClient.getInstance().sendMesg(
								CmdList.emotion(index));
					}
				}

			};
			attachChild(btn);

			// Five buttons per row spaced by width plus 35; the second row (i / 5 = 1) is shifted
			// 35 to the right and moved down by height plus 10.
			btn.setPosition(
					10 + (btn.getWidth() + 35) * (i % 5) + 35 * (i / 5), 370
							+ (btn.getHeight() + 10) * (i / 5));
		}

		// Mode 1 does nothing here; its occupants arrive through putRealPlayerInRoom.
		if (mMode == 1) {

		} else if (mMode == 2) {
			PlayerData temp2 = MainPlayer.getInstance().mPlayerData;
			_updateRoomInfoPanel(temp2);
			mRoomBoxList.get(0).setPlayer(temp2);
			mSelectedBox = mRoomBoxList.get(0);
			mSelfBox = mSelectedBox;
			mIsLowLevel = false;

			// Example: area 12, stage 3 gives p = 23. At level 20, mMin = 18 with mIsLowLevel set
			// and mMax = 21. At level 30, mMin = 23 and mMax = 31, which exceeds p, so mMax
			// becomes 34.
			if (getIsHaveFreeRoom()) {
				// level range of the AI players requested for the free boxes
				mMin = MainPlayer.getInstance().mPlayerData.getLevel();
				int p = (mAreaID - 10) * 10 + mStageID;
				if (mMin < p) {
					mMin -= 2;
					mIsLowLevel = true;
				} else {
					mMin = p;
				}

				mMax = MainPlayer.getInstance().mPlayerData.getLevel() + 1;
				if (mMax <= mMin) {
					mMax = mMin + 2;
				} else if (mMax > p) {
					mMax = p + 11;
				}

				// Each delivered player is dropped if null, already in a box (same account),
				// arriving after exit, or below the threshold: mMin when low level, otherwise p.
				WebCharInfoMgr.getInstance().getPlayerInfo(mMin, mMax, new WebCharInfoMgr.IPlayerInfoHandler() {

					@Override
					public void onGetPlayerInfo(PlayerData playerData) {
						if (playerData != null) {

							boolean hasIt = false;
							for (RoomBox box : mRoomBoxList) {
								if (box.hasData(playerData)) {
									hasIt = true;
									break;
								}
							}

							if (!hasIt) {
								if (!mIsExitScene) {
									if (mIsLowLevel) {
										if (playerData.getLevel() >= mMin) {
											_putAiInFreeRoom(playerData);
										}
									} else {
										if (playerData.getLevel() >= (mAreaID - 10) * 10 + mStageID) {
											_putAiInFreeRoom(playerData);
										}
									}
								}
							}

						}
					}

				});

			}
		}

		// From here on, new players go directly into boxes instead of the temp list.
		mIsOnEnterFinished = true;

		// Buffered entry i goes into box i only if that box is empty; the loop stops at the first
		// empty box whose index is past the buffer's end.
		for (int i = 0; i < mRoomBoxList.size(); i++) {
			RoomBox box = mRoomBoxList.get(i);
			if (box != null && box.getPlayerID() < 0) {

				if (i < mTempPlayerDataList.size()) {
					PlayerData temp2 = mTempPlayerDataList.get(i);

					box.setPlayer(temp2);
					// When the player's own data appears in the buffer, that box becomes both
					// selected and self, and the panel shows it.
					if (temp2 == MainPlayer.getInstance().mPlayerData) {
						mSelectedBox = box;
						mSelfBox = box;
						_updateRoomInfoPanel(temp2);
					}
				} else {
					break;
				}

			}
		}

		// Applies ready IDs that arrived early; matched IDs are removed and unmatched ones stay
		// queued. The loop stops once the list is empty.
		if (mReadyIDList.size() > 0) {
			for (int i = 0; i < mRoomBoxList.size(); i++) {
				RoomBox box = mRoomBoxList.get(i);
				if (box != null) {

					boolean hasPlayer = false;
					int index;
					for (index = 0; index < mReadyIDList.size(); index++) {
						if (box.getPlayerID() == mReadyIDList.get(index)) {
							hasPlayer = true;
							break;
						}
					}

					if (hasPlayer) {
						mReadyIDList.remove(index);
						box.setReady();
					}

					if (mReadyIDList.size() <= 0) {
						break;
					}
				}
			}
		}

		// Room number is shown only for positive IDs; the default -1 hides it.
		if (mRoomID > 0) {
			temp = new Sprite(8, 12, getTexture("RoomIDText"));
			attachChild(temp);

			mRoomIDText = new YoSpriteText(120, 13, "n", 30, mRoomID + "");
			attachChild(mRoomIDText);
		}

		// Unlocks the close, home and back exits one second after entry; pausing stops it from
		// firing again.
		mCanExitTimer = new YoTimer(1) {
			public void onTimePassed() {
				mCanExit = true;
				this.pause();
			}
		};
		mCanExitTimer.restart();
	}

	/**
	 * Marks the data as player type 1 and registers its controller, then buffers it or puts it in
	 * the first empty box. If no box is empty, the data is registered but shown nowhere.
	 */
	private void _putAiInFreeRoom(PlayerData temp2) {
		temp2.setPlayerType(1);

		PlayerCtrlMgr.getInstance().addPlayerCtrl(temp2);

		if (!mIsOnEnterFinished) {
			mTempPlayerDataList.add(temp2);
		} else {
			for (RoomBox box : mRoomBoxList) {
				if (box != null && box.getPlayerID() < 0) {
					box.setPlayer(temp2);
					if (temp2 == MainPlayer.getInstance().mPlayerData) {
						mSelfBox = box;
						_updateRoomInfoPanel(temp2);
					}
					break;
				}
			}
		}
	}

	/**
	 * Puts a player into the first empty box and applies any ready ID already queued for that
	 * player's control ID; before entry finishes it only buffers the player.
	 */
	public final void putRealPlayerInRoom(PlayerData temp2) {
		if (mIsOnEnterFinished) {
			for (RoomBox box : mRoomBoxList) {
				if (box != null && box.getPlayerID() < 0) {
					int id = temp2.mCtrl.getCtrlID();

					box.setPlayer(temp2);

					boolean hasPlayer = false;
					int index;
					for (index = 0; index < mReadyIDList.size(); index++) {
						if (id == mReadyIDList.get(index)) {
							hasPlayer = true;
							break;
						}
					}

					if (hasPlayer) {
						box.setReady();
						// The Integer cast makes remove drop the matching value rather than treat
						// id as a list index.
						mReadyIDList.remove((Integer) id);
					}

					if (temp2 == MainPlayer.getInstance().mPlayerData) {
						mSelfBox = box;
						_updateRoomInfoPanel(temp2);
					}

					break;
				}
			}
		} else {
			mTempPlayerDataList.add(temp2);
		}
	}

	/**
	 * Checks mData, not mHasPlayer, to find a box that holds no player data.
	 */
	private boolean getIsHaveFreeRoom() {
		for (RoomBox box : mRoomBoxList) {
			if (box != null) {
				if (!box.getIsHaveData()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Only the first box with that control ID shows the emotion; unknown IDs are ignored.
	 */
	public final void setEmotion(int id, int type) {
		for (RoomBox box : mRoomBoxList) {
			if (box != null && box.getPlayerID() == id) {
				box.setEmotion(type);
				break;
			}
		}
	}

	public final void removePlayer(int id) {
		for (RoomBox box : mRoomBoxList) {
			if (box != null && box.getPlayerID() == id) {
				// If the leaving player was selected, the selection returns to the player's own
				// box; setPlayer runs again on it, re-randomizing its counters.
				if (mSelectedBox == box) {
					mSelectedBox = mSelfBox;
					mSelectedBox.setPlayer(MainPlayer.getInstance().mPlayerData);
					_updateRoomInfoPanel(MainPlayer.getInstance().mPlayerData);
				}

				box.removePlayerSprite();

				PlayerCtrlMgr.getInstance().removePlayerCtrl(id);

				Log.i("RoomScene", "Player quit");

				// Once the leaver is gone, if every remaining occupied box is ready, start is sent
				// after 0.3 s, as in the other all-ready checks.
				boolean allReady = true;
				for (RoomBox box2 : mRoomBoxList) {
					if (box2.hasPlayer() && !box2.isReady()) {
						allReady = false;
						break;
					}
				}

				if (allReady) {
					YoTimer temp = new YoTimer(0.3f, false) {

						@Override
						public void onTimePassed() {
							GameClient.getInstance().sendMesg(
									CmdList.start());
							this.stop();
						}
					};
					temp.start();
				}
				break;
			}
		}
	}

	public final void setReady(int id) {
		// If entry has not finished, or no box holds this ID yet, the ID is queued until a box
		// receives that player.
		if (mIsOnEnterFinished) {
			boolean isReady = false;
			for (RoomBox box : mRoomBoxList) {
				if (box != null && box.getPlayerID() == id) {
					isReady = true;
					box.setReady();
					break;
				}
			}

			if (!isReady) {
				mReadyIDList.add(id);
			}
		} else {
			mReadyIDList.add(id);
		}
	}

	void _updateRoomInfoPanel(final PlayerData inData) {
		// Null empties every text and hides the sprite, leaving a blank panel.
		if (inData == null) {
			mRoomInfoPanelIDText.setText("");
			mRoomInfoPanelLvText.setText("");
			mDisplaySprite.setVisible(false);

			mRoomInfoPanelHpText.setText("");
			mRoomInfoPanelMpText.setText("");
			mRoomInfoPanelAtkText.setText("");
			mRoomInfoPanelDefText.setText("");
		} else {
			mRoomInfoPanelIDText.setText(inData.getName());
			mRoomInfoPanelIDText.setAlignHorizontalCenter(mRoomInfoPanel);
			mRoomInfoPanelLvText.setText("Lv:" + inData.getLevel());
			mDisplaySprite.copyFromData(inData);
			mDisplaySprite.setVisible(true);

			// Attributes 0 to 3 fill the four stat texts in top-to-bottom order.
			mRoomInfoPanelHpText.setText(inData.getAttribute(0) + "");
			mRoomInfoPanelMpText.setText(inData.getAttribute(1) + "");
			mRoomInfoPanelAtkText.setText(inData.getAttribute(2) + "");
			mRoomInfoPanelDefText.setText(inData.getAttribute(3) + "");
		}
	}

	@Override
	public void onExitScene() {
		CharDetailWindow.getInstance().unloadRes();
		CharDetailWindow.getInstance().hide();

		// Set first so that callbacks still arriving cannot add players while the scene is being
		// torn down.
		mIsExitScene = true;

		mCanExitTimer.stop();
		mRoomID = -1;
		mIsOnEnterFinished = false;

		// destroy stops each box's three timers before the list is emptied; the next onEnterScene
		// builds eight new boxes.
		for (RoomBox box : mRoomBoxList) {
			box.destroy();
		}
		mRoomBoxList.clear();
		mTempPlayerDataList.clear();

		this.cleanScene();

		unloadMarkedTexturePacks();
	}

	/**
	 * Sets mIsExitScene as well, then drops every player controller and the monster data and list
	 * held by MonsterMgr.
	 */
	void clearGameData() {
		mIsExitScene = true;

		PlayerCtrlMgr.getInstance().clearPlayerCtrlList();

		MonsterMgr.getInstance().mMonsterDataList.clear();
		MonsterMgr.getInstance().clearMonsterList();
	}

	/**
	 * Lets other classes leave the room with the same cleanup that the buttons use.
	 */
	public final void clearGameDataAndToScene(String sceneName) {
		clearGameData();
		toScene(sceneName);
	}

	/**
	 * Static, so it can be called without the scene instance; the normal-close flag is set before
	 * the connection is closed.
	 */
	public final static void disconnect() {
		GameClient.getInstance().mIsNormalClose = true;
		GameClient.getInstance().closeConnection();
	}

	// --------- onKeyDown ---------

	@Override
	public boolean onKeyDown(int pKeyCode, KeyEvent pEvent) {
		// Back is consumed on key-down even while mCanExit is still false; other keys and actions
		// return false.
		switch (pKeyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (pEvent.getAction() == KeyEvent.ACTION_DOWN) {
				if (mCanExit) {
					playSound("Click");
					disconnect();

					clearGameData();
					toScene("VillageScene");
				}

				return true;
			}

		}

		return false;
	}

	@Override
	public void onPause() {
		// Mode 1 only closes the connection; any other mode shows a connection error and returns
		// to VillageScene.
		if (mMode == 1) {
			GameClient.getInstance().closeConnection();
		} else {
			OkWindow.getInstance().setText("連線錯誤", "與伺服器連線中斷");
			OkWindow.getInstance().show();

			clearGameDataAndToScene("VillageScene");
		}
	}

	/**
	 * @name RoomBox
	 */
	final class RoomBox extends YoButton {
		/**
		 * mHasPlayer marks an occupied slot, while mIsPlayerBox marks the player's own box and
		 * disables every random timer action.
		 */
		boolean mHasPlayer = false;
		boolean mIsPlayerBox = false;
		YoText mIDText;
		PlayerEntity mPlayerSprite;

		int mPlayerId = -1;
		int mIndex;

		PlayerData mData;

		Emotion mEmotion;
		Sprite mReady;

		/**
		 * Every 0.5 s, a box that is not the player's own has a 1-in-10 chance to show a random
		 * emotion 0 to 9.
		 */
		YoTimer mEmotionTimer = new YoTimer(0.5f) {

			public void onTimePassed() {
				if (MathUtils.random(0, 9) == 0 && !mIsPlayerBox) {
					setEmotion(MathUtils.random(0, 9));
				}
			};
		};
		/**
		 * Every second the counter rises by one, and the box leaves when a roll from 32 to 400 is
		 * at or below it. A box cannot leave before its counter reaches 32 and always leaves at
		 * 400.
		 */
		YoTimer mLeaveRoomTimer = new YoTimer(1) {

			public void onTimePassed() {
				mLeaveRoomCounter++;
				if (MathUtils.random(32, 400) <= mLeaveRoomCounter && !mIsPlayerBox) {
					removePlayerSprite();

					Log.i("RoomScene", "Player quit");

					boolean allReady = true;
					for (RoomBox box2 : mRoomBoxList) {
						if (box2.hasPlayer() && !box2.isReady()) {
							allReady = false;
							break;
						}
					}

					// An AI leaving can leave every remaining box ready, which also triggers the
					// delayed start message.
					if (allReady) {
						YoTimer temp = new YoTimer(0.3f, false) {

							@Override
							public void onTimePassed() {
								GameClient.getInstance().sendMesg(
										CmdList.start());
								this.stop();
							}
						};
						temp.start();
					}
				}
			};
		};
		/**
		 * Every 0.5 s the counter rises and the box becomes ready when a roll from 2 to 180 is at
		 * or below it, which is certain once the counter reaches 180.
		 */
		YoTimer mReadyTimer = new YoTimer(0.5f) {

			public void onTimePassed() {
				mReadyCounter++;
				if (MathUtils.random(2, 180) <= mReadyCounter && !mIsPlayerBox) {
					setReady();
				}
			};
		};

		int mLeaveRoomCounter;
		int mReadyCounter;

		public RoomBox(int i) {
			// Four columns 142 apart starting at x 226 and two rows 150 apart starting at y 55;
			// box 5 sits at (368, 205).
			super(RoomScene.this, i % 4 * 142 + 226, i / 4 * 150 + 55,
					RoomScene.this.getTexture("RoomBox"));

			mIDText = new YoText(10, 7, "White14", "", 14);
			mIDText.setColor(0, 0, 0);
			this.attachChild(mIDText);
			mIDText.setAutoAlignHorizontalCenter(this);

			mIndex = i;

			mPlayerSprite = new PlayerEntity(75, 125);
			this.attachChild(mPlayerSprite);
			mPlayerSprite.setVisible(false);

			mEmotion = new Emotion();
			this.attachChild(mEmotion);
			mEmotion.setPosition(mPlayerSprite.getX() + (35 - mEmotion.mBubble.getWidth()) / 2,
					mPlayerSprite.getY() - mEmotion.mBubble.getHeight() - 30);

			mReady = new Sprite(33, 113, RoomScene.this.getTexture("Ready"));
			attachChild(mReady);
			mReady.setVisible(false);
		}

		/**
		 * Stops the box's three timers so none fires after the scene is cleaned.
		 */
		@Override
		public void destroy() {
			mEmotionTimer.stop();
			mReadyTimer.stop();
			mLeaveRoomTimer.stop();
		}

		/**
		 * Re-enables the previously selected box and disables this one if occupied, so the selected box can't
		 * be clicked again. An empty box clears the selection but still updates the panel.
		 */
		public void onClickedEvent() {
			playSound("Click");

			if (mHasPlayer) {
				setTouchAreaEnabled(false);
			}
			if (mSelectedBox != null) {
				mSelectedBox.setTouchAreaEnabled(true);
			}
			mSelectedBox = this;
			if (!mSelectedBox.mHasPlayer) {
				mSelectedBox = null;
			}
			_updateRoomInfoPanel(mData);
		}

		public boolean hasPlayer() {
			return mHasPlayer;
		}

		public void setPlayer(PlayerData inData) {
			// Random starting counters stagger when each AI leaves or becomes ready.
			mLeaveRoomCounter = MathUtils.random(0, 30);
			mReadyCounter = MathUtils.random(0, 10);

			mIDText.setText(inData.getName());
			mHasPlayer = true;
			mData = inData;
			mPlayerId = mData.mCtrl.getCtrlID();
			mPlayerSprite.copyFromData(inData);
			mPlayerSprite.setVisible(true);

			if (inData == MainPlayer.getInstance().mPlayerData) {
				mIsPlayerBox = true;
			}

			// Only mode 2 runs the random emotion, leave and ready timers.
			if (mMode == 2) {
				mEmotionTimer.restart();
				mLeaveRoomTimer.restart();
				mReadyTimer.restart();
			}
		}

		public int getPlayerID() {
			return mPlayerId;
		}

		/**
		 * Empties the slot and counts one departure; in mode 2 it also pauses the timers and
		 * removes the controller.
		 */
		public void removePlayerSprite() {
			mMaxLeaveCount.add(1);
			mHasPlayer = false;
			if (mMode == 2) {
				mEmotionTimer.pause();
				mLeaveRoomTimer.pause();
				mReadyTimer.pause();

				PlayerCtrlMgr.getInstance().removePlayerCtrl(mPlayerId);
			}

			mPlayerId = -1;
			mData = null;
			mIDText.setText("");
			mPlayerSprite.setVisible(false);
			mReady.setVisible(false);
		}

		/**
		 * Showing the ready sprite makes repeat calls do nothing. In mode 2, once every occupied
		 * box (this one included) is ready and the scene is not exiting, it switches to GameScene.
		 */
		public void setReady() {
			if (!mReady.isVisible()) {
				mReady.setVisible(true);
				mReadyTimer.pause();

				if (mMode == 2) {
					boolean allReady = true;
					for (RoomBox box : mRoomBoxList) {
						if (box.mHasPlayer) {
							if (!box.mReady.isVisible()) {
								allReady = false;
								break;
							}
						}
					}

					if (allReady && !mIsExitScene) {
						toScene("GameScene");
					}
				}
			}
		}

		public boolean isReady() {
			return mReady.isVisible();
		}

		public boolean getIsHaveData() {
			return mData == null ? false : true;
		}

		/**
		 * Matches by account rather than by reference, so a second copy of the same character is
		 * rejected; an empty box never matches.
		 */
		public boolean hasData(PlayerData inData) {
			return mData == null ? false : (mData.mAccount.equals(inData.mAccount) ? true
					: false);
		}

		public void setEmotion(int type) {
			if (mEmotion != null) {
				mEmotion.setEmotion(type);
			}
		}

	}// end of RoomBox
}
