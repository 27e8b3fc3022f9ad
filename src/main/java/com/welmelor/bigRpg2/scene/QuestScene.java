/*
 * Runs the quest screen. On entry it loads textures and builds a background, a close button, a
 * gold bar, three tab buttons and three layers: a single-quest detail panel, a progress-quest list
 * and an all-complete banner. mCurrentTag picks what the tabs show: tab 1 slides the list in, and
 * the other tabs run setSingleQuestContext, which fills the detail panel from QuestMgr. Hidden
 * layers are parked at (-10000, -10000) instead of being detached, and shown panels slide in from
 * x=800. Claiming a reward updates Bag gold and the gold bar, then the panel is rebuilt.
 */
package com.welmelor.bigRpg2.scene;

import android.util.Log;
import android.view.KeyEvent;

import com.gameanalytics.android.GameAnalytics;
import com.welmelor.bigRpg2.character.player.MainPlayer;
import com.welmelor.bigRpg2.item.Bag;
import com.welmelor.bigRpg2.quest.Quest;
import com.welmelor.bigRpg2.quest.QuestMgr;
import com.welmelor.bigRpg2.widget.GoldBar;
import com.welmelor.lib.YoScene;
import com.welmelor.lib.util.YoIEntityModifierListener;
import com.welmelor.lib.util.YoInt;
import com.welmelor.lib.util.widget.YoButton;
import com.welmelor.lib.util.widget.YoProgressSprite;
import com.welmelor.lib.util.widget.YoSpriteText;
import com.welmelor.lib.util.widget.YoText;
import com.welmelor.lib.util.widget.YoTiledButton;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.AlphaModifier;
import org.anddev.andengine.entity.modifier.MoveXModifier;
import org.anddev.andengine.entity.modifier.ScaleModifier;
import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.util.MathUtils;
import org.anddev.andengine.util.modifier.ease.EaseElasticOut;
import org.anddev.andengine.util.modifier.ease.EaseStrongIn;

public final class QuestScene extends YoScene {

	/**
	 * Created on the first getInstance call and reused afterwards, so fields keep old values
	 * between visits and onEnterScene rebuilds every entity.
	 */
	static QuestScene instance;
	public static QuestScene getInstance() {
		if (instance == null) { instance = new QuestScene(); }
		return instance;
	}

	@Override
	public final void loadScene() {	}

	QuestMgr mQuestMgr;
	public QuestScene() {
		super();
		mQuestMgr = QuestMgr.getInstance();
	}
	
	@Override
	public final void onEnterScene() {
		
		// The first argument of each createLocalTexture is the key that getTexture and
		// getTiledTexture look up later; both packs are marked so onExitScene unloads them.
		createNewTextureCreator_markUnload("QuestSceneTexture.xml")
		.createLocalTexture("QuestBg", 2)
		.createLocalTexture("BlueBar", 0)
		.createLocalTexture("QuestBar", 1)
		.createLocalTexture("Wanted", 6)
		.createLocalTexture("QuestList", 5)
		.createLocalTexture("QuestComplete1", 3)
		.createLocalTexture("QuestComplete2", 4)
		;

		// Keys are Monster0-4, 10-14, up to 90-94, plus Boss0-9. setSingleQuestContext derives the
		// key from the quest id: an id under 1000 maps straight to MonsterN, and a larger id maps
		// to Boss(id/1000-1), so 3000 gives Boss2.
		createNewTextureCreator_markUnload("MonsterTexture.xml")
		.createLocalTexture("Monster" + 0, 11, 2, 1)
		.createLocalTexture("Monster" + 1, 12, 2, 1)
		.createLocalTexture("Monster" + 2, 13, 2, 1)
		.createLocalTexture("Monster" + 3, 14, 2, 1)
		.createLocalTexture("Monster" + 4, 15, 2, 1)
		.createLocalTexture("Monster" + 10, 16, 2, 1)
		.createLocalTexture("Monster" + 11, 17, 2, 1)
		.createLocalTexture("Monster" + 12, 18, 2, 1)
		.createLocalTexture("Monster" + 13, 19, 2, 1)
		.createLocalTexture("Monster" + 14, 20, 2, 1)
		.createLocalTexture("Monster" + 20, 21, 2, 1)
		.createLocalTexture("Monster" + 21, 22, 2, 1)
		.createLocalTexture("Monster" + 22, 23, 2, 1)
		.createLocalTexture("Monster" + 23, 24, 2, 1)
		.createLocalTexture("Monster" + 24, 25, 2, 1)
		.createLocalTexture("Monster" + 30, 26, 2, 1)
		.createLocalTexture("Monster" + 31, 27, 2, 1)
		.createLocalTexture("Monster" + 32, 28, 2, 1)
		.createLocalTexture("Monster" + 33, 29, 2, 1)
		.createLocalTexture("Monster" + 34, 30, 2, 1)
		.createLocalTexture("Monster" + 40, 31, 2, 1)
		.createLocalTexture("Monster" + 41, 32, 2, 1)
		.createLocalTexture("Monster" + 42, 33, 2, 1)
		.createLocalTexture("Monster" + 43, 34, 2, 1)
		.createLocalTexture("Monster" + 44, 35, 2, 1)
		.createLocalTexture("Monster" + 50, 36, 2, 1)
		.createLocalTexture("Monster" + 51, 37, 2, 1)
		.createLocalTexture("Monster" + 52, 38, 2, 1)
		.createLocalTexture("Monster" + 53, 39, 2, 1)
		.createLocalTexture("Monster" + 54, 40, 2, 1)
		.createLocalTexture("Monster" + 60, 41, 2, 1)
		.createLocalTexture("Monster" + 61, 42, 2, 1)
		.createLocalTexture("Monster" + 62, 43, 2, 1)
		.createLocalTexture("Monster" + 63, 44, 2, 1)
		.createLocalTexture("Monster" + 64, 45, 2, 1)
		.createLocalTexture("Monster" + 70, 46, 2, 1)
		.createLocalTexture("Monster" + 71, 47, 2, 1)
		.createLocalTexture("Monster" + 72, 48, 2, 1)
		.createLocalTexture("Monster" + 73, 49, 2, 1)
		.createLocalTexture("Monster" + 74, 50, 2, 1)
		.createLocalTexture("Monster" + 80, 51, 2, 1)
		.createLocalTexture("Monster" + 81, 52, 2, 1)
		.createLocalTexture("Monster" + 82, 53, 2, 1)
		.createLocalTexture("Monster" + 83, 54, 2, 1)
		.createLocalTexture("Monster" + 84, 55, 2, 1)
		.createLocalTexture("Monster" + 90, 56, 2, 1)
		.createLocalTexture("Monster" + 91, 57, 2, 1)
		.createLocalTexture("Monster" + 92, 58, 2, 1)
		.createLocalTexture("Monster" + 93, 59, 2, 1)
		.createLocalTexture("Monster" + 94, 60, 2, 1)
		.createLocalTexture("Boss" + 0, 0, 2, 1)
		.createLocalTexture("Boss" + 1, 1, 2, 1)
		.createLocalTexture("Boss" + 2, 2, 2, 1)
		.createLocalTexture("Boss" + 3, 3, 2, 1)
		.createLocalTexture("Boss" + 4, 4, 2, 1)
		.createLocalTexture("Boss" + 5, 5, 2, 1)
		.createLocalTexture("Boss" + 6, 6, 2, 1)
		.createLocalTexture("Boss" + 7, 7, 2, 1)
		.createLocalTexture("Boss" + 8, 8, 2, 1)
		.createLocalTexture("Boss" + 9, 9, 2, 1)
		;

		// Reset on each entry because the singleton keeps the tab from the last visit, and
		// setSingleQuestContext reads this value.
		mCurrentTag = 0; //default
		//========================================================
		// background
		Sprite bg = new Sprite(0, 0, 800, 480, getTexture("QuestBg"));
		mScene.attachChild(bg);
		
		// close button
		YoButton close = new YoButton(this, 750, 5, getTexture("CloseBtn")) {
			@Override
			public final void onClickedEvent() {
				playSound("Click");
				toScene("VillageScene");
			}
		};
		mScene.attachChild(close);
		//========================================================
		// gold bar
		mGoldBar = new GoldBar(300, 15);
		attachChild(mGoldBar);
		//========================================================
		for (int i=0; i<3; i++) {
			Tag tag = new Tag(i);
			attachChild(tag);
		}
		//========================================================
		mSingleQuestLayer = new Entity();
		attachChild(mSingleQuestLayer);
		
		mQuestListLayer = new Entity();
		attachChild(mQuestListLayer);
		
		mCompleteLayer = new Entity();
		attachChild(mCompleteLayer);
		
		//=========================================================
		
		Sprite wanted = new Sprite(0, 170, getTexture("Wanted"));
		mSingleQuestLayer.attachChild(wanted);
		
		mRequirementText = new YoText(264, 251, "White30", "", 50);
		mSingleQuestLayer.attachChild(mRequirementText);
		mRequirementText.setColor(0, 0, 0);
		
		mDesc1 = new YoText(264, 313, "White20", "", 50);
		mDesc1.setScale(1.2f);
		mSingleQuestLayer.attachChild(mDesc1);
		mDesc1.setColor(0, 0, 0);
		
		mDesc2 = new YoText(264, 355, "White20", "", 50);
		mDesc2.setScale(1.2f);
		mSingleQuestLayer.attachChild(mDesc2);
		mDesc2.setColor(0, 0, 0);
		
		mGoldIcon = new Sprite(312, 413, getTexture("GoldIcon"));
		mSingleQuestLayer.attachChild(mGoldIcon);
		// The x position is a placeholder; the text listener in setSingleQuestContext centres it
		// once its width is known.
		mRewardTextGold = new YoSpriteText(0, 420, "n", 30);
		mSingleQuestLayer.attachChild(mRewardTextGold);
		
		//region			Claim Reward Button
		mClaimRewardBtn = new YoButton(this, 606, 408, 168, 51, getTexture("LongBtn")) {
			@Override
			public void init() {
				YoText text = new YoText(20, 10, "White30", "領取獎勵");
				text.setColor(0, 0, 0);
				attachChild(text);
				text.setAlignCenter(this);
			}

			@Override
			public final void onClickedEvent() {
				playSound("Click");
				try {
					Quest quest = mQuestMgr.mDailyQuest;
					
					// Records the same amount as the gold grant, passed as a float.
					GameAnalytics.newDesignEvent("Add Gold : Quest", MainPlayer.getInstance().mPlayerData.getLevel() * 1000f);
					Bag.getInstance().modifyGold( MainPlayer.getInstance().mPlayerData.getLevel() * 1000);
					mGoldBar.update();
					// Gold is saved before quest.complete runs, so the payout is stored even if
					// the completion step throws into the empty catch.
					Bag.getInstance().save();
					
					playSound("RecvItem");
					quest.complete(false);
					if (mCurrentTag == 0) {
						// When no daily quests remain, the banner animation starts. Sprite 2 is
						// hidden, sprite 1 scales from 5 down to 1 over 0.7 s, and then the camera
						// shakes and sprite 2 fades in over 0.6 s. The banner layer itself is made
						// visible by the setSingleQuestContext call below.
						if (QuestMgr.getInstance().getDailyQuestCount() <= 0) {
							mCompleteSprite2.setVisible(false);
							mCompleteSprite1.registerEntityModifier(new ScaleModifier(0.7f, 5f, 1, new YoIEntityModifierListener(){
								public void onModifierStarted(IEntity pItem) {}
								public void onModifierFinished(IEntity pItem) {
									shakeCamera();
									mCompleteSprite2.setAlpha(0f);
									mCompleteSprite2.setVisible(true);
									mCompleteSprite2.registerEntityModifier(new AlphaModifier(0.6f, 0f, 1f));
								}
							}, EaseStrongIn.getInstance()));
						}
					}
					// Hides this button; setSingleQuestContext shows it again if the next quest's
					// progress already meets its amount.
					setVisible(false);
					setSingleQuestContext();
				} catch (Exception e) {}
			}
		};
		mSingleQuestLayer.attachChild(mClaimRewardBtn);
		//endregion
		
		//=========================================================
		
		mCompleteSprite1 = new Sprite(159, 213, getTexture("QuestComplete1"));
		mCompleteSprite2 = new Sprite(80, 345, getTexture("QuestComplete2"));
		
		mCompleteLayer.attachChild(mCompleteSprite1);
		mCompleteLayer.attachChild(mCompleteSprite2);
		// Stays hidden until setSingleQuestContext finds no daily quests left, or until a tab
		// click hides it again.
		mCompleteLayer.setVisible(false);
		
		//=========================================================
		
		mQuestListLayer.setPosition(-10000, -10000);
		for (int i=0; i<4; i++) {
			QuestListItem questList = new QuestListItem(i);
			mQuestListLayer.attachChild(questList);
		}
		
		//========================================================
		setSingleQuestContext();
		mQuestMgr.mIsHaveMissionComplete = false;
	}

	@Override
	public final void onExitScene() {
		// Entities are cleared before the marked texture packs are unloaded.
		cleanScene();
		unloadMarkedTexturePacks();
	}

	YoText mRequirementText, mDesc1, mDesc2;
	YoSpriteText mRewardTextGold;
	Sprite mGoldIcon;
	YoButton mClaimRewardBtn;
	AnimatedSprite mTargetIcon;
	GoldBar mGoldBar;
	
	Entity mSingleQuestLayer, mQuestListLayer, mCompleteLayer;
	/**
	 * Picks a quest from mCurrentTag and either shows the completion banner or fills the detail
	 * panel: texts, reward, target icon and claim button. It also pushes the list layer
	 * off-screen, so it is safe to call while the list is showing.
	 */
	public void setSingleQuestContext() {
		mQuestListLayer.setPosition(-10000, -10000);
		Quest quest;
		boolean isAllDailyComplete = false;
		
		// Tags 2 and 3 use the event quest; tag 0 and any other value use the daily quest. Only
		// the daily path can set isAllDailyComplete.
		if (mCurrentTag == 0) {
			quest = mQuestMgr.mDailyQuest;
			if (mQuestMgr.getDailyQuestCount() <= 0)
				isAllDailyComplete = true;
		} else if (mCurrentTag == 2) {
			quest = mQuestMgr.mEventQuest;
		} else if (mCurrentTag == 3) {
			quest = mQuestMgr.mEventQuest;
		} else {
			quest = mQuestMgr.mDailyQuest;
			if (mQuestMgr.getDailyQuestCount() <= 0)
				isAllDailyComplete = true;
		}
		
		// When all daily quests are done, nothing else is updated, so the panel keeps its old
		// texts while it is off-screen.
		if (isAllDailyComplete) {
			mCompleteLayer.setVisible(true);
			mSingleQuestLayer.setPosition(-10000, -10000);
		} else {
			// The start position is set before the modifier so the first frame draws the panel at
			// the right edge rather than at its old spot.
			mSingleQuestLayer.setPosition(800, 0);
			mSingleQuestLayer.registerEntityModifier(new MoveXModifier(0.5f, 800, 0, EaseElasticOut.getInstance()));
			//===================================================================
			// set information
			mRewardTextGold.setText(MainPlayer.getInstance().mPlayerData.getLevel() * 1000+"", new YoSpriteText.ISetTextListener() {
				@Override
				public void onSetTextFinish(YoSpriteText text) {
					text.setPosition(400 - text.getWidth() / 2f, text.getY());
					mGoldIcon.setPosition(text.getX() - 60, mGoldIcon.getY());
				}
			});
			
			final int requireAmount = quest.getTotalAmount();
			int progress = quest.getProgress();
			// id chooses both the displayed name strings and the target icon key below.
			final int id = quest.mParam.mID._getOriginalValue();
			int questType = quest.mParam.mQuestType._getOriginalValue();
			
			if (questType == 5) { // hunt monsters
				// The name resource follows the same split as the texture keys: base plus id for
				// ids under 1000, and another base plus id/1000-1 for larger ids.
				int rNameId;
				if (id < 1000)
					rNameId = 2130968786 + id;
				else
					rNameId = 2130968886 + (id / 1000 - 1);
				
				mRequirementText.setText("狩獵"+requireAmount+"隻"+getRString(rNameId) + " ("+progress+" / "+requireAmount+")");
				// MathUtils.random includes both ends, so this picks one of 10 phrases from the
				// first range and one of 8 from the second.
				mDesc1.setText(getRString(rNameId) + " 大量出現，"+getRString(2130968896 + MathUtils.random(0, 9))+"，"+getRString(2130968907 + MathUtils.random(0, 7)));
				mDesc2.setText("王國正式發出通緝令，只要打倒 " + getRString(rNameId) + " 就可以獲得豐厚獎勵");
				
			} else if (questType == 6) { // collect items
				mRequirementText.setText("收集"+requireAmount + "個" + getRString(2130968917 + id) + " ("+progress+" / "+requireAmount+")");
				mDesc1.setText(getRString(2130968917 + id) + " 的需求突然大幅增加，國內供不應求");
				mDesc2.setText("現在只要交出 " + getRString(2130968917 + id) + " 就可以獲得豐厚獎勵");
			}
			//===================================================================
			mRequirementText.setAlignHorizontalCenter(800);
			mDesc1.setAlignHorizontalCenter(800);
			mDesc2.setAlignHorizontalCenter(800);
			// The old icon is replaced on the update thread so entities are detached and attached
			// between frames, not while a frame is updating. Moving and hiding it first keeps it
			// out of view before the detach takes effect.
			mBaseActivity.runOnUpdateThread(new Runnable() { public void run() {
				// 	add target monster image
				if (mTargetIcon != null) {
					mTargetIcon.setPosition(-10000, -10000);
					mTargetIcon.setVisible(false);
					mTargetIcon.detachSelf();
				}
				
				String tex;
				if (id < 1000)
					tex = "Monster" + id;
				else
					tex = "Boss" + (id / 1000 - 1);
				
				Log.e("QuestScene", "tex = " + tex);
				// deepCopy gives this sprite its own tiled region, so animating it does not change
				// the current tile of the shared texture.
				mTargetIcon = new AnimatedSprite(mRequirementText.getX() - 60, 242, getTiledTexture(tex).deepCopy());
				
				// This overrides the constructor position: the icon sits 10 px left of the
				// requirement text, with its bottom aligned to the text's bottom. animate(150)
				// shows each frame for 150 ms.
				mTargetIcon.setPosition(mRequirementText.getX() - mTargetIcon.getWidth() - 10, mRequirementText.getY() - mTargetIcon.getHeight() + mRequirementText.getHeight());
				mTargetIcon.animate(150);
				mSingleQuestLayer.attachChild(mTargetIcon);
			} });
			
			//check is add claim button
			if (progress >= requireAmount) {
				mClaimRewardBtn.setVisible(true);
			} else {
				mClaimRewardBtn.setVisible(false);
			}
		}
	}
	
	Sprite mCompleteSprite1, mCompleteSprite2;
	
	/**
	 * A tab button. The index sets its x position and label, and the click handler copies it into
	 * mCurrentTag.
	 */
	final class Tag extends YoTiledButton {
		public Tag(int index) {
			super(QuestScene.this, 20 + index * 190, 93, getTiledTexture("TagBtn"));
			mIndex = index;
			
			YoText text = new YoText(0, 0, "White30", 4);
			text.setColor(0, 0, 0);
			attachChild(text);
			switch (index) {
			case 0: text.setText("每日任務"); break;
			case 1: text.setText("進度任務"); break;
			case 2: text.setText("活動任務"); break;
			case 4: text.setText("突發任務"); break;
			}
			text.setAlignCenter(this);
			// The event tab is hidden when QuestMgr has no event quest.
			if (mIndex == 2 && QuestMgr.getInstance().mEventQuest == null) {
				setVisible(false);
			} else if (mIndex == 3 && QuestMgr.getInstance().mTimeQuest == null) {
				setVisible(false);
			}
		}
		
		int mIndex;

		@Override
		public void onClickedEvent() {
			playSound("Click");
			mCompleteLayer.setVisible(false);
			mCurrentTag = mIndex;
			switch (mIndex) {
			case 0: case 2: case 3:
				setSingleQuestContext();
				break;
			case 1: 
				//==========
				// quest list
				mSingleQuestLayer.setPosition(-10000, -10000);
				mQuestListLayer.setPosition(800, 0);
				mQuestListLayer.registerEntityModifier(new MoveXModifier(0.5f, 800, 0, EaseElasticOut.getInstance()));
				break;
			}
		}
	}
	
	/**
	 * One row of the progress list, one per progress quest, at y = 173 + index*60 (173, 233, 293,
	 * 353).
	 */
	final class QuestListItem extends Entity {

		YoInt mID = new YoInt();
		Sprite mQuestBar;
		YoText mText, mProgressText;
		YoSpriteText mRewardText;
		YoProgressSprite mProgressBar;
		YoButton mClaimButton;
		
		public QuestListItem(int index) {
			super(0, 173 + index* 60);
			
			// The row index is kept in mID so the claim handler can fetch the quest for this row
			// again after completing it.
			mID._generateCheckValue(index);
			
			Sprite questList = new Sprite(0, 0, getTexture("QuestList"));
			attachChild(questList);
			
			mText = new YoText(10, 0, "White30", getRString(2130968782 + index));
			mText.setColor(0, 0, 0);
			attachChild(mText);
			
			mProgressBar = new YoProgressSprite(234, 0, getTexture("BlueBar"));
			attachChild(mProgressBar);
			mQuestBar = new Sprite(230, -4, getTexture("QuestBar"));
			attachChild(mQuestBar);
			// The quest is read only here, so the row shows the state from when the scene was
			// entered.
			Quest quest = mQuestMgr.getProgressQuest(index);

			int progress = quest.getProgress();
			int max = quest.getTotalAmount();
			mProgressText = new YoText(0, 0, "White20", progress + " / " + max, 30);
			mProgressText.setColor(0);
			mQuestBar.attachChild(mProgressText);
			mProgressText.setAlignCenter(mQuestBar);
			// Fills the blue bar in proportion to progress over total.
			mProgressBar.setValue(quest.getProgress(), quest.getTotalAmount());
			
			Sprite diamond = new Sprite(465, -10, getTexture("GoldIcon"));
			attachChild(diamond);
			mRewardText = new YoSpriteText(520, 3, "n", 30, "1");
			attachChild(mRewardText);
			mRewardText.setText(quest.getRewardValue()+"");
			
			//region			Claim Button
			mClaimButton = new YoButton(QuestScene.this, 638, -5, 146, 51, getTexture("LongBtn")) {
				@Override
				public void init() {
					YoText text = new YoText(0, 0, "White20", "領取獎勵");
					text.setColor(0, 0, 0);
					attachChild(text);
					text.setAlignCenter(this);
				}

				@Override
				public final void onClickedEvent() {
					playSound("RecvItem");
					quest.complete(true);
					
					mRewardText.setText(quest.getRewardValue()+"");
					
					QuestListItem item = QuestListItem.this;
					Quest progressQuest = mQuestMgr.getProgressQuest(item.mID._getOriginalValue());
					item.mProgressText.setText(progressQuest.getProgress() + " / " + progressQuest.getTotalAmount());
					item.mProgressText.setAlignCenter(item.mQuestBar);
					item.mProgressBar.setValue(progressQuest.getProgress(), progressQuest.getTotalAmount());
					
					item.mClaimButton.setVisible(false);
					mGoldBar.update();
				}
			};
			attachChild(mClaimButton);
			//endregion
			
			//check is add claim button
			if (progress >= max) {
				mClaimButton.setVisible(true);
			} else {
				mClaimButton.setVisible(false);
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int pKeyCode, KeyEvent pEvent) {
		switch(pKeyCode){
		case KeyEvent.KEYCODE_MENU:
			if(pEvent.getAction() == KeyEvent.ACTION_DOWN){
				return true;
			}
			break;
		case KeyEvent.KEYCODE_BACK:
			if(pEvent.getAction() == KeyEvent.ACTION_DOWN){
				playSound("Click");
				toScene("VillageScene");
				return true;
			}
			break;
		}
		return false;
	}

	//==============================================================================
	
	int mCurrentTag;
	
}
