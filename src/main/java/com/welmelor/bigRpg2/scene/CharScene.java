/*
 * Builds and runs the character screen. On each entry it loads its texture pack and builds the
 * equipment, ability and warehouse tab pages plus the always-visible bag grid, then refresh pushes
 * player, bag and warehouse state into every widget. BagGrid cells show one page of a Storage's
 * position list, and EquipSlot buttons mirror the player's equipment and the two potion quick
 * slots. Taps go through onGridClicked or onSlotClicked to item panels whose handlers equip, use,
 * sell, discard or open the enhance scene, then save and refresh. Move mode instead picks an item
 * with one tap and places it with the next. onExitScene drops the cell lists because entry
 * rebuilds them.
 */
package com.welmelor.bigRpg2.scene;

import android.view.KeyEvent;

import com.gameanalytics.android.GameAnalytics;
import com.welmelor.bigRpg2.R;
import com.welmelor.bigRpg2.character.player.MainPlayer;
import com.welmelor.bigRpg2.character.player.PlayerData;
import com.welmelor.bigRpg2.hud.AbilityWindow;
import com.welmelor.bigRpg2.hud.ItemPanelMgr;
import com.welmelor.bigRpg2.hud.OkWindow;
import com.welmelor.bigRpg2.hud.TradeHud;
import com.welmelor.bigRpg2.hud.Window;
import com.welmelor.bigRpg2.hud.YesNoWindow;
import com.welmelor.bigRpg2.ids.ItemType;
import com.welmelor.bigRpg2.item.Bag;
import com.welmelor.bigRpg2.item.BaseItem;
import com.welmelor.bigRpg2.item.Equipment;
import com.welmelor.bigRpg2.item.GroupedItem;
import com.welmelor.bigRpg2.item.IEquipable;
import com.welmelor.bigRpg2.item.Potion;
import com.welmelor.bigRpg2.item.StackableItem;
import com.welmelor.bigRpg2.item.Storage;
import com.welmelor.bigRpg2.item.UsableItem;
import com.welmelor.bigRpg2.item.Warehouse;
import com.welmelor.bigRpg2.system.Values;
import com.welmelor.bigRpg2.trade.TradeMgr;
import com.welmelor.bigRpg2.widget.AbilityBar;
import com.welmelor.bigRpg2.widget.DiamondBar;
import com.welmelor.bigRpg2.widget.GoldBar;
import com.welmelor.lib.YoScene;
import com.welmelor.lib.util.YoInt;
import com.welmelor.lib.util.tool.YoTimer;
import com.welmelor.lib.util.widget.YoButton;
import com.welmelor.lib.util.widget.YoText;
import com.welmelor.lib.util.widget.YoTiledButton;

import java.util.ArrayList;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.sprite.TiledSprite;

/**
 * The character and bag screen: equipment and potion quick slots around the character preview,
 * ability points, the warehouse, and the paged bag on the right.
 */
public final class CharScene extends YoScene {

	// ////////////////////////////////////////////////////////////
	// Singleton
	// ////////////////////////////////////////////////////////////

	static CharScene instance;

	/**
	 * Created on the first call and shared after that.
	 */
	public static CharScene getInstance() {
		if (instance == null)
			instance = new CharScene();
		return instance;
	}

	// ////////////////////////////////////////////////////////////

	/**
	 * One bag or warehouse cell. The frame tile shows the rarity; BagGridIconRunnable rebuilds the
	 * icon, frame and amount from mItem on the update thread.
	 */
	final class BagGrid extends YoTiledButton {

		final CharScene mScene = CharScene.this;
		final Storage mStorage;
		final Entity mIconLayer;
		final YoText mAmountText;
		final Sprite mSelectBox;

		BaseItem mItem;
		Sprite mIconSprite;

		/** Index in mStorage.mItemBagPositionList of the item shown. */
		int mPos = -1;

		BagGrid(Storage storage, float x, float y) {
			// deepCopy gives each cell its own tiled region, so setting one cell's rarity tile
			// does not change every other cell that uses BagGrid.
			super(CharScene.this, x, y, CharScene.this.getTiledTexture("BagGrid").deepCopy());
			mStorage = storage;

			mIconLayer = new Entity();
			attachChild(mIconLayer);

			// Children draw in attach order, so the amount text and then the selection box appear
			// above the icon layer.
			mAmountText = new YoText(0, 45, "Strok30", "", 3);
			attachChild(mAmountText);

			mSelectBox = new Sprite(0, 0, CharScene.this.getTexture("SelectBox"));
			mSelectBox.setVisible(false);
			attachChild(mSelectBox);
		}

		/**
		 * pos is stored even when item is null, so an empty cell can still be a move target. The
		 * icon rebuild is deferred to the update thread, while the selection box is set at once.
		 */
		void setItem(BaseItem item, int pos) {
			mItem = item;
			mPos = pos;
			mSelectBox.setVisible(item != null && item == mSelectItem);
			mBaseActivity.runOnUpdateThread(new BagGridIconRunnable(this));
		}

		/** Removes the icon and anything marked on it (BagGridEquipedThread). */
		void detachIcon() {
			// Clearing the reference makes BagGridEquipedThread's icon check fail for any mark
			// requested before this call.
			if (mIconSprite != null) {
				mIconSprite.setVisible(false);
				mIconSprite = null;
			}
			// This also removes the "E" mark, which lives on the same layer.
			mIconLayer.detachChildren();
		}

		@Override
		public void onClickedEvent() {
			playSound("Click");

			onGridClicked(this);
		}
	}

	/**
	 * One equipment slot or potion quick slot of the character panel.
	 */
	final class EquipSlot extends YoButton {

		final int mType;
		TiledSprite mFrame;
		Entity mIconLayer;
		YoText mAmountText;
		BaseItem mItem;

		/** mType is an ItemType.EQ_* slot; EQ_POTION1 and EQ_POTION2 are the quick slots. */
		EquipSlot(float x, float y, String texName, int type) {
			// The slot is a 66x66 button with its empty-slot art as background; the rarity frame
			// and icon are drawn over it.
			super(CharScene.this, x, y, 66, 66, CharScene.this.getTexture(texName));
			mType = type;

			// The slot has its own tile copy for the same reason as the bag cells: its rarity
			// index must not leak to others.
			mFrame = new TiledSprite(0, 0, 66, 66, getTiledTexture("BagGrid").deepCopy());
			mFrame.setVisible(false);
			attachChild(mFrame);

			mIconLayer = new Entity();
			attachChild(mIconLayer);

			mAmountText = new YoText(0, 36, "Strok30", "", 3);
			attachChild(mAmountText);
		}

		void setItem(final BaseItem item) {
			mItem = item;
			// mItem changes immediately, so a tap reads the new item even before the update thread
			// redraws the slot.
			mBaseActivity.runOnUpdateThread(new Runnable() {
				@Override
				public void run() {
					mIconLayer.detachChildren();
					mAmountText.setText("");
					mFrame.setVisible(item != null);

					if (item != null) {
						// The frame tile is the rarity level, so any item placed in a slot must
						// implement IEquipable.
						mFrame.setCurrentTileIndex(((IEquipable) item).getRareLevel());

						Sprite icon = new Sprite(0, 0, getTexture(item.getIconName()));
						mIconLayer.attachChild(icon);
						// Centres the icon in the slot: a 50px icon goes to (66 - 50) / 2 = 8 on
						// each axis.
						icon.setPosition((getWidth() - icon.getWidth()) / 2, (getHeight() - icon.getHeight()) / 2);

						// Only potions show a count; equipment leaves the amount text empty.
						if (item.getType() == ItemType.POTION)
							mAmountText.setText(item.getAmount() + "");
					}
				}
			});
		}

		@Override
		public void onClickedEvent() {
			playSound("Click");

			onSlotClicked(this);
		}
	}

	// ////////////////////////////////////////////////////////////
	// Local
	// ////////////////////////////////////////////////////////////

	Bag mBag = Bag.getInstance();
	Warehouse mWarehouse = Warehouse.getInstance();

	Entity mEquipEntity, mAbilityEntity, mWareEntity, mCharLayer;

	GoldBar mGoldBar;
	DiamondBar mDiamondBar;
	AbilityBar mAbilityBar;

	YoText mNameText, mLvText, mBagInfoText, mBagPageText, mWareInfoText;

	YoTiledButton mMoveBtn;
	/**
	 * The index of each tab button is the page number setTab receives: 0 equipment, 1 ability, 2
	 * warehouse.
	 */
	YoTiledButton[] mTags = new YoTiledButton[3];

	/**
	 * Both arrays are indexed by attribute 0..13. mValueTexts shows each attribute's total, and
	 * mAbilityTexts shows the points put into it.
	 */
	YoText[] mValueTexts = new YoText[14];
	YoText[] mAbilityTexts = new YoText[14];

	ArrayList<BagGrid> mBagGrids = new ArrayList<BagGrid>();
	ArrayList<BagGrid> mWareGrids = new ArrayList<BagGrid>();
	ArrayList<EquipSlot> mEquipSlots = new ArrayList<EquipSlot>();

	/**
	 * Zero-based current pages, read through _getOriginalValue and written through
	 * _generateCheckValue.
	 */
	YoInt mBagPage = new YoInt(0);
	YoInt mWarePage = new YoInt(0);

	/** Diamonds for one more warehouse page, up to Values.MAX_PAGE pages. */
	YoInt mPagePrice = new YoInt(10);

	// Move mode: the first tapped item is picked up, the second tap places it.
	boolean mIsMoveMode = false;
	/**
	 * mSelectItem and mSelectStorage are set together by the first move-mode tap and are both null
	 * when nothing is picked.
	 */
	BaseItem mSelectItem;
	Storage mSelectStorage;

	// ////////////////////////////////////////////////////////////
	// Scene Overwrite
	// ////////////////////////////////////////////////////////////
	@Override
	public void loadScene() {
	}

	/**
	 * Everything is rebuilt on each entry, because onExitScene cleans the scene and unloads the
	 * marked texture pack.
	 */
	@Override
	public void onEnterScene() {

		// load Texture
		createNewTextureCreator_markUnload("CharSceneTexture.xml")//
				.createLocalTexture("CharBg", 0)//
				.createLocalTexture("CharPanel", 1)//
				.createLocalTexture("CharBagPanel", 2)//
				.createLocalTexture("CharSlotPotion", 3)//
				.createLocalTexture("CharShadow", 4);

		// A pick left over from an earlier visit would refer to cells that no longer exist, so
		// move mode always starts off.
		mIsMoveMode = false;
		mSelectItem = null;
		mSelectStorage = null;

		// bg
		Sprite bg = new Sprite(0, 0, 800, 480, getTexture("CharBg"));
		// Attach order is draw order: the background, then the panels, then bars and buttons on
		// top.
		mScene.attachChild(bg);

		Sprite panel = new Sprite(5, 110, getTexture("CharPanel"));
		mScene.attachChild(panel);

		Sprite bagPanel = new Sprite(376, 100, getTexture("CharBagPanel"));
		mScene.attachChild(bagPanel);

		// bars
		mGoldBar = new GoldBar(5, 8);
		attachChild(mGoldBar);

		mDiamondBar = new DiamondBar(235, this);
		attachChild(mDiamondBar);

		mAbilityBar = new AbilityBar();
		attachChild(mAbilityBar);

		YoButton close = new YoButton(this, 750, 5, getTexture("CloseBtn")) {
			@Override
			public void onClickedEvent() {
				playSound("Click");
				toScene("VillageScene");
			}
		};
		mScene.attachChild(close);

		// Tabs. A hidden page is also moved off screen, so its buttons stop taking touches.
		String[] tagNames = { "裝備", "能力", "倉庫" };
		for (int i = 0; i < mTags.length; i++) {
			// Copying to final locals lets each anonymous button capture its own page and label
			// instead of the loop counter.
			final int page = i;
			final String name = tagNames[i];
			// Tabs are 100 wide on a 105 step, with a 5px gap between them: x = 10, 115, 220.
			mTags[i] = new YoTiledButton(mScene, 10 + i * 105, 58, 100, 50, getTiledTexture("TagBtn2").deepCopy()) {
				@Override
				public void init() {
					YoText text = new YoText(0, 0, "White20", name);
					text.setColor(0, 0, 0);
					this.attachChild(text);
					text.setAlignCenter(this);
				}

				@Override
				public void onClickedEvent() {
					playSound("Click");
					setTab(page);
				}
			};
			mScene.attachChild(mTags[i]);
		}

		// All three pages exist at once; setTab decides which one is shown.
		mEquipEntity = new Entity();
		mScene.attachChild(mEquipEntity);
		mAbilityEntity = new Entity();
		mScene.attachChild(mAbilityEntity);
		mWareEntity = new Entity();
		mScene.attachChild(mWareEntity);

		createEquipPage();
		createAbilityPage();
		createWarePage();
		// The bag is attached to the scene itself rather than to a tab entity, so it stays visible
		// on every tab.
		createBagPage();

		// setTab opens the equipment page; refresh then fills every text, slot and cell.
		setTab(0);
		refresh();
	}

	private void createEquipPage() {

		mNameText = new YoText(20, 118, "White25", "", 16);
		mNameText.setColor(0, 0, 0);
		mEquipEntity.attachChild(mNameText);

		mLvText = new YoText(20, 146, "White20", "", 16);
		mLvText.setColor(0, 0, 0);
		mEquipEntity.attachChild(mLvText);

		// Character preview: attachTo puts the avatar at 215,215 in this layer.
		mCharLayer = new Entity(-22, 85);
		mEquipEntity.attachChild(mCharLayer);

		Sprite shadow = new Sprite(0, 0, getTexture("CharShadow"));
		// Centres the shadow on 215,215: a 100x40 shadow is placed at 165,195.
		shadow.setPosition(215 - shadow.getWidth() / 2, 215 - shadow.getHeight() / 2);
		shadow.setZIndex(-1);
		mCharLayer.attachChild(shadow);

		MainPlayer.getInstance().mPlayerData.mPlayerSprite.attachTo(mCharLayer);

		// the empty-slot art CharDetailWindow uses
		addEquipSlot(20, 175, "EmptyHead", ItemType.EQ_HELMET);
		addEquipSlot(20, 250, "EmptyBody", ItemType.EQ_ARMOR);
		addEquipSlot(20, 325, "EmptyHand", ItemType.EQ_GLOVE);
		addEquipSlot(20, 400, "EmptyBelt", ItemType.EQ_BELT);
		addEquipSlot(300, 175, "EmptyWeapon", ItemType.EQ_WEAPON);
		addEquipSlot(300, 250, "EmptyAmulte", ItemType.EQ_NECKLACE);
		addEquipSlot(300, 325, "EmptyRing", ItemType.EQ_RING);

		// Both quick slots share one piece of art and get a small "1" or "2" label. Their slot
		// types make updateEquipSlots read potions instead of equipment.
		EquipSlot potion1 = addEquipSlot(118, 400, "CharSlotPotion", ItemType.EQ_POTION1);
		potion1.attachChild(new YoText(4, 2, "White14", "1", 1));
		EquipSlot potion2 = addEquipSlot(198, 400, "CharSlotPotion", ItemType.EQ_POTION2);
		potion2.attachChild(new YoText(4, 2, "White14", "2", 1));
	}

	private EquipSlot addEquipSlot(float x, float y, String texName, int type) {
		EquipSlot slot = new EquipSlot(x, y, texName, type);
		mEquipEntity.attachChild(slot);
		// mEquipSlots drives updateEquipSlots and is cleared in onExitScene.
		mEquipSlots.add(slot);
		return slot;
	}

	private void createAbilityPage() {

		// 14 abilities in two columns; ability i raises attribute i.
		for (int i = 0; i < mValueTexts.length; i++) {
			final int type = i;
			// i / 7 picks the column and i % 7 the row: for i = 9, x = 12 + 180 = 192 and y = 120
			// + 2 * 50 = 220.
			final int x = 12 + (i / 7) * 180;
			final int y = 120 + (i % 7) * 50;

			// The name lookup relies on the attribute name strings having consecutive resource ids
			// that start at attributeName0.
			YoText name = new YoText(x, y, "White20", getRString(R.string.attributeName0 + i), 6);
			name.setColor(0, 0, 0);
			mAbilityEntity.attachChild(name);

			mValueTexts[i] = new YoText(x + 80, y, "White20", "", 8);
			mValueTexts[i].setColor(0, 0, 0);
			mAbilityEntity.attachChild(mValueTexts[i]);

			mAbilityTexts[i] = new YoText(x + 80, y + 24, "White14", "", 6);
			mAbilityTexts[i].setColor(0.2f, 0.2f, 0.6f);
			mAbilityEntity.attachChild(mAbilityTexts[i]);

			YoButton plus = new YoButton(this, x + 132, y, getTexture("PluaBtn")) {
				@Override
				public void onClickedEvent() {
					playSound("Click");
					addAbilityPoint(type);
				}
			};
			mAbilityEntity.attachChild(plus);
		}
	}

	private void createWarePage() {

		mWareInfoText = new YoText(15, 122, "White20", "", 24);
		mWareInfoText.setColor(0, 0, 0);
		mWareEntity.attachChild(mWareInfoText);

		// one more warehouse page
		YoButton addPage = new YoButton(this, 270, 112, getTexture("PluaBtn")) {
			@Override
			public void onClickedEvent() {
				playSound("Click");
				// Buying a page always goes through the confirmation in showConsumeNotify.
				showConsumeNotify();
			}
		};
		mWareEntity.attachChild(addPage);

		// The warehouse grid is drawn at 0.85 to fit beside the bag.
		for (int i = 0; i < Values.OnePageSlot._getOriginalValue(); i++) {
			// Four columns on a 75px step, for example cell 5 at 90,235. An 88px cell scaled by
			// 0.85 is about 75px, and scaling from the top-left corner keeps each cell anchored at
			// its grid point.
			BagGrid grid = new BagGrid(mWarehouse, 15 + (i % 4) * 75, 160 + (i / 4) * 75);
			grid.setScaleCenter(0, 0);
			grid.setScale(0.85f);
			mWareEntity.attachChild(grid);
			mWareGrids.add(grid);
		}

		attachPageArrows(mWareEntity, 318, 200, 380, mWarePage, mWarehouse, false);
	}

	/** The up and down arrows that page through a storage, wrapping at either end. */
	private void attachPageArrows(final Entity pParent, final float pX, final float pUpY, final float pDownY,
			final YoInt pPage, final Storage pStorage, final boolean pIsBag) {
		// A step of -1 makes the up arrow and +1 the down arrow; one arrow texture is rotated for
		// each direction.
		for (final int step : new int[] { -1, 1 }) {
			final YoButton arrow = new YoButton(this, pX, step < 0 ? pUpY : pDownY, getTexture("ArrowBtn")) {
				@Override
				public void onPressedEvent() {
					playSound("Click");

					// Adding getMaxPage before the modulo keeps the result non-negative. With 3
					// pages, up from page 0 gives (0 - 1 + 3) % 3 = 2, and down from page 2 gives
					// (2 + 1 + 3) % 3 = 0. This needs getMaxPage to be above 0.
					pPage._generateCheckValue((pPage._getOriginalValue() + step + pStorage.getMaxPage()) % pStorage.getMaxPage());

					// Only the storage being paged is redrawn.
					if (pIsBag)
						showBagPage();
					else
						showWarePage();
				}
			};
			arrow.setRotation(step < 0 ? 90 : -90);
			pParent.attachChild(arrow);
		}
	}

	private void createBagPage() {

		mBagInfoText = new YoText(395, 70, "White20", "", 20);
		mScene.attachChild(mBagInfoText);

		mMoveBtn = new YoTiledButton(mScene, 630, 58, 100, 50, getTiledTexture("TagBtn2").deepCopy()) {
			@Override
			public void init() {
				YoText text = new YoText(0, 0, "White20", "移動");
				text.setColor(0, 0, 0);
				this.attachChild(text);
				text.setAlignCenter(this);
			}

			@Override
			public void onClickedEvent() {
				playSound("Click");
				setMoveMode(!mIsMoveMode);
			}
		};
		// Tile 1 is the unselected look, as with inactive tabs; setMoveMode switches it to 0 while
		// move mode is on.
		mMoveBtn.setCurrentTileIndex(1);
		mScene.attachChild(mMoveBtn);

		// 4x4 cells of 88px, as in ShopScene
		for (int i = 0; i < Values.OnePageSlot._getOriginalValue(); i++) {
			// Four columns of 88px: cell 6 sits at 390 + 2 * 88 = 566, 114 + 88 = 202.
			BagGrid grid = new BagGrid(mBag, 390 + (i % 4) * 88, 114 + (i / 4) * 88);
			mScene.attachChild(grid);
			mBagGrids.add(grid);
		}

		mBagPageText = new YoText(760, 270, "Strok30", "1", 2);
		mBagPageText.setScale(1.1f);
		mScene.attachChild(mBagPageText);

		attachPageArrows(mScene, 743, 180, 340, mBagPage, mBag, true);
	}

	final void setTab(int page) {
		// Tile 0 marks the active tab.
		for (int i = 0; i < mTags.length; ++i)
			mTags[i].setCurrentTileIndex(i == page ? 0 : 1);

		showTabPage(mEquipEntity, page == 0);
		showTabPage(mAbilityEntity, page == 1);
		showTabPage(mWareEntity, page == 2);
	}

	private static void showTabPage(Entity entity, boolean show) {
		entity.setVisible(show);
		entity.setPosition(show ? 0 : -1000, 0);
	}

	final void setMoveMode(boolean on) {
		// Toggling in either direction drops any pick and redraws both grids, so no selection box
		// stays visible.
		mIsMoveMode = on;
		mMoveBtn.setCurrentTileIndex(on ? 0 : 1);
		mSelectItem = null;
		mSelectStorage = null;
		showBagPage();
		showWarePage();
	}

	// ////////////////////////////////////////////////////////////
	// Display
	// ////////////////////////////////////////////////////////////

	final void refresh() {
		// Every widget is recomputed from the current player, bag and warehouse state; the
		// handlers below call this after each change.
		showBagPage();
		showWarePage();
		updateEquipSlots();
		updatePlayerNameText();
		updateCharValue();
		updatePlayerAbilityInfo();
		setAbilityPoint(MainPlayer.getInstance().getAbilityPoint());
		updateGoldText();
		mDiamondBar.update();
	}

	final void showBagPage() {
		// A page index at or past getMaxPage falls back to page 0 before drawing.
		if (mBagPage._getOriginalValue() >= mBag.getMaxPage())
			mBagPage._generateCheckValue(0);

		showPage(mBag, mBagGrids, mBagPage._getOriginalValue());

		// Pages are shown 1-based.
		mBagPageText.setText("" + (mBagPage._getOriginalValue() + 1));
		mBagInfoText.setText("背包 空位:" + mBag.getFreeSlotCount());
	}

	final void showWarePage() {
		if (mWarePage._getOriginalValue() >= mWarehouse.getMaxPage())
			mWarePage._generateCheckValue(0);

		showPage(mWarehouse, mWareGrids, mWarePage._getOriginalValue());

		// The total free-slot count comes from mBag.getTotalFreeSlot, not from the warehouse.
		mWareInfoText.setText("倉庫 " + (mWarePage._getOriginalValue() + 1) + "/" + mWarehouse.getMaxPage()
				+ "  總空位:" + mBag.getTotalFreeSlot());
	}

	private void showPage(Storage storage, ArrayList<BagGrid> grids, int page) {
		ArrayList<BaseItem> list = storage.mItemBagPositionList;
		for (int i = 0; i < grids.size(); i++) {
			// Cell i of page p shows list position p * cells + i; with 16 cells, page 2 cell 3
			// shows position 35. Positions past the end of the list show an empty cell.
			int pos = page * grids.size() + i;
			grids.get(i).setItem(pos < list.size() ? list.get(pos) : null, pos);
		}
	}

	final void updateEquipSlots() {
		MainPlayer player = MainPlayer.getInstance();
		for (EquipSlot slot : mEquipSlots) {
			// The quick slots read getPotion(1) and getPotion(2); the other slots look up
			// equipment by their ItemType slot.
			if (slot.mType == ItemType.EQ_POTION1)
				slot.setItem(player.getPotion(1));
			else if (slot.mType == ItemType.EQ_POTION2)
				slot.setItem(player.getPotion(2));
			else
				slot.setItem(player.mPlayerData.getEquipment(slot.mType));
		}
	}

	/** Level, job and the attribute values, after PlayerData.updateAttributeValue. */
	public void updateCharValue() {
		PlayerData data = MainPlayer.getInstance().mPlayerData;

		String job;
		// Job codes 0, 1 and 2 map to names; any other code shows no job.
		switch (data.getJob()) {
		case 0:
			job = getRString(R.string.job_warrior);
			break;
		case 1:
			job = getRString(R.string.job_archer);
			break;
		case 2:
			job = getRString(R.string.job_magician);
			break;
		default:
			job = "";
			break;
		}
		mLvText.setText("Lv." + data.getLevel() + " " + job);

		for (int i = 0; i < mValueTexts.length; i++)
			mValueTexts[i].setText("" + data.getAttribute(i));
	}

	/** Unspent ability points. */
	public void setAbilityPoint(int point) {
		// The shown number is the argument, not a fresh read from the player.
		mAbilityBar.mText.setText(point + "");
	}

	/** Points put into each ability. */
	public void updatePlayerAbilityInfo() {
		MainPlayer player = MainPlayer.getInstance();
		for (int i = 0; i < mAbilityTexts.length; i++)
			mAbilityTexts[i].setText("(+" + player.mAbilitys.get(i)._getOriginalValue() + ")");
	}

	public void updatePlayerNameText() {
		mNameText.setText(MainPlayer.getInstance().mPlayerData.getName());
	}

	public void updateGoldText() {
		mGoldBar.update();
	}

	// ////////////////////////////////////////////////////////////
	// Items
	// ////////////////////////////////////////////////////////////

	/** Puts a gained item into the bag (Gacha) and redraws the bag. */
	public void addItem(BaseItem item) {
		// Only the bag grid is redrawn here, not the other widgets.
		mBag.addItem(item);
		showBagPage();
	}

	final void onGridClicked(BagGrid grid) {
		// In move mode every tap goes to onMoveClicked, including taps on empty cells, so those
		// cells can be targets.
		if (mIsMoveMode) {
			onMoveClicked(grid);
			return;
		}

		final BaseItem item = grid.mItem;
		// Outside move mode an empty cell does nothing.
		if (item == null)
			return;

		final Storage storage = grid.mStorage;

		// Warehouse items can be enhanced or sold, not used or equipped.
		if (storage == mWarehouse) {
			// Items that pass ItemType.isType(item, 1) and are not potions get both enhance and
			// sell. Every other warehouse item gets sell only.
			if (ItemType.isType(item, 1) && item.getType() != ItemType.POTION) {
				ItemPanelMgr.getInstance().showItem_enhanceSell(item, new ItemPanelMgr.IEquipHandler() {
					@Override
					public void onButton2Event() {
						toEnhanceScene((Equipment) item);
					}

					@Override
					public void onButton3Event() {
						// isTradable picks between selling and discarding.
						sellOrDiscard(item, storage, item.isTradable());
					}
				});
			} else {
				ItemPanelMgr.getInstance().mMainPanel.showItem_sellOnly(item, new ItemPanelMgr.IEquipHandler() {
					@Override
					public void onButton3Event() {
						sellOrDiscard(item, storage, item.isTradable());
					}
				});
			}
			return;
		}

		if (item.getType() == ItemType.POTION) {
			final Potion potion = (Potion) item;
			// A nonzero position means the potion already sits in quick slot 1 or 2.
			if (MainPlayer.getInstance().getPotionPos(potion) != 0) {
				showEquipedPotion(potion);
			} else {
				ItemPanelMgr.getInstance().mMainPanel.showBagPotion(potion, new ItemPanelMgr.IEquipHandler() {
					@Override
					public void onButton1Event() {
						// Buttons 1 and 2 put the potion in quick slot 1 or 2.
						setPotion(1, potion);
					}

					@Override
					public void onButton2Event() {
						setPotion(2, potion);
					}

					@Override
					public void onButton3Event() {
						sellOrDiscard(potion, storage, potion.isTradable());
					}
				});
			}
		} else if (ItemType.isType(item, 1)) {
			final Equipment equip = (Equipment) item;
			// Equipment that is already equipped opens the unequip panel instead.
			if (equip.isEquiped()) {
				showEquipedEquipment(equip);
			} else {
				ItemPanelMgr.getInstance().showBagEquipment(equip, new ItemPanelMgr.IEquipHandler() {
					@Override
					public void onButton1Event() {
						// MainPlayer.equip ignores an item above the player's level.
						MainPlayer.getInstance().equip(equip);
						// refresh redraws the slots, and the bag cells redraw their marks.
						refresh();
					}

					@Override
					public void onButton2Event() {
						toEnhanceScene(equip);
					}

					@Override
					public void onButton3Event() {
						sellOrDiscard(equip, storage, equip.isTradable());
					}
				});
			}
		} else {
			// Stones, tickets and usable items; ItemPanel.showItem shows "使用" for usable ones.
			ItemPanelMgr.getInstance().mMainPanel.showItem(item, new ItemPanelMgr.IEquipHandler() {
				@Override
				public void onButton1Event() {
					((UsableItem) item).use();
					// What the item changed on the player (the reset stone's points) is saved with it.
					MainPlayer.getInstance().save();
					refresh();
				}

				@Override
				public void onButton3Event() {
					// Item ID 9997 is never offered for sale, only for discarding, even when it is
					// tradable.
					sellOrDiscard(item, storage, item.isTradable() && item.getItemID() != 9997);
				}
			});
		}
	}

	final void onSlotClicked(EquipSlot slot) {
		// Taps on empty slots are ignored.
		if (slot.mItem == null)
			return;

		// The slot type, not the item, decides which panel opens.
		if (slot.mType == ItemType.EQ_POTION1 || slot.mType == ItemType.EQ_POTION2)
			showEquipedPotion((Potion) slot.mItem);
		else
			showEquipedEquipment((Equipment) slot.mItem);
	}

	final void showEquipedEquipment(final Equipment equip) {
		ItemPanelMgr.getInstance().showEquipedEquipment(equip, new ItemPanelMgr.IEquipHandler() {
			@Override
			public void onButton1Event() {
				// The equipment is removed by its own type, which is the slot it occupies.
				MainPlayer.getInstance().removeEquipment(equip.getType());
				refresh();
			}

			@Override
			public void onButton2Event() {
				toEnhanceScene(equip);
			}
		});
	}

	final void showEquipedPotion(final Potion potion) {
		ItemPanelMgr.getInstance().showEquipedPotion(potion, new ItemPanelMgr.IEquipHandler() {
			@Override
			public void onButton1Event() {
				// The slot is looked up when the button is pressed, so whichever quick slot holds
				// the potion at that moment is cleared.
				setPotion(MainPlayer.getInstance().getPotionPos(potion), null);
			}
		});
	}

	/** Quick slot 1 or 2; null clears it. MainPlayer.save writes the slots by bag position. */
	final void setPotion(int slot, Potion potion) {
		MainPlayer player = MainPlayer.getInstance();
		if (slot == 1)
			player.setPotion1(potion);
		else
			player.setPotion2(potion);
		// The save comes before the redraw, so the shown state matches what was written.
		player.save();
		refresh();
	}

	/**
	 * The switch waits one tick: the item panel hides itself after the button handler that calls
	 * this, and EnhanceScene shows that same panel on entry.
	 */
	final void toEnhanceScene(Equipment equip) {
		// EnhanceScene receives the equipment before the switch is scheduled.
		EnhanceScene.getInstance().mItem = equip;
		new YoTimer(0, false) {
			@Override
			public void onTimePassed() {
				toScene("EnhanceScene");
				// stop() ends the timer after its single switch.
				stop();
			}
		}.start();
	}

	/**
	 * The item panel's third button: sell for gold through TradeHud, or discard. Sell-back pays a
	 * tenth of the price offline; stones (40000~49999) are sold back online at the exchange stock.
	 */
	final void sellOrDiscard(final BaseItem item, final Storage storage, boolean sell) {
		final int itemID = item.getItemID();

		if (sell) {
			final boolean isOnline = itemID >= 40000 && itemID < 50000;
			// TradeHud chooses the amount and the price; the yes handler reads both back when it
			// fires.
			TradeHud.getInstance().show(itemID, item.getAmount(), item.getPrice(), 2, 1, isOnline, new YesNoWindow.IYesNoWindowEvent() {

				@Override
				public void onYesClicked(Window pWindow) {
					int amount = TradeHud.getInstance().getAmount();
					int gold = TradeHud.getInstance().getSellPrice();

					// The items are removed before the gold is added. Online sales also report the
					// same amount to TradeMgr.
					removeItem(item, storage, amount);
					if (isOnline)
						TradeMgr.getInstance().finishTrade(itemID, amount);

					GameAnalytics.newDesignEvent("Add Gold : Sell : Item ID " + itemID, (float) gold);
					mBag.modifyGold(gold);

					pWindow.hide();
					refresh();
				}

				@Override
				public void onNoClicked(Window pWindow) {
					pWindow.hide();
				}
			});
		} else {
			YesNoWindow.getInstance().setText("丟棄", "確定丟棄" + item.getName() + "?");
			YesNoWindow.getInstance().show(new YesNoWindow.IYesNoWindowEvent() {

				@Override
				public void onYesClicked(Window pWindow) {
					playSound("Click");
					// A discard removes the whole stack.
					removeItem(item, storage, item.getAmount());
					pWindow.hide();
					refresh();
				}

				@Override
				public void onNoClicked(Window pWindow) {
					pWindow.hide();
				}
			});
		}
	}

	private void removeItem(BaseItem item, Storage storage, int amount) {
		// Items passing isType(item, 2) lose only the given amount from their stack; other items
		// are removed whole.
		if (ItemType.isType(item, 2))
			storage.reduceItem(item, amount);
		else
			storage.reduceItem(item);
	}

	// ////////////////////////////////////////////////////////////
	// Move (bag <-> warehouse, and inside one storage)
	// ////////////////////////////////////////////////////////////

	final void onMoveClicked(BagGrid grid) {
		// The first tap picks the item; with nothing picked, a tap on an empty cell does nothing.
		if (mSelectItem == null) {
			if (grid.mItem != null) {
				mSelectItem = grid.mItem;
				mSelectStorage = grid.mStorage;
				// The box is shown directly; a later setItem keeps it visible because the cell's
				// item matches mSelectItem.
				grid.mSelectBox.setVisible(true);
			}
			return;
		}

		final BaseItem item = mSelectItem;
		final Storage from = mSelectStorage;
		// The pick is cleared before the move, so a move that fails still ends the pick.
		mSelectItem = null;
		mSelectStorage = null;

		// Tapping the picked item's own cell cancels the move.
		if (grid.mItem != item) {
			if (from != grid.mStorage)
				moveToStorage(item, from, grid.mStorage);
			else
				moveInStorage(item, grid, from);
		}
		// refresh redraws the cells, which also hides the selection box.
		refresh();
	}

	/** Equipped equipment and quick-slot potions. */
	private static boolean isInUse(BaseItem item) {
		// Only IEquipable items can count as in use.
		return item instanceof IEquipable && ((IEquipable) item).isEquiped();
	}

	/**
	 * Swaps two cells, or merges a stack onto another stack of the same item. Equipped items are
	 * saved again by their new bag position.
	 */
	private void moveInStorage(BaseItem item, BagGrid target, Storage storage) {
		final BaseItem other = target.mItem;

		// Two stacks merge only when both are stackable, neither is in use, and their group names
		// match.
		if (other != null && ItemType.isType(item, 2) && ItemType.isType(other, 2) && !isInUse(item) && !isInUse(other)) {
			String name = ((StackableItem) item).getGroupItemName();
			if (name.equals(((StackableItem) other).getGroupItemName())) {
				// A merge replaces the position swap, so the function returns here.
				storage.getGroupItem(name).mergeItem((StackableItem) item, (StackableItem) other);
				return;
			}
		}

		// The item takes the target position and the target's item, possibly null, takes the old
		// one. Moving an item at 3 onto an empty cell at 20 sets the item to 20 and null to 3.
		int fromPos = item.getBagPosition();
		storage.setItemBagPositionDirect(item, target.mPos);
		storage.setItemBagPositionDirect(other, fromPos);

		// Only Equipment gets updateEquipmentID; a quick-slot potion in use only triggers the
		// save.
		if (isInUse(item) || isInUse(other)) {
			MainPlayer player = MainPlayer.getInstance();
			if (isInUse(item) && item instanceof Equipment)
				player.mPlayerData.updateEquipmentID((Equipment) item);
			if (isInUse(other) && other instanceof Equipment)
				player.mPlayerData.updateEquipmentID((Equipment) other);
			player.save();
		}
	}

	/**
	 * Moves an item between bag and warehouse. A stack first tops up the other side's stacks of
	 * the same item; what is left moves to a free slot.
	 */
	private void moveToStorage(BaseItem item, Storage from, Storage to) {
		// Items in use never cross between bag and warehouse.
		if (isInUse(item)) {
			playSound("Fail");
			OkWindow.getInstance().show("使用中的物品無法移動");
			return;
		}

		if (ItemType.isType(item, 2)) {
			StackableItem stack = (StackableItem) item;
			GroupedItem target = to.getGroupItem(stack.getGroupItemName());
			if (target != null) {
				// Walks the target's stacks of this group; the first stack that is not full and
				// that mergeItemFromTwoStorage accepts ends the loop.
				for (int i = 0; i < target.mItemGroup.size(); i++) {
					StackableItem toItem = target.mItemGroup.valueAt(i);
					if (toItem.getAmount() < toItem.getMaxStack() && target.mergeItemFromTwoStorage(stack, toItem))
						break;
				}
			}

			if (stack.getAmount() > 0) {
				if (to.mFreeSlot._getOriginalValue() > 0) {
					// The amount is read first and set back after reduceItem, so the same object
					// arrives in the other storage with its full count.
					int amount = stack.getAmount();
					from.reduceItem(stack, amount);
					stack.setAmount(amount);
					addToStorage(stack, to);
				} else {
					playSound("Fail");
					OkWindow.getInstance().show("空間不足");
				}
			}
			// The source is checked after every stack move attempt, including ones that moved
			// nothing.
			from.checkStorageForWrongItem();
		} else {
			// Non-stackable items always need a free slot on the other side.
			if (to.mFreeSlot._getOriginalValue() > 0) {
				from.reduceItem(item);
				addToStorage(item, to);
			} else {
				playSound("Fail");
				OkWindow.getInstance().show("空間不足");
			}
		}
	}

	private void addToStorage(BaseItem item, Storage to) {
		// Each storage is added to through its own concrete class.
		if (to == mBag)
			mBag.addItem(item);
		else
			mWarehouse.addItem(item);
	}

	// ////////////////////////////////////////////////////////////
	// Ability points
	// ////////////////////////////////////////////////////////////

	final void addAbilityPoint(final int type) {
		// With no points left, only the fail sound plays and no window opens.
		if (MainPlayer.getInstance().getAbilityPoint() <= 0) {
			playSound("Fail");
			return;
		}

		AbilityWindow.getInstance().setText("能力分配", "使用1點能力點數提升" + getRString(R.string.attributeName0 + type) + "?");
		AbilityWindow.getInstance().show(new AbilityWindow.AYesNoWindowEvent() {

			@Override
			public void onYesClicked(Window window) {
				window.hide();

				MainPlayer player = MainPlayer.getInstance();
				// The steps run in order: spend the point, raise the ability, recompute
				// attributes, save, then redraw the three text groups.
				player.modifyAbilityPoint(-1);
				player.mAbilitys.get(type).add(1);
				player.mPlayerData.updateAttributeValue();
				player.save();

				updateCharValue();
				setAbilityPoint(player.getAbilityPoint());
				updatePlayerAbilityInfo();
			}

			@Override
			public void onNoClicked(Window window) {
				window.hide();
			}
		});
	}

	// ////////////////////////////////////////////////////////////
	// Warehouse page (diamonds)
	// ////////////////////////////////////////////////////////////

	/**
	 * The notice for buying one more warehouse page. Short of diamonds, its OK opens the diamond
	 * window (BuyDiamondOkListener), which calls this again when it closes.
	 */
	public void showConsumeNotify() {
		// The diamond bar is refreshed first, because this method runs again after the diamond
		// window closes.
		mDiamondBar.update();

		final int price = mPagePrice._getOriginalValue();

		// The page limit is checked before the diamond count.
		if (mWarehouse.getMaxPage() >= Values.MAX_PAGE._getOriginalValue()) {
			OkWindow.getInstance().setText("倉庫已達上限", "倉庫最多" + Values.MAX_PAGE._getOriginalValue() + "頁");
			OkWindow.getInstance().show(new OkCloseListener(this));
		} else if (mBag.getDiamond() < price) {
			OkWindow.getInstance().setText("鑽石不足!", "擴充倉庫需要" + price + "鑽石,鑽石可以透過Y幣購買喔");
			OkWindow.getInstance().show(new BuyDiamondOkListener(this));
		} else {
			YesNoWindow.getInstance().setText("擴充倉庫", "花費" + price + "鑽石增加一頁倉庫?");
			YesNoWindow.getInstance().show(new YesNoWindow.IYesNoWindowEvent() {

				@Override
				public void onYesClicked(Window pWindow) {
					playSound("Click");

					// Diamonds are checked again on yes, and modifyDiamond must succeed before a
					// page is added. With a price of 10 and 8 diamonds nothing is bought, but the
					// window still closes and the screen still refreshes.
					if (mBag.getDiamond() >= price && mBag.modifyDiamond(-price)) {
						GameAnalytics.newDesignEvent("Reduce Diamond : Buy : Warehouse Page", (float) price);
						mWarehouse.addPage();
						playSound("Buy");
					}

					pWindow.hide();
					refresh();
				}

				@Override
				public void onNoClicked(Window pWindow) {
					playSound("Click");
					pWindow.hide();
				}
			});
		}
	}

	@Override
	public void onExitScene() {
		// onEnterScene rebuilds every cell and slot.
		mBagGrids.clear();
		mWareGrids.clear();
		mEquipSlots.clear();
		mSelectItem = null;
		mSelectStorage = null;

		cleanScene();
		// The texture pack marked on entry is unloaded after the scene's entities are cleaned.
		unloadMarkedTexturePacks();
	}

	@Override
	public boolean onKeyDown(final int pKeyCode, final KeyEvent pEvent) {
		switch (pKeyCode) {
		case KeyEvent.KEYCODE_MENU:
			// Menu presses are consumed without any action.
			if (pEvent.getAction() == KeyEvent.ACTION_DOWN) {
				return true;
			}
			break;

		case KeyEvent.KEYCODE_BACK:
			// Back returns to the village, as the close button does; only key down is handled, and
			// other events return false.
			if (pEvent.getAction() == KeyEvent.ACTION_DOWN) {
				playSound("Click");

				toScene("VillageScene");

				return true;
			}
			break;
		}
		return false;
	}
}
