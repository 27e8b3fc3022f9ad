/*
 * Character creation screen where the player enters a nickname and picks a job, an eye style and a
 * body color. A live preview of the main player's avatar shows each choice. Preview weapons are
 * built once in loadScene. onEnterScene loads textures, builds every widget and last binds the
 * avatar data, which the click handlers then change. The create button saves the name, builds a
 * randomized starting weapon and two potions, equips and saves them, and goes to character select.
 * Close and back go there without those saves. onExitScene clears the scene and unloads the
 * textures marked on entry.
 */
package com.welmelor.bigRpg2.scene;

import android.content.Intent;
import android.view.KeyEvent;

import com.gameanalytics.android.GameAnalytics;
import com.welmelor.bigRpg2.R;
import com.welmelor.bigRpg2.character.player.MainPlayer;
import com.welmelor.bigRpg2.character.player.PlayerData;
import com.welmelor.bigRpg2.character.player.PlayerEntity;
import com.welmelor.bigRpg2.item.Bag;
import com.welmelor.bigRpg2.item.Equipment;
import com.welmelor.bigRpg2.item.ItemCreator;
import com.welmelor.bigRpg2.item.Potion;
import com.welmelor.lib.YoActivity;
import com.welmelor.lib.YoScene;
import com.welmelor.lib.input.YoInputWindow;
import com.welmelor.lib.input.YoTextInputListener;
import com.welmelor.lib.util.save.YoSaveFile;
import com.welmelor.lib.util.widget.YoButton;
import com.welmelor.lib.util.widget.YoText;
import com.welmelor.lib.util.widget.YoTiledButton;

import org.anddev.andengine.entity.scene.background.ColorBackground;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;

public final class CharCreateScene extends YoScene {
	public static CharCreateScene instance = null;
	Sprite mEyeSelection, mColorSelection;

	YoTiledButton mJobs[] = new YoTiledButton[3];
	ChangeableText mUserID, mJobDesc;

	/**
	 * Holds a reference to the main player's own data, not a copy, so choices made here change the
	 * live player object.
	 */
	PlayerData mAvatarData;
	/**
	 * Preview weapons shown only while choosing. The create button builds a fresh weapon instead.
	 */
	Equipment mSword, mStaff, mBow;

	int mSaveSlot = 1;
	/**
	 * Supplies the default nickname, cut to 14 characters.
	 */
	String mPlayerAccount = "";
	String mNickName = "";

	@Override
	public void loadScene() {
		// These are the same ids the create button uses per job: 0 for job 0, 1000 for job 1 and
		// 2000 for job 2.
		mSword = ItemCreator.getInstance().createEquipment(0); // 劍
		mSword.setRareLevel(1);
		mStaff = ItemCreator.getInstance().createEquipment(2000); // 法杖
		mStaff.setRareLevel(1);
		mBow = ItemCreator.getInstance().createEquipment(1000); // 弓
		mBow.setRareLevel(1);

		mPlayerAccount = getAccount();
	}

	@Override
	public void onEnterScene() {
		// Every texture made through this creator is marked and then unloaded in onExitScene.
		YoActivity.TextureCreator tc = createNewTextureCreator_markUnload("CreateSceneTexture.xml");
		tc.createLocalTexture("CreateSceneBg", 14);
		tc.createLocalTexture("ClassArcher", 0, 1, 2);
		tc.createLocalTexture("ClassWizard", 1, 1, 2);
		tc.createLocalTexture("ClassWarrior", 2, 1, 2);
		tc.createLocalTexture("CreateFrame", 13);

		// Eye i uses index 8 + i and color i uses 3 + i, so i = 4 gives 12 and 7.
		for (int i = 0; i < 5; i++) {
			tc.createLocalTexture("CreateEye" + i, 8 + i);
			tc.createLocalTexture("CreateColor" + i, 3 + i);
		}

		// Same color as choice 0 of the color buttons below.
		mScene.setBackground(new ColorBackground(0.45f, 0.91f, 0.5f));

		Sprite createBg = new Sprite(0, 0, 800, 480, getTexture("CreateSceneBg"));
		mScene.attachChild(createBg);

		// Touch area over the name text. Its alpha is set to 0 below, so it only catches taps.
		YoButton nameBox = new YoButton(this, 70, 95, 256, 42, getTexture("Black")) {
			@Override
			public void onClickedEvent() {
				playSound("Click");
				final Intent i = new Intent();
				YoInputWindow.setInputDetail("中文7字 英文14字", mUserID);

				// Clamps to 14 characters. A 20-character account gives its first 14 and a
				// 5-character account gives all 5. The result is the fallback when the input ends
				// up empty.
				int fixLength = mPlayerAccount.length() > 14 ? 14 : mPlayerAccount.length();
				final int _fixLength = fixLength;
				YoInputWindow.setTextboxDetail(mNickName, 14);
				YoInputWindow.setInputListener(new YoTextInputListener() {
					@Override
					public void onTextInput(String text) {
						// Strips colons, semicolons, at signs and spaces. If nothing is left, for
						// example from input " @ ", the account prefix is used instead. With an
						// empty account that prefix is empty, unlike the "name" default set on
						// entry.
						text = text.replaceAll(":", "");
						text = text.replaceAll(";", "");
						text = text.replaceAll("@", "");
						text = text.replaceAll(" ", "");
						if (text.equals("")) {
							text = mPlayerAccount.substring(0, _fixLength);
							mUserID.setText(text);
						}
						mUserID.setText(text);
						mNickName = text;
					}
				});
				// Opens the input activity. The typed text arrives later through the listener set
				// above.
				i.setClass(mBaseActivity, YoInputWindow.class);
				mBaseActivity.startActivity(i);
			}
		};
		mScene.attachChild(nameBox);
		nameBox.setAlpha(0);

		int fixLength = mPlayerAccount.length() > 14 ? 14 : mPlayerAccount.length();
		mNickName = mPlayerAccount.substring(0, fixLength);
		if (mNickName.equals("")) {
			mNickName = "name";
		}
		// Text capacity is 15 characters, one more than the 14 allowed in the input box.
		mUserID = new ChangeableText(80, 100, getFont("White20"), mNickName, 15);
		mUserID.setColor(0f, 0f, 0f);
		mScene.attachChild(mUserID);

		// Each job button sets all three to tile 1 and then itself to tile 0. Array order is
		// warrior, wizard, archer, but job ids are 0, 2, 1. Warrior starts on tile 0 because it is
		// the default job.
		mJobs[0] = new YoTiledButton(this, 92, 155, getTiledTexture("ClassWarrior")) {
			@Override
			public void onClickedEvent() {
				playSound("Click");
				for (int i = 0; i < mJobs.length; i++)
					mJobs[i].setCurrentTileIndex(1);
				setCurrentTileIndex(0);

				mAvatarData.equip(mSword);
				mAvatarData.setJob(0);

				mJobDesc.setText(getRString(R.string.jobDesc_warrior));
			}
			@Override public void customVariableSetup(){setCurrentTileIndex(0);}
		};
		mScene.attachChild(mJobs[0]);

		mJobs[1] = new YoTiledButton(this, 176, 155, getTiledTexture("ClassWizard")) {
			@Override
			public void onClickedEvent() {
				playSound("Click");
				for (int i = 0; i < mJobs.length; i++)
					mJobs[i].setCurrentTileIndex(1);
				setCurrentTileIndex(0);

				mAvatarData.equip(mStaff);
				mAvatarData.setJob(2);

				mJobDesc.setText(getRString(R.string.jobDesc_magician));
			}
			@Override public void customVariableSetup(){setCurrentTileIndex(1);}
		};
		mScene.attachChild(mJobs[1]);

		mJobs[2] = new YoTiledButton(this, 260, 155, getTiledTexture("ClassArcher")) {
			@Override
			public void onClickedEvent() {
				playSound("Click");
				for (int i = 0; i < mJobs.length; i++)
					mJobs[i].setCurrentTileIndex(1);
				setCurrentTileIndex(0);

				mAvatarData.equip(mBow);
				mAvatarData.setJob(1);

				mJobDesc.setText(getRString(R.string.jobDesc_archer));
			}
			@Override public void customVariableSetup(){setCurrentTileIndex(1);}
		};
		mScene.attachChild(mJobs[2]);

		for (int i = 0; i < 5; i++) {
			final int id = i;

			// Buttons sit 88 px apart, so eye 3 is at x = 350 + 264 = 614. mID is copied from the
			// loop's final id.
			YoButton eye = new YoButton(this, 350 + i * 88, 200, getTexture("CreateEye" + i)) {
				int mID;
				@Override
				public void onClickedEvent() {
					playSound("Click");
					// The frame goes 1 px up and left of the button, which matches its start at
					// 349,199 for eye 0.
					mEyeSelection.setPosition(mX - 1, mY - 1);
					mAvatarData.mEye = mID;
					mAvatarData.mPlayerSprite.setEye_safely(mID);
				}
				@Override public void customVariableSetup(){mID = id;}
			};
			mScene.attachChild(eye);
		}

		for (int i = 0; i < 5; i++) {
			final int id = i;
			YoButton color = new YoButton(this, 350 + i * 88, 360, getTexture("CreateColor" + i)) {
				int mID;
				@Override
				public void onClickedEvent() {
					playSound("Click");
					mColorSelection.setPosition(mX - 1, mY - 1);
					mAvatarData.setBoldyColor(mID);
					switch (mID) {
					case 0:
						mScene.getBackground().setColor(0.45f, 0.91f, 0.5f);
						break;
					case 1:
						mScene.getBackground().setColor(0.75f, 0.45f, 0.91f);
						break;
					case 2:
						mScene.getBackground().setColor(0.91f, 0.45f, 0.50f);
						break;
					case 3:
						mScene.getBackground().setColor(0.91f, 0.91f, 0.45f);
						break;
					case 4:
						mScene.getBackground().setColor(0.35f, 0.95f, 0.95f);
						break;
					}
				}
				@Override public void customVariableSetup(){mID = id;}
			};
			mScene.attachChild(color);
		}

		YoButton starBtn = new YoButton(this, 40, 400, getTexture("LongBtn")) {
			@Override
			public void init() {
				YoText startTxt = new YoText(this, "White30", "創立角色");
				startTxt.setColor(0f);
			}

			@Override
			public void onClickedEvent() {
				playSound("Click");
				// 存角色ID到id檔
				final YoSaveFile saver = mSaveManager.getSaveFile("id");
				saver.setString(MainPlayer.getInstance().getCharID() + "", mUserID.getText());
				saver.save();

				mAvatarData.mName = mUserID.getText();
				Equipment item = null;
				switch (mAvatarData.getJob()) {
				case 0:
					item = ItemCreator.getInstance().createEquipment(0);
					GameAnalytics.newDesignEvent("Job : Warrior", 1f);
					break;
				case 1:
					item = ItemCreator.getInstance().createEquipment(1000);
					GameAnalytics.newDesignEvent("Job : Archer", 1f);
					break;
				case 2:
					item = ItemCreator.getInstance().createEquipment(2000);
					GameAnalytics.newDesignEvent("Job : Magician", 1f);
					break;
				}
				// Rare level is randomized, then raised to at least 2, so a roll of 0 or 1 becomes
				// 2. That is above the preview weapons' level 1.
				item.randomizeRareLv();
				if (item.getRareLevel() < 2)
					item.setRareLevel(2);

				item.setValue(10);
				item.randomizeHole();
				item.randomizeEnhanceAttributeType();
				Bag.getInstance().addItem(item);
				
				// Both potions go into the bag and are bound to the player's two potion slots.
				Potion pot1 = new Potion(20000, 10);
				Potion pot2 = new Potion(20010, 10);
				Bag.getInstance().addItem(pot1);
				Bag.getInstance().addItem(pot2);
				MainPlayer.getInstance().setPotion1(pot1);
				MainPlayer.getInstance().setPotion2(pot2);

				// Equipping before the saves means the saved player and avatar carry the new
				// weapon.
				mAvatarData.equip(item);
				item.save();
				MainPlayer.getInstance().save();
				MainPlayer.getInstance().saveAvatar();
				toScene("CharSelectScene");
			}
		};
		mScene.attachChild(starBtn);

		// Leaves without the saves the create button performs.
		YoButton closeBtn = new YoButton(this, 752, 0, getTexture("CloseBtn")) {
			@Override
			public void onClickedEvent() {
				playSound("Click");
				toScene("CharSelectScene");
			}
		};
		mScene.attachChild(closeBtn);

		// Both frames start around choice 0, one pixel off its button at 350,200 and 350,360.
		mEyeSelection = new Sprite(349, 199, getTexture("CreateFrame"));
		mScene.attachChild(mEyeSelection);

		mColorSelection = new Sprite(349, 359, getTexture("CreateFrame"));
		mScene.attachChild(mColorSelection);

		mJobDesc = new ChangeableText(30, 290, getFont("White30"), getRString(R.string.jobDesc_warrior), 80);
		mScene.attachChild(mJobDesc);
		mJobDesc.setColor(0f, 0f, 0f);

		// Defaults to warrior with the preview sword, matching the highlighted job button and the
		// initial description.
		mAvatarData = MainPlayer.getInstance().mPlayerData;
		mAvatarData.equip(mSword);
		mAvatarData.setJob(0);

		final PlayerEntity ent = mAvatarData.mPlayerSprite;
		ent.setPosition(460, 120);
		attachChild(ent);
	}

	@Override
	public boolean onKeyDown(int pKeyCode, KeyEvent pEvent) {
		boolean isHandled = false;
		switch (pKeyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back goes to character select rather than the title scene, and only on the down
			// action.
			if (pEvent.getAction() == KeyEvent.ACTION_DOWN) {
				playSound("Click");
				toScene("CharSelectScene");
				isHandled = true;
			}
			break;
		}
		return isHandled;
	}

	@Override
	public void onExitScene() {
		// Cleans the scene, then unloads the packs marked by createNewTextureCreator_markUnload on
		// entry.
		cleanScene();
		unloadMarkedTexturePacks();
	}
}
