/*
 * Shows one shared window with a player's stats, level, job, avatar and seven equipment slots.
 * show() builds everything: a dimmed backdrop, the centred panel, the text fields, the avatar, and
 * one EquipmentGrid per slot, stored in mEquipmentArray under its ItemType key. setPlayerData must
 * follow show() because it writes into those fields and looks up those grids. Each grid shows a
 * rarity tile and swaps its icon on the update thread; clicking a filled slot opens the shared
 * item panel. hide() detaches and clears the grids on the update thread, so the next show() has to
 * rebuild them.
 */
package com.welmelor.bigRpg2.hud;

import android.util.SparseArray;

import com.welmelor.bigRpg2.R;
import com.welmelor.bigRpg2.character.player.PlayerData;
import com.welmelor.bigRpg2.character.player.PlayerEntity;
import com.welmelor.bigRpg2.ids.ItemType;
import com.welmelor.bigRpg2.item.Equipment;
import com.welmelor.lib.YoActivity;
import com.welmelor.lib.hud.YoHud;
import com.welmelor.lib.util.widget.YoButton;
import com.welmelor.lib.util.widget.YoText;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.sprite.TiledSprite;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

public final class CharDetailWindow extends YoHud {

	/**
	 * Shared instance, created on the first getInstance call and reused afterwards.
	 */
	static CharDetailWindow instance;

	Sprite mWindow;

	PlayerData mData;

	PlayerEntity mPlayerAvatar;
	/**
	 * Maps each ItemType slot constant to its grid; show() fills it, and hide() and _unloadRes()
	 * empty it.
	 */
	final SparseArray<EquipmentGrid> mEquipmentArray = new SparseArray<EquipmentGrid>();
	YoText mAtkText;
	YoText mDefText;
	YoText mHPDrainText;
	YoText mHpGenText;
	YoText mMpGenText;
	YoText mMpDrainText;
	YoText mHpText;
	YoText mMpText;
	YoText mCriText;
	YoText mItemDropText;
	YoText mGoldDropText;
	YoText mDodgeText;
	YoText mHitText;
	YoText mBlockText;
	YoText mIDText;
	YoText mLvText;
	YoText mJobText;

	public static CharDetailWindow getInstance() {
		if (instance == null) {
			instance = new CharDetailWindow();
		}
		return instance;
	}

	CharDetailWindow() {
		super(HudInfo.CharDetailWindow);
	}

	@Override
	protected final void _loadRes() {
		// Loads the PlayerInfoPanel texture that show() uses as the panel background.
		createNewTextureCreator_markUnload("PlayerInfoPanelTexture.xml").createLocalTexture("PlayerInfoPanel", 0);
	}

	@Override
	protected final void _unloadRes() {
		// Drops the grid references along with the HUD content and textures.
		mEquipmentArray.clear();
		_clearHudAndTex();
	}

	/**
	 * A null argument is ignored and the previous values stay on screen. Attribute indices map to
	 * fields as shown; note that hit reads index 5 and dodge reads index 4.
	 */
	public final void setPlayerData(PlayerData _data) {
		if (_data != null) {
			mData = _data;
			mPlayerAvatar.copyFromData(_data);

			mHpText.setText(new StringBuilder().append(_data.getAttribute(0)).toString());
			mMpText.setText(new StringBuilder().append(_data.getAttribute(1)).toString());
			mAtkText.setText(new StringBuilder().append(_data.getAttribute(2)).toString());
			mDefText.setText(new StringBuilder().append(_data.getAttribute(3)).toString());
			mHitText.setText(new StringBuilder().append(_data.getAttribute(5)).toString());
			mDodgeText.setText(new StringBuilder().append(_data.getAttribute(4)).toString());
			mCriText.setText(new StringBuilder().append(_data.getAttribute(6)).toString());
			mBlockText.setText(new StringBuilder().append(_data.getAttribute(7)).toString());
			mHpGenText.setText(new StringBuilder().append(_data.getAttribute(8)).toString());
			mMpGenText.setText(new StringBuilder().append(_data.getAttribute(9)).toString());
			mHPDrainText.setText(new StringBuilder().append(_data.getAttribute(10)).toString());
			mMpDrainText.setText(new StringBuilder().append(_data.getAttribute(11)).toString());
			mItemDropText.setText(new StringBuilder().append(_data.getAttribute(12)).toString());
			mGoldDropText.setText(new StringBuilder().append(_data.getAttribute(13)).toString());
			mIDText.setText(mData.mAccount);
			mLvText.setText("" + mData.getLevel());

			// Job codes 0, 1 and 2 map to localized names; any other code blanks the job text.
			switch (_data.getJob()) {
			case 0:
				mJobText.setText(getRString(R.string.job_warrior));
				break;
			case 1:
				mJobText.setText(getRString(R.string.job_archer));
				break;
			case 2:
				mJobText.setText(getRString(R.string.job_magician));
				break;
			default:
				mJobText.setText("");
				break;
			}

			// Each lookup relies on show() having created the grid for that slot type.
			_setEquipmentIcon(ItemType.EQ_ARMOR);
			_setEquipmentIcon(ItemType.EQ_BELT);
			_setEquipmentIcon(ItemType.EQ_GLOVE);
			_setEquipmentIcon(ItemType.EQ_HELMET);
			_setEquipmentIcon(ItemType.EQ_NECKLACE);
			_setEquipmentIcon(ItemType.EQ_RING);
			_setEquipmentIcon(ItemType.EQ_WEAPON);

			// Each call attaches another close button at panel position (730, 8); clicking it
			// plays the click sound and hides the window.
			YoButton closeButton = new YoButton(mScene, 730, 8, getTexture("CloseBtn")) {
				@Override
				public void onClickedEvent() {
					CharDetailWindow.this.playSound("Click");
					CharDetailWindow.this.hide();
				}
			};
			mWindow.attachChild(closeButton);
		}
	}

	/**
	 * SparseArray.get returns null for a type that show() did not put in, and that would throw
	 * here.
	 */
	private void _setEquipmentIcon(int _type) {
		mEquipmentArray.get(_type).setEquipment(mData.getEquipment(_type));
	}

	private void _createEquipmentGrid(float pX, float pY, String _itemName, int _type) {
		EquipmentGrid tmp = new EquipmentGrid(pX, pY, getTexture(_itemName), _type);
		mEquipmentArray.put(_type, tmp);
	}

	/**
	 * Creates a black stat label at panel-local coordinates and attaches it to the panel.
	 */
	private YoText _createText(float x, float y) {
		YoText text = new YoText(x, y, "White20", "1234", 12);
		text.setColor(0, 0, 0);
		mWindow.attachChild(text);
		return text;
	}

	@Override
	public void show() {
		super.show();
		mUseBlockHud = true;
		mIsAutoHide = true;

		// The oversized 1000x1000 sprite, offset by -100, covers the whole 800x480 screen with 80%
		// black.
		final Sprite bg = new Sprite(-100, -100, 1000, 1000, getTexture("White"));
		bg.setColor(0, 0, 0);
		bg.setAlpha(0.8f);
		attachChild(bg);

		mWindow = new Sprite(0, 0, getTexture("PlayerInfoPanel"));
		attachChild(mWindow);
		// Centres the panel in an 800x480 frame; for example, a 600-wide panel lands at x = 400 -
		// 300 = 100.
		mWindow.setPosition(400 - mWindow.getWidth() / 2, 240 - mWindow.getHeight() / 2);

		mIDText = new YoText(420, 55, "White20", "", 50);
		mIDText.setColor(0, 0, 0);
		mWindow.attachChild(mIDText);

		mLvText = new YoText(420, 96, "White20", "Lv. 10", 9);
		mLvText.setColor(0, 0, 0);
		mWindow.attachChild(mLvText);

		mJobText = new YoText(620, 96, "White20", 3);
		mJobText.setColor(0);
		mWindow.attachChild(mJobText);

		mHpText = _createText(420, 137);
		mMpText = _createText(620, 137);
		mAtkText = _createText(420, 178);
		mDefText = _createText(620, 178);
		mHitText = _createText(420, 219);
		mDodgeText = _createText(620, 219);
		mCriText = _createText(420, 260);
		mBlockText = _createText(620, 260);
		mHpGenText = _createText(420, 301);
		mMpGenText = _createText(620, 301);
		mHPDrainText = _createText(420, 342);
		mMpDrainText = _createText(620, 342);
		mItemDropText = _createText(420, 383);
		mGoldDropText = _createText(620, 383);

		mPlayerAvatar = new PlayerEntity(200, 110);
		mWindow.attachChild(mPlayerAvatar);

		// Grids attach themselves to the HUD, not to the panel, so these positions are HUD
		// coordinates.
		_createEquipmentGrid(83, 168, "EmptyHead", ItemType.EQ_HELMET);
		_createEquipmentGrid(161, 168, "EmptyBody", ItemType.EQ_ARMOR);
		_createEquipmentGrid(239, 168, "EmptyWeapon", ItemType.EQ_WEAPON);
		_createEquipmentGrid(83, 246, "EmptyHand", ItemType.EQ_GLOVE);
		_createEquipmentGrid(161, 246, "EmptyBelt", ItemType.EQ_BELT);
		_createEquipmentGrid(83, 324, "EmptyAmulte", ItemType.EQ_NECKLACE);
		_createEquipmentGrid(161, 324, "EmptyRing", ItemType.EQ_RING);
	}

	@Override
	public void hide() {
		super.hide();
		if (mEquipmentArray != null) {

			// Detaching runs on the engine's update thread, not on the caller's thread.
			YoActivity.getBaseActivity().runOnUpdateThread(new Runnable() {

				@Override
				public void run() {
					for (int i = 0; i < mEquipmentArray.size(); ++i) {
						mEquipmentArray.get(mEquipmentArray.keyAt(i)).detachSelf();
						mEquipmentArray.get(mEquipmentArray.keyAt(i)).setVisible(false);
					}
					// After this, setPlayerData finds no grids until show() runs again.
					mEquipmentArray.clear();
				}

			});
		}
	}

	/**
	 * One clickable equipment slot that shows a rarity frame and the equipped item's icon.
	 */
	final class EquipmentGrid extends YoButton {

		Sprite mIconSprite;
		Equipment mEquipment;
		int mType;
		TiledSprite mGrid;

		public EquipmentGrid(float pX, float pY, TextureRegion pTextureRegion, int type) {
			super(CharDetailWindow.this.mScene, pX, pY, pTextureRegion);
			CharDetailWindow.this.attachChild(this);
			mType = type;
			// deepCopy gives each grid its own tiled region, so setting the tile index on one grid
			// does not change the others.
			mGrid = new TiledSprite(0, 0, CharDetailWindow.this.getTiledTexture("BagGrid").deepCopy());
			attachChild(mGrid);
			mGrid.setVisible(false);
		}

		@Override
		public void onClickedEvent() {
			CharDetailWindow.this.playSound("Click");
			// Clicking an empty slot only plays the click sound.
			if (mEquipment != null) {
				ItemPanel mainPanel = ItemPanelMgr.getInstance().mMainPanel;
				mainPanel.setPanelInfo(mEquipment, "", "", "");
				// Centres the item panel horizontally on the 800-wide screen.
				mainPanel.setPanelPosition(400 - mainPanel.mPanel.getWidth() / 2);
			}
		}

		public void setEquipment(final Equipment equipment) {
			mEquipment = equipment;
			if (mEquipment != null) {
				mGrid.setVisible(true);
				// The equipment's rarity value selects the frame tile.
				mGrid.setCurrentTileIndex(mEquipment.mRareLv._getOriginalValue().intValue());
			}
			else {
				mGrid.setVisible(false);
			}

			// The icon swap is deferred to the update thread; the old icon is moved off screen,
			// hidden and detached before a new one is added.
			CharDetailWindow.this.mBase.runOnUpdateThread(new Runnable() {

				@Override
				public void run() {
					if (mIconSprite != null) {
						mIconSprite.setPosition(-10000, -10000);
						mIconSprite.setVisible(false);
						mIconSprite.detachSelf();
					}

					if (equipment != null) {
						mIconSprite = new Sprite(0, 0, CharDetailWindow.this.getTexture(mEquipment.getIconName()));
						attachChild(mIconSprite);
						// Centres the icon inside the slot button.
						mIconSprite.setPosition((getWidth() - mIconSprite.getWidth()) / 2, (getHeight() - mIconSprite.getHeight()) / 2);
					}

				}
			});

		}

	}

}
