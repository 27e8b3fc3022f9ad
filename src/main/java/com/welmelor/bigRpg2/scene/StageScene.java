/*
 * Drives the stage-selection screen: a slowly spinning world map carries one red point per
 * unlocked area, and picking an area brings in a stage layer with up to ten stage buttons.
 * onEnterScene builds both layers from texture packs each time the scene is shown, and onExitScene
 * empties the lists it filled. AreaBtn sets mCurrentArea and opens the panel through
 * _showStageSelect, which reveals buttons up to the saved progress. A StageBtn then hands area,
 * stage and mMode to RoomScene and either changes scene or sends a room request. Touch drags spin
 * the map, and a timer eases the spin back to its idle rate.
 */
package com.welmelor.bigRpg2.scene;

import android.opengl.GLES20;
import android.util.SparseArray;
import android.view.KeyEvent;

import com.welmelor.bigRpg2.character.player.MainPlayer;
import com.welmelor.bigRpg2.hud.RoomIDInputWindow;
import com.welmelor.bigRpg2.network.CmdList;
import com.welmelor.bigRpg2.network.GameClient;
import com.welmelor.bigRpg2.system.Values;
import com.welmelor.lib.YoScene;
import com.welmelor.lib.util.YoSpeedCalculator;
import com.welmelor.lib.util.save.YoSaveFile;
import com.welmelor.lib.util.tool.YoTimer;
import com.welmelor.lib.util.widget.YoButton;
import com.welmelor.lib.util.widget.YoText;

import java.util.ArrayList;

import org.anddev.andengine.engine.handler.physics.PhysicsHandler;
import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.modifier.AlphaModifier;
import org.anddev.andengine.entity.modifier.DelayModifier;
import org.anddev.andengine.entity.modifier.LoopEntityModifier;
import org.anddev.andengine.entity.modifier.MoveXModifier;
import org.anddev.andengine.entity.modifier.ParallelEntityModifier;
import org.anddev.andengine.entity.modifier.ScaleModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.util.MathUtils;

public final class StageScene extends YoScene implements
		Scene.IOnSceneTouchListener {
	/**
	 * Created lazily on the first getInstance call and kept afterwards, so fields such as
	 * mCurrentArea and mMode survive between visits to the scene.
	 */
	static StageScene instance;

	public static StageScene getInstance() {
		if (instance == null) {
			instance = new StageScene();
		}
		return instance;
	}

	@Override
	public void loadScene() {
	}

	Entity mStageLayer;
	Entity mWorldMapLayer;

	PhysicsHandler mPhyHandler;
	/**
	 * Rotation speed given to the map's PhysicsHandler; 1 is the idle drift, and drags overwrite
	 * it with the latest movement delta.
	 */
	float mAngularVelocity = 1.0f;
	/**
	 * X of the previous touch event, used to turn each move into a per-event delta.
	 */
	float mPressX;
	YoTimer mSlowdownTimer;
	/**
	 * Maps an area number to the holder entity of that area's name tag; filled by the AreaBtn
	 * constructors and read back by them every frame.
	 */
	SparseArray<Entity> mNameTagList = new SparseArray<Entity>();

	/**
	 * -1 means no area panel is opened on entry; any other value makes onEnterScene reopen that
	 * area's stage panel unless mMode is 1.
	 */
	int mCurrentArea = -1;
	int mCurrentStage;
	int mMode = 0; // 0: single, 1: online room, 2: via RoomScene

	// stage tittle
	ArrayList<Sprite> mTitleBgList = new ArrayList<Sprite>();
	Sprite mSubTitleBgSprite;
	YoText mSubtitleText;

	// stage btn
	ArrayList<StageBtn> mStageBtnList = new ArrayList<StageScene.StageBtn>();

	YoButton mCloseBtn;
	/**
	 * True while the stage panel covers the map; every AreaBtn reads it each frame to switch its
	 * touch areas off.
	 */
	boolean mIsShowStage = false;

	@Override
	public void onEnterScene() {
		mIsShowStage = false;
		// Registers this scene for raw touches so drags anywhere can spin the map.
		mScene.setOnSceneTouchListener(this);

		// Every pack is marked for unload, so unloadMarkedTexturePacks in onExitScene frees them
		// and the next entry loads them again.
		createNewTextureCreator_markUnload("TitleSceneTexture.xml")
				.createLocalTexture("TitleBg", 0);
		createNewTextureCreator_markUnload("WorldMapTexture.xml")
				.createLocalTexture("WorldMap", 0);
		createNewTextureCreator_markUnload("StageSceneTexture.xml")
				.createLocalTexture("Cloud0", 0)
				.createLocalTexture("Cloud1", 1)
				.createLocalTexture("RedPoint", 3)
				.createLocalTexture("StageBtn", 4)
				.createLocalTexture("JoinRoomBtn", 2)
				.createLocalTexture("StageTitleWord", 5)
				.createLocalTexture("SubtitleBg", 7);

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

		TextureRegion titleBg = getTexture("TitleBg");
		Sprite title = new Sprite(0, 0, 800, 480, titleBg);
		mScene.attachChild(title);

		mWorldMapLayer = new Entity();
		// The stage layer starts far off screen; _showStageSelect moves it to the origin and the
		// panel's close button pushes it away again.
		mStageLayer = new Entity(-10000, -10000);
		attachChild(mWorldMapLayer);
		attachChild(mStageLayer);

		TextureRegion closeBtnTR = getTexture("CloseBtn");
		mCloseBtn = new YoButton(this, 743, 9, closeBtnTR) {
			public void onClickedEvent() {
				playSound("Click");
				// The flag is set before closeConnection runs, so whatever GameClient does on
				// close already sees it set.
				GameClient.getInstance().mIsNormalClose = true;
				GameClient.getInstance().closeConnection();
				toScene("VillageScene");
			}
		};
		attachChild(mCloseBtn);

		TextureRegion worldMap = getTexture("WorldMap");
		// Area buttons are children of this sprite, so they turn with it when the physics handler
		// rotates it.
		final Sprite worldMapSprite = new Sprite(-110, -120 + 240, worldMap);
		mWorldMapLayer.attachChild(worldMapSprite);

		// The handler rotates the map on each update; the touch and slowdown code below only
		// change its angular velocity.
		mPhyHandler = new PhysicsHandler(worldMapSprite);
		worldMapSprite.registerUpdateHandler(mPhyHandler);
		mPhyHandler.setAngularVelocity(mAngularVelocity);

		// every unlocked area adds its button, falling through to area 10
		final int CurrentArea = MainPlayer.getInstance().mSaveFile.getInt(
				"area", 10);
		// A saved area of 20 shows the same buttons as 19, and values above 20 or below 10 match
		// no case and add no area buttons; for example, a saved 12 adds the buttons for 12, 11 and
		// 10.
		switch (CurrentArea) {
		case 19:
		case 20:
			AreaBtn _19Area = new AreaBtn(688, 870, 19);
			worldMapSprite.attachChild(_19Area);

		case 18:
			AreaBtn _18Area = new AreaBtn(233, 117, 18);
			worldMapSprite.attachChild(_18Area);
		case 17:
			AreaBtn _17Area = new AreaBtn(870, 262, 17);
			worldMapSprite.attachChild(_17Area);
		case 16:
			AreaBtn _16Area = new AreaBtn(590, 103, 16);
			worldMapSprite.attachChild(_16Area);
		case 15:
			AreaBtn _15Area = new AreaBtn(565, 303, 15);
			worldMapSprite.attachChild(_15Area);
		case 14:
			AreaBtn _14Area = new AreaBtn(833, 725, 14);
			worldMapSprite.attachChild(_14Area);
		case 13:
			AreaBtn _13Area = new AreaBtn(844, 455, 13);
			worldMapSprite.attachChild(_13Area);
		case 12:
			AreaBtn _12Area = new AreaBtn(747, 155, 12);
			worldMapSprite.attachChild(_12Area);
		case 11:
			AreaBtn _11Area = new AreaBtn(384, 94, 11);
			worldMapSprite.attachChild(_11Area);
		case 10:
			AreaBtn _10Area = new AreaBtn(231, 287, 10);
			worldMapSprite.attachChild(_10Area);
		}

		Entity cloudLayer = new Entity();
		mWorldMapLayer.attachChild(cloudLayer);
		// Three clouds start staggered 200 px apart on x and 100 px on y. Each first drifts from
		// its start to -600, then loops forever from 820 to -600, with a random speed picked for
		// each phase.
		for (int i = 0; i < 3; i++) {
			int range = i * 200 + 0;
			TextureRegion tr = getTexture("Cloud"
					+ MathUtils.random(0, 1));
			Sprite cloud = new Sprite(i * 200 + 0, i * 100 + 50, tr);
			cloud.registerEntityModifier(new SequenceEntityModifier(
					new MoveXModifier(YoSpeedCalculator.getTime(800, MathUtils
							.random(10, 15), range), cloud.getX(), -600),
					new LoopEntityModifier(new MoveXModifier(YoSpeedCalculator
							.getTime(800, MathUtils.random(5, 10), 800 + 200
							+ 200 + 200 + 20), 800 + 20, -600))));
			cloudLayer.attachChild(cloud);
		}

		// title
		TextureRegion titleWordTR = getTexture("StageTitleWord");
		Sprite titleWord = new Sprite(0, 8, titleWordTR);
		mWorldMapLayer.attachChild(titleWord);

		// join room btn
		if (mMode == 1) {
			TextureRegion joinRoomBtnTR = getTexture("JoinRoomBtn");
			YoButton joinRoomBtn = new YoButton(this, 493, 6, joinRoomBtnTR) {
				@Override
				public void onClickedEvent() {
					playSound("Click");
					// The shared input window is created on first use and reused afterwards.
					if (RoomIDInputWindow.instance == null) {
						RoomIDInputWindow.instance = new RoomIDInputWindow();
					}
					RoomIDInputWindow.instance.show();
				}
			};
			mWorldMapLayer.attachChild(joinRoomBtn);
		}

		// ///////////////stage layer
		TextureRegion whiteTR = getTexture("White");
		// A 1000x1000 black rectangle at 40% opacity, larger than the 800x480 title image, dims
		// the map behind the stage panel.
		Sprite blackBg = new Sprite(-100, -100, 1000, 1000, whiteTR);
		blackBg.setColor(0, 0, 0);
		blackBg.setAlpha(0.4f);
		mStageLayer.attachChild(blackBg);

		// areas start at 10, so the first ten slots stay empty
		for (int i = 0; i < 10; i++) {
			mTitleBgList.add(null);
		}

		// One title sprite per ten stages is appended after the padding, so area 10 uses
		// StageTitleBg0 at index 10 and area 11 uses StageTitleBg1 at index 11; all start hidden.
		for (int i = 0; i < Values.MAX_STAGE._getOriginalValue().intValue() / 10; i++) {
			TextureRegion tbtr = getTexture("StageTitleBg" + i);
			Sprite bg = new Sprite(0, 0, tbtr);
			mStageLayer.attachChild(bg);
			mTitleBgList.add(bg);
			bg.setVisible(false);
		}

		// Ten buttons are built on each entry and reused for every area; updateText relabels them.
		for (int i = 0; i < 10; i++) {
			StageBtn sb = new StageBtn(i);
			mStageBtnList.add(sb);
			mStageLayer.attachChild(sb);
		}

		// subtitle
		TextureRegion subtitleTR = getTexture("SubtitleBg");
		mSubTitleBgSprite = new Sprite(0, 66, subtitleTR);
		mSubTitleBgSprite.setHeight(42);
		mStageLayer.attachChild(mSubTitleBgSprite);

		mSubtitleText = new YoText(50, 2, "White30", "", 10);
		// Scaling from the top-left corner keeps the text anchored where it is placed, so only its
		// right and bottom edges grow.
		mSubtitleText.setScaleCenter(0, 0);
		mSubtitleText.setScale(1.2f);
		mSubTitleBgSprite.attachChild(mSubtitleText);

		// close btn
		TextureRegion closeBtnTR2 = getTexture("CloseBtn");
		// Clears mIsShowStage so the area buttons take touches again, hides the current area's
		// title, moves the layer off screen and shows the map's close button again.
		YoButton closeBtn = new YoButton(this, 743, 9, closeBtnTR2) {
			public void onClickedEvent() {
				playSound("Click");
				mIsShowStage = false;
				mTitleBgList.get(mCurrentArea).setVisible(false);
				mStageLayer.setPosition(-100000, -100000);
				mCloseBtn.setVisible(true);
			}
		};
		mStageLayer.attachChild(closeBtn);

		// Returning to this scene with a remembered area opens that area's panel directly instead
		// of the plain map.
		if (mCurrentArea >= 0 && mMode != 1) {
			_showStageSelect(mCurrentArea);
		}
	}

	/**
	 * Forgets the remembered area so the next onEnterScene shows the plain map.
	 */
	public void setArea() {
		mCurrentArea = -1;
	}

	public void setMode(int mode) {
		mMode = mode;
	}

	public int getMode() {
		return mMode;
	}

	/**
	 * When true, a stage button in mode 1 sends room id -1 instead of the player's current room.
	 */
	boolean mOpenNewRoom = true;

	public void setOpenNewRoom(boolean isNew) {
		mOpenNewRoom = isNew;
	}

	int mRoomID = -1;

	/**
	 * One of ten stage buttons laid out in two columns of five: x = (index / 5) * 375 + 30 and y =
	 * (index % 5) * 70 + 130, so index 7 sits at (405, 270).
	 */
	final class StageBtn extends YoButton {

		YoText mText = new YoText(30, 16, "White30", "", 10);
		int mIndex;

		public StageBtn(int index) {
			super(StageScene.this, (index / 5) * 375 + 30, (index % 5) * 70
					+ 130, StageScene.this.getTexture("StageBtn"));
			mText.setColor(0, 0, 0);
			this.attachChild(mText);
			mIndex = index;
		}

		/**
		 * The label is the string fetched for an id that advances by ten per area past area 10,
		 * followed by the stage number counted from 1; area 12, button 3 uses the base id plus 20
		 * and appends 4.
		 */
		public void updateText() {
			mText.setText(getRString(2130968682
					+ ((mCurrentArea - 10) * 10)) + (mIndex + 1));
		}

		/**
		 * In every mode the chosen area, stage and mode are copied into RoomScene before
		 * branching; modes 0 and 2 also set up GameScene's monsters, then go to GameScene or
		 * RoomScene.
		 */
		public void onClickedEvent() {
			playSound("Click");
			mCurrentStage = mIndex;
			mStageLayer.setPosition(-100000, -100000);
			RoomScene.getInstance().mMode = mMode;
			RoomScene.getInstance().mAreaID = mCurrentArea;
			RoomScene.getInstance().mStageID = mCurrentStage;
			if (mMode == 0) {
				GameScene.getInstance().setAreaMonster(mCurrentArea,
						mCurrentStage, mMode);
				toScene("GameScene");
			} else if (mMode == 2) {
				GameScene.getInstance().setAreaMonster(mCurrentArea,
						mCurrentStage, mMode);
				toScene("RoomScene");
			} else if (mMode == 1) {
				// network
				mRoomID = MainPlayer.getInstance().mCurrentRoomID;
				if (mOpenNewRoom)
					mRoomID = -1;
				GameClient.getInstance().sendMesg(
						CmdList.newRoom(mCurrentArea, mCurrentStage, mRoomID));
			}

		}

	}

	/**
	 * Red point for one area on the world map, with a pulsing glow, a clickable name tag and a
	 * "New" marker; clicking the point or its tag opens that area's stage panel.
	 */
	final class AreaBtn extends YoButton {
		int mIndex;
		Entity mEntity;
		YoButton mNameTag;
		Sprite mNew0;
		Sprite mNew1;
		Sprite mEffect;

		public AreaBtn(float pX, float pY, int index) {
			super(StageScene.this, pX, pY, StageScene.this.getTexture("RedPoint"));
			mIndex = index;

			// The tag's holder sits on mWorldMapLayer rather than on the rotating map, so it stays
			// upright; onManagedUpdate moves it to the point every frame.
			mEntity = new Entity();
			mEntity.setColor(0, 0, 1);
			mNameTagList.put(index, mEntity);
			mWorldMapLayer.attachChild(mEntity);

			mNameTag = new YoButton(StageScene.this, 0, 0, 70, 35, getTexture(
					"White").deepCopy()) {
				public void onClickedEvent() {
					playSound("Click");
					showStage();
				}
			};
			mNameTag.setAlpha(0.7f);
			mNameTag.setColor(0, 0, 0);
			mEntity.attachChild(mNameTag);

			Text t = new Text(10, 10, getFont("White30"), getRString(index
					+ 2130968662));
			// The tag is the text width plus 40, giving 20 px of padding on each side. It is
			// centred on the holder and raised 70 px, and the text is then centred inside it.
			mNameTag.setWidth(t.getWidthScaled() + 40);
			mNameTag
					.setPosition(-mNameTag.getWidth() / 2, -70);
			t.setPosition((mNameTag.getWidth() - t.getWidth()) / 2, (mNameTag
					.getHeight() - t.getHeight()) / 2);

			mNameTag.attachChild(t);

			mEffect = new Sprite(0, 0, getTexture("RedPoint"));
			// Additive blending brightens whatever the glow covers. The loop fades it from full to
			// zero while scaling it to 1.2 over 0.3 s, then waits 0.4 s.
			mEffect.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
			attachChild(mEffect);
			mEffect.setVisible(true);
			mEffect.clearEntityModifiers();
			mEffect
					.registerEntityModifier(new LoopEntityModifier(
							new SequenceEntityModifier(
									new ParallelEntityModifier(
											new AlphaModifier(0.3f, 1.0f, 0.0f),
											new ScaleModifier(0.3f, 1.0f, 1.2f)),
									new DelayModifier(0.4f))));

			// The marker also lives on the world map layer and is placed each frame; mNew1 is an
			// additive copy attached on top of it.
			mNew0 = new Sprite(0, 0, getTexture("New"));
			mNew0.setColor(1, 1, 1);
			mWorldMapLayer.attachChild(mNew0);
			mNew0.setVisible(false);

			mNew1 = new Sprite(0, 0, getTexture("New"));
			mNew1.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
			mNew0.attachChild(mNew1);

			// Only the button whose index equals the saved area shows the marker. With no saved
			// area, the default 0 matches no area index, so no marker shows.
			if (mIndex == MainPlayer.getInstance().mSaveFile.getInt("area", 0)) {
				mNew0.setVisible(true);
				mNew1.clearEntityModifiers();
				mNew1
						.registerEntityModifier(new LoopEntityModifier(
								new SequenceEntityModifier(
										new ParallelEntityModifier(
												new AlphaModifier(0.3f, 1.0f,
														0.0f), new ScaleModifier(
														0.3f, 1.0f, 1.2f)),
										new DelayModifier(0.4f))));
			}
		}

		@Override
		protected void onManagedUpdate(float pSecondsElapsed) {
			super.onManagedUpdate(pSecondsElapsed);

			// Touch is disabled while the stage panel is open, so taps on the panel do not reach
			// map buttons underneath.
			if (mIsShowStage) {
				this.setTouchAreaEnabled(false);
				mNameTag.setTouchAreaEnabled(false);
			} else {
				this.setTouchAreaEnabled(true);
				mNameTag.setTouchAreaEnabled(true);
			}

			// set position for entity
			float[] pos = convertLocalToSceneCoordinates(22.5f, 22.5f); // to
																		// get
																		// eye
																		// position
			float pX = (Float) pos[0];
			float pY = (Float) pos[1];
			// The converted point follows the map's rotation. The holder is moved onto it, and the
			// New marker is placed 45 px left of it and 20 px below it.
			mNameTagList.get(mIndex).setPosition(pX, pY);

			mNew0.setPosition(pX - 45, pY + 20);
		}

		@Override
		public void setVisible(boolean pVisible) {
			// The name tag and its holder are not children of this button, so their visibility is
			// passed on by hand.
			super.setVisible(pVisible);
			mEntity.setVisible(pVisible);
			mNameTag.setVisible(pVisible);
		}

		@Override
		public void onClickedEvent() {
			playSound("Click");
			showStage();
		}

		/**
		 * Shared by the red point and its name tag.
		 */
		void showStage() {
			mCurrentArea = mIndex;
			_showStageSelect(mCurrentArea);
		}

	}

	/**
	 * Opens the stage panel for areaID: it hides the map's close button, blocks map touches, shows
	 * the area's title, sets the stage buttons and subtitle, and stops the map spin.
	 */
	private void _showStageSelect(int areaID) {
		mCloseBtn.setVisible(false);
		mIsShowStage = true;
		mStageLayer.setPosition(0, 0);
		mTitleBgList.get(areaID).setVisible(true);

		// enable current gate ////////////////////////
		final YoSaveFile file = MainPlayer.getInstance().mSaveFile;
		// Saved progress decides how many stage buttons show. Earlier areas show all ten, and the
		// saved area shows buttons 0 through the saved stage; with area 12, stage 3 saved, area 11
		// shows ten buttons and area 12 shows four.
		int CurrentArea = file.getInt("area", 10);
		int CurrentStage = file.getInt("stage", 0);
		if (CurrentArea > areaID) {
			CurrentStage = 9;
		}
		for (int i = 0; i < mStageBtnList.size(); i++) {
			StageBtn btn = mStageBtnList.get(i);
			if (i <= CurrentStage) {
				btn.updateText();
				btn.setVisible(true);
			} else {
				btn.setVisible(false);
			}
		}

		// set subtitle
		mSubtitleText.setText(getRString(areaID + 2130968662));

		// Right-aligns the subtitle against x 235: width 100 puts the text at 135 and the
		// background at -95; width 240 gives -5, clamped to 10, with the background clamped to 0.
		float leng = 195 + 40 - mSubtitleText.getWidth();
		if (leng <= 10) {
			leng = 10;
		}
		mSubtitleText.setPosition(leng, mSubtitleText.getY());

		leng -= 40;
		if (leng <= 0) {
			leng = 0;
		}
		mSubTitleBgSprite.setPosition(-leng, mSubTitleBgSprite.getY());

		// world map angular velocity
		mPhyHandler.setAngularVelocity(0);
	}

	@Override
	public void onExitScene() {

		// onEnterScene appends to these lists every time, so they must be emptied here. Otherwise
		// the null padding and the buttons would pile up and the indices would shift. A server
		// reply leaves this scene from the network thread, so they are emptied on the update
		// thread, with the buttons that read them detached in the same step.
		mBaseActivity.runOnUpdateThread(new Runnable() { public void run() {
			mTitleBgList.clear();
			mStageBtnList.clear();
			mNameTagList.clear();
		}});

		cleanScene();
		unloadMarkedTexturePacks();
	}

	/**
	 * Drag to spin. Down stops rotation; each move sets the velocity to 1.5 times the x change
	 * since the previous event (a 10 px move gives 15); up starts the slowdown. Always returns
	 * true, consuming every scene touch.
	 */
	public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
		switch (pSceneTouchEvent.getAction()) {
		case TouchEvent.ACTION_DOWN:
			mIsPressed = true;
			mPressX = pSceneTouchEvent.getX();
			mPhyHandler.setAngularVelocity(0);
			break;
		case TouchEvent.ACTION_MOVE:
			mAngularVelocity = (pSceneTouchEvent.getX() - mPressX);
			mPressX = pSceneTouchEvent.getX();
			if (mAngularVelocity >= 0) {
				mPhyHandler.setAngularVelocity(mAngularVelocity * 1.5f);
			} else {
				mPhyHandler.setAngularVelocity(mAngularVelocity * 1.5f);
			}
			break;
		case TouchEvent.ACTION_UP:
			mIsPressed = false;
			// The timer is created on the first release and restarted on later ones, so one
			// instance serves every fling.
			if (mSlowdownTimer == null) {
				mSlowdownTimer = new YoTimer(0.2f) {

					@Override
					public void onTimePassed() {
						// Each firing scales the velocity by 0.9 until its magnitude is at most 1,
						// then sets it to 1 and stops, so 20 becomes 18, 16.2, 14.58 and so on. A
						// negative spin also ends at +1.
						float angularVelocity = mPhyHandler
								.getAngularVelocity();
						if (Math.abs(angularVelocity) > 1) {
							mPhyHandler
									.setAngularVelocity(angularVelocity * 0.9f);
						} else {
							mPhyHandler.setAngularVelocity(1);
							stop();
						}
					}
				};
				mSlowdownTimer.start();
			} else {
				mSlowdownTimer.restart();
			}
			break;
		}
		return true;
	}

	boolean mIsPressed = false;

	@Override
	public boolean onKeyDown(final int pKeyCode, final KeyEvent pEvent) {
		switch (pKeyCode) {
		// A menu key press is swallowed so it has no effect in this scene.
		case KeyEvent.KEYCODE_MENU:
			if (pEvent.getAction() == KeyEvent.ACTION_DOWN) {
				return true;
			}
			break;

		case KeyEvent.KEYCODE_BACK:
			// Back behaves like the map's close button: it flags a normal close, drops the
			// connection and returns to the village.
			if (pEvent.getAction() == KeyEvent.ACTION_DOWN) {
				playSound("Click");
				GameClient.getInstance().mIsNormalClose = true;
				GameClient.getInstance().closeConnection();
				toScene("VillageScene");
				return true;
			}
			break;
		}
		return false;
	}

}
