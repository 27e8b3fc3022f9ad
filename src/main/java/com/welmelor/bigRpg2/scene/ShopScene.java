/*
 * Runs the in-game shop as one scene: it builds two pages of controls, a shop page of item cells
 * with a preview and a numeric keypad, and a token page that buys diamonds with wallet cash,
 * sliding one on screen and the other off by x offset. Picking a cell calls resetData and then
 * fills the shared selection fields (ID, amount, price, price type), and setBuyAmountText
 * recomputes the total price on every key press. The confirm button checks bag space and funds,
 * then opens TradeHud, and its Yes handler moves gold, diamonds and items in the Bag and reports
 * to the server and analytics. In online mode the item list holds currencies and stones priced
 * from TradeMgr stock, which is fetched asynchronously per selection; offline it holds potions,
 * special items and equipment at fixed prices.
 */
package com.welmelor.bigRpg2.scene;

import android.view.KeyEvent;

import com.gameanalytics.android.GameAnalytics;
import com.welmelor.bigRpg2.R;
import com.welmelor.bigRpg2.SaveKeyMgr;
import com.welmelor.bigRpg2.hud.OkWindow;
import com.welmelor.bigRpg2.hud.TradeHud;
import com.welmelor.bigRpg2.hud.Window;
import com.welmelor.bigRpg2.hud.YesNoWindow;
import com.welmelor.bigRpg2.item.AbilityResetStone;
import com.welmelor.bigRpg2.item.Bag;
import com.welmelor.bigRpg2.item.BaseItem;
import com.welmelor.bigRpg2.item.Check;
import com.welmelor.bigRpg2.item.Equipment;
import com.welmelor.bigRpg2.item.Gacha;
import com.welmelor.bigRpg2.item.ItemCreator;
import com.welmelor.bigRpg2.item.ItemDB;
import com.welmelor.bigRpg2.item.Potion;
import com.welmelor.bigRpg2.item.ReNamePen;
import com.welmelor.bigRpg2.item.Stone;
import com.welmelor.bigRpg2.item.Warehouse;
import com.welmelor.bigRpg2.network.WebCharInfoMgr;
import com.welmelor.bigRpg2.system.Values;
import com.welmelor.bigRpg2.trade.TradeMgr;
import com.welmelor.lib.YoScene;
import com.welmelor.lib.YoValues;
import com.welmelor.lib.network.YoWalletAccessor;
import com.welmelor.lib.network.YoWebAccessor;
import com.welmelor.lib.util.YoInt;
import com.welmelor.lib.util.tool.YoTimer;
import com.welmelor.lib.util.widget.YoButton;
import com.welmelor.lib.util.widget.YoSpriteText;
import com.welmelor.lib.util.widget.YoText;
import com.welmelor.lib.util.widget.YoTiledButton;

import java.util.ArrayList;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.sprite.TiledSprite;

/**
 * A single scene instance is reused; its fields hold the current selection and are shared by the
 * cell buttons, the keypad, the confirm flow and the price calculation.
 */
public final class ShopScene extends YoScene {

	// ////////////////////////////////////////////////////////////
	// Singleton
	// ////////////////////////////////////////////////////////////
	
	static ShopScene instance;

	/**
	 * Creates the instance on first call; every later call returns that same object, whose UI is
	 * rebuilt on each onEnterScene.
	 */
	public static ShopScene getInstance() {
		if (instance == null)
			instance = new ShopScene();
		return instance;
	}

	// ////////////////////////////////////////////////////////////

	final class BuyItem extends YoTiledButton {

		Sprite mIconSprite;

		/**
		 * pActionType selects per-row behaviour in selectItem: 0 diamonds, 1 gold, 2 potions, 3
		 * stones and special items, 4 equipment, 5 check.
		 */
		public BuyItem(int pItemID, int pActionType, int index) {
			// Uses the same BagGrid tiled texture as the bag as the cell background, so the icon
			// is centred inside that frame below.
			super(ShopScene.this, 0, 0, ShopScene.this.getTiledTexture("BagGrid"));
			mActionType._generateCheckValue(pActionType);
			mIconSprite = new Sprite(0, 0, getTexture(ItemDB.getInstance().getIconName(pItemID)));

			if (pActionType == 0 || pActionType == 1)
				mIconSprite.setPosition(15, 15);
			
			attachChild(mIconSprite);
			mIconSprite.setPosition((getWidth() - mIconSprite.getWidth()) / 2,
					(getHeight() - mIconSprite.getHeight()) / 2);

			// mIndex is this cell's position in mBuyItemList, and it also indexes mIconList
			// because addItemIcon appends to both lists in step.
			mIndex = index;
			mItemID._generateCheckValue(pItemID);
		}

		int mIndex = 0;

		/**
		 * These ID ranges drive both the item built in the confirm handler and the price branch
		 * chosen in setBuyAmountText.
		 */
		YoInt mItemID = new YoInt();// < 20000: equipment, 20000~: potion
									// 40000~: stone, 60000~: others
									// 9997: check, 9998: gold, 9999: diamond
		YoInt mActionType = new YoInt();

		@Override
		public void onPressedEvent() {
			playSound("Click");

			selectItem();
		}

		/**
		 * resetData runs first and clears the previous selection, setting the ID to -1 and
		 * enabling editing; the ID is then copied back, so the order of these calls matters. The
		 * price is computed last through setBuyAmountText(1).
		 */
		public void selectItem() {

			// Online, confirming stays hidden until the stock reply arrives; the reply shows the
			// button again only when stock is above zero.
			if (mIsOnline)
				mSureBtn.setVisible(false);
			
			mCurrItem = this;
			resetData();

			// Brings the keypad back on screen, because setBuyAmountText moves it off for items
			// bought in a fixed quantity.
			mInputEntity.setPosition(0, 0);
			// Shows the large preview icon for this cell in the left box; resetData has just
			// hidden all of them.
			mIconList.get(mIndex).setVisible(true);

			mSelectItemID.set(mItemID);
			// Gold and diamonds are counters rather than bag items, so their held-amount label is
			// hidden.
			switch (mSelectItemID._getOriginalValue().intValue()) {
			case 9998:
			case 9999:
				mItemAmountText.setText("");
				mItemAmountText0.setVisible(false);
				break;
				
			default:
				mItemAmountText.setText("" + mBag.getItemAmountByID(mSelectItemID._getOriginalValue().intValue()));
				mItemAmountText0.setVisible(true);
				break;
			}

			mDescText.setText(ItemDB.getInstance().getDesc(mItemID._getOriginalValue().intValue()));
			mSelectBox.setPosition(getX(), getY());
			mItemNameText.setText(ItemDB.getInstance().getName(mItemID._getOriginalValue().intValue()));
			
			mPriceText0.setPosition(20, mPriceText0.getY());
			mPriceText0.setText(getRString(R.string.price));
			mBuyAmountText0.setText(getRString(R.string.buy));
			mDiamondPriceIcon.setPosition(70, mDiamondPriceIcon.getY());
			mBuyAmountText.setPosition(81, mBuyAmountText.getY());

			// Action Type Special Thing
			switch (mActionType._getOriginalValue().intValue()) {
			case 1:
				setPriceType(0);
				
				mDiamondPriceIcon.setPosition(mDiamondPriceIcon.getX(), 335);
				mDiamondPriceIcon.setVisible(true);
				mGoldPriceIcon.setVisible(true);
				mPriceType._generateCheckValue(0);
				
				mPriceText0.setPosition(mPriceText0.getX(), mPriceText0.getY());
				mPriceText0.setText(getRString(R.string.buy));
				mBuyAmountText0.setText(getRString(R.string.price));
				mDiamondPriceIcon.setPosition(70, mDiamondPriceIcon.getY());
				mBuyAmountText.setPosition(110, mBuyAmountText.getY());
				break;
			// Equipment has no held count, so that label is hidden.
			case 4:
				mItemAmountText.setText("");
				mItemAmountText0.setVisible(false);
				break;
			// For a check the typed number is a face value, so the amount row is relabelled.
			case 5:
				mBuyAmountText0.setText(getRString(R.string.checkPrice));
				break;
			// Other action types default to gold, but setBuyAmountText can switch to diamonds for
			// particular IDs.
			default:
				setPriceType(1);
				break;
			}

			if (mIsOnline) {
				
				// gold uses the diamond stock
				int item = mItemID._getOriginalValue().intValue();
				if (item == 9998) item = 9999;
				
				// The reply is asynchronous and the user may pick another cell before it arrives,
				// so the handler applies only a stock that matches the current selection. A gold
				// selection was queried as 9999, so 9999 is accepted while 9998 is selected.
				mTradeMgr.getItemStock(item, new TradeMgr.ITradeHandler() {
					
					@Override
					public void onGetStock(int pItemID, int pStock) {
						if (mSelectItemID._getOriginalValue().intValue() == pItemID ||
								pItemID == 9999 && mSelectItemID._getOriginalValue().intValue() == 9998) {
							
							// Get Stock
							mStock._generateCheckValue(pStock);
							
							// Reset Buy
							mBuyAmountText.setText("");
							// With mIsFirstKey false, setBuyAmountText(1) appends "1" to the
							// emptied text, giving an amount of 1 and recomputing the price with
							// the new stock. Setting mIsFirstKey true afterwards makes the next
							// digit key replace the value.
							mBuyAmount._generateCheckValue(1);
							mIsFirstKey = false;
							setBuyAmountText(1);
							mIsFirstKey = true;							
							
							// StockAmount
							if (pStock == 0) {
								// show SoldOutText
								mPriceText.setVisible(false);
								mSoldOutText.setVisible(true);
								mSureBtn.setVisible(false);
							}
							else {
								// show price number
								mPriceText.setVisible(true);
								mSoldOutText.setVisible(false);
								mSureBtn.setVisible(true);
							}
							
						}
					}
				});				
				
			}
			
			// resetData left the text at "0" and mIsFirstKey false, so "0" + "1" parses to 1 and
			// the price for one unit is shown. The next nonzero key then starts a fresh number.
			setBuyAmountText(1);
			mIsFirstKey = true;
			
		}
	}

	// ////////////////////////////////////////////////////////////
	// Local
	// ////////////////////////////////////////////////////////////
	
	Entity mShopEntity, mYoShopEntity;
	
	/**
	 * Until the first resetData, setBuyAmountText returns at once, so keypad presses have no
	 * effect before a cell is selected.
	 */
	boolean mIsCanEdit = false;
	/**
	 * Switches the item list and pricing between stock-based trading through TradeMgr and the
	 * fixed offline price table.
	 */
	boolean mIsOnline = false;
	/**
	 * When true, the next nonzero keypad digit clears the amount text before appending.
	 */
	boolean mIsFirstKey = false;
	
	/**
	 * Single preview frame in the left box; addItemIcon centres every preview icon on it.
	 */
	TiledSprite mGrid;

	Bag mBag = Bag.getInstance();

	/**
	 * Total price for the current amount. It is written only through setPriceText and read by the
	 * confirm flow.
	 */
	YoInt mPrice = new YoInt(999999);// money
	YoInt mPriceType = new YoInt(0);// 0: diamond, 1: gold
	/**
	 * Last stock reported by TradeMgr for the selected item; online price formulas read it.
	 */
	YoInt mStock = new YoInt(0);
	YoInt mItemAmount = new YoInt(0);// now item amount
	YoInt mBuyAmount = new YoInt(0);// buy amount
	YoInt mSelectItemID = new YoInt(-1);

	YoText mDescText, mItemNameText, mSoldOutText, mItemAmountText;
	YoText mItemAmountText0, mPriceText0, mBuyAmountText;
	YoText mBuyAmountText0, mPageText;
	
	YoSpriteText mPriceText, mGoldText, mDiamondText;

	Entity mInputEntity;

	YoButton mResetBtn, mSureBtn;

	// InfinityGrid
	YoInt mPage = new YoInt(0);
	/**
	 * Recomputed by every addItemIcon call; the arrow buttons wrap between page 0 and mMaxPage -
	 * 1.
	 */
	YoInt mMaxPage = new YoInt(3);

	ArrayList<BuyItem> mBuyItemList = new ArrayList<BuyItem>();
	/**
	 * One preview sprite per cell, kept parallel to mBuyItemList by index.
	 */
	ArrayList<Sprite> mIconList = new ArrayList<Sprite>();

	Sprite mSelectBox;
	Sprite mDiamondPriceIcon;
	Sprite mGoldPriceIcon;

	Sprite mYoCashIcon;
	
	BuyItem mCurrItem;
	
	// Online
	TradeMgr mTradeMgr = TradeMgr.getInstance();
	
	// YoWallet
	YoWalletAccessor mWalletAccessor = new YoWalletAccessor();
	
	// ////////////////////////////////////////////////////////////
	// Scene Overwrite
	// ////////////////////////////////////////////////////////////
	@Override
	public void loadScene() {
	}

	/**
	 * Builds the whole scene on each entry, because onExitScene clears the lists and the scene;
	 * layout positions assume an 800x480 frame.
	 */
	@Override
	public void onEnterScene() {

		if (mIsOnline) {
			// The connection callback is empty; stock requests are made later, each time a cell is
			// selected.
			mTradeMgr.connect(new TradeMgr.ITradeConnectionHandler() {
				
				@Override
				public void onConnected() {
					
				}
			});
		}
		
		// load Texture
		createNewTextureCreator_markUnload("ShopSceneTexture.xml")//
				.createLocalTexture("ShopBg", 0)//
				.createLocalTexture("ShopBox", 1)//
				.createLocalTexture("TokenItem0", 2)//
				.createLocalTexture("TokenItem1", 3)//
				.createLocalTexture("TokenItem2", 4)//
				.createLocalTexture("TokenItem3", 5)//
				.createLocalTexture("TokenItem4", 6)//
				.createLocalTexture("TokenItem5", 7);

		// update
		mBag.loadBagToVBagList();

		// bg
		Sprite bg = new Sprite(0, 0, 800, 480, getTexture("ShopBg"));
		mScene.attachChild(bg);

		Sprite goldBar = new Sprite(285, 25, getTexture("GoldBar"));
		mScene.attachChild(goldBar);

		Sprite tokenBar = new Sprite(520, 25, getTexture("TokenBar"));
		mScene.attachChild(tokenBar);

		// Parent of all shop-page controls; moving it to x -1000 hides the page while the token
		// page sits at x 0.
		mShopEntity = new Entity();
		mScene.attachChild(mShopEntity);

		// Normally shows Bag gold, but the wallet handlers overwrite it with wallet cash while the
		// token page is shown; the token page's close button restores it.
		mGoldText = new YoSpriteText(340, 30, "n", 30, "" + mBag.getGold());
		mScene.attachChild(mGoldText);
		
		mDiamondText = new YoSpriteText(575, 30, "n", 30, "" + mBag.getDiamond());
		mScene.attachChild(mDiamondText);

		//  add
		YoButton addToken = new YoButton(this, 695, 32, getTexture("PluaBtn")) {
			// Opens the token page and asks the wallet for its cash balance, showing the balance
			// in the gold counter. A reply of "false" or "null" shows 0.
			@Override
			public void onClickedEvent() {
				playSound("Click");
				
				// query Y card and draw it
				
				mWalletAccessor.updateCash(new YoWebAccessor.YoWebUpdateHandler() {					
					@Override
					public void onGetResult(String pResult) {

						YoInt yoCash = new YoInt(0);
						
						// Any other reply must be a decimal integer, since Integer.valueOf throws
						// NumberFormatException otherwise.
						if(!pResult.equals("false") && !pResult.equals("null"))
							yoCash._generateCheckValue(Integer.valueOf(pResult));
						
						mGoldText.setText("" + yoCash._getOriginalValue().intValue());
					}
				});
				
				mShopEntity.setPosition(-1000, 0);
				mYoShopEntity.setPosition(0, 0);
			}
		};
		mShopEntity.attachChild(addToken);

		// Shop Part
		Sprite box = new Sprite(4, 100, getTexture("ShopBox"));
		mShopEntity.attachChild(box);

		Sprite box1 = new Sprite(376, 100, getTexture("ShopBox"));
		mShopEntity.attachChild(box1);

		// Only the frame's position and size are used, to centre preview icons.
		mGrid = new TiledSprite(19, 114, getTiledTexture("BagGrid"));
		mShopEntity.attachChild(mGrid);

		// Parent of the numeric keypad; moving it to (10000, 10000) hides the keypad so the amount
		// stays at 1.
		mInputEntity = new Entity();
		mShopEntity.attachChild(mInputEntity);

		// Both price icons share one spot and setPriceType shows exactly one of them.
		mDiamondPriceIcon = new Sprite(70, 375, getTexture("TokenIcon"));
		mDiamondPriceIcon.setScale(0.65f);
		mDiamondPriceIcon.setVisible(false);
		mShopEntity.attachChild(mDiamondPriceIcon);
		
		mGoldPriceIcon = new Sprite(70, 375, getTexture("GoldIcon"));
		mGoldPriceIcon.setScale(0.65f);
		mShopEntity.attachChild(mGoldPriceIcon);

		mItemNameText = new YoText(100, 115, "White30", "", 9);
		mItemNameText.setScaleCenter(0, 0);
		mItemNameText.setScale(0.85f);
		mItemNameText.setColor(0, 0, 0);
		mShopEntity.attachChild(mItemNameText);

		mDescText = new YoText(100, 160, "White20", "", 20);
		mDescText.setScaleCenter(0, 0);
		mDescText.setScale(1.1f);
		mShopEntity.attachChild(mDescText);
		mDescText.setColor(0, 0, 0);

		mItemAmountText0 = new YoText(265, 116, "White20", getRString(R.string.hold) + ":");
		mItemAmountText0.setScaleCenter(0, 0);
		mItemAmountText0.setScale(1.1f);
		mShopEntity.attachChild(mItemAmountText0);
		mItemAmountText0.setColor(0, 0, 0);

		mItemAmountText = new YoText(315, 116, "White20", "" + mItemAmount._getOriginalValue().intValue(), 4);
		mItemAmountText.setScaleCenter(0, 0);
		mItemAmountText.setScale(1.1f);
		mShopEntity.attachChild(mItemAmountText);
		mItemAmountText.setColor(0, 0, 0);

		mBuyAmountText0 = new YoText(20, 345, "White30", getRString(R.string.buy) + ":");
		mBuyAmountText0.setScaleCenter(0, 0);
		mBuyAmountText0.setScale(0.9f);
		mShopEntity.attachChild(mBuyAmountText0);
		mBuyAmountText0.setColor(0, 0, 0);

		mBuyAmountText = new YoText(81, 345, "White30", "" + mBuyAmount._getOriginalValue().intValue(), 9);
		mBuyAmountText.setScaleCenter(0, 0);
		mBuyAmountText.setScale(0.9f);
		mShopEntity.attachChild(mBuyAmountText);
		mBuyAmountText.setColor(0, 0, 0);

		mPriceText0 = new YoText(20, 385, "White30", getRString(R.string.price));
		mPriceText0.setScaleCenter(0, 0);
		mPriceText0.setScale(0.9f);
		mShopEntity.attachChild(mPriceText0);
		mPriceText0.setColor(0, 0, 0);

		// Shares its position with mSoldOutText; the stock reply makes only one of the two
		// visible.
		mPriceText = new YoSpriteText(110, 385, "n", 28, "" + mPrice._getOriginalValue().intValue());
		mShopEntity.attachChild(mPriceText);

		mSoldOutText = new YoText(110, 385, "White30", getRString(R.string.soltOut));
		mSoldOutText.setScaleCenter(0, 0);
		mSoldOutText.setScale(0.9f);
		mShopEntity.attachChild(mSoldOutText);
		mSoldOutText.setVisible(false);
		mSoldOutText.setColor(0, 0, 0);
		
		// InfinityGrid
		mPageText = new YoText(760, 270, "Strok30", "1", 2);
		mPageText.setScale(1.1f);
		mShopEntity.attachChild(mPageText);

		// Steps back one page and wraps from the first page to the last; for example, with
		// mMaxPage 3, page 0 goes to page 2.
		YoButton upArrow = new YoButton(this, 743, 180, getTexture("ArrowBtn")) {
			@Override
			public void onPressedEvent() {
				playSound("Click");
				
				if (mPage._getOriginalValue().intValue() == 0)
					mPage._generateCheckValue(mMaxPage._getOriginalValue().intValue() - 1);
				else
					mPage.add(-1);
				
				showPageItem();
			}
		};
		upArrow.setRotation(90);
		mShopEntity.attachChild(upArrow);

		// Steps forward and wraps from the last page to page 0; for example, with mMaxPage 3, page
		// 2 goes to page 0.
		YoButton dowArrow = new YoButton(this, 743, 340, getTexture("ArrowBtn")) {
			@Override
			public void onPressedEvent() {
				playSound("Click");
				
				if (mPage._getOriginalValue().intValue() < mMaxPage._getOriginalValue().intValue() - 1)
					mPage.add(1);
				else
					mPage._generateCheckValue(0);

				showPageItem();
			}
		};
		dowArrow.setRotation(-90);
		mShopEntity.attachChild(dowArrow);

		// The online list is diamonds, gold, then three stone ranges whose sizes come from Values.
		// The list order fixes the page and cell of each item.
		if (mIsOnline) {
			
			addItemIcon(9999, 0);
			addItemIcon(9998, 1);
			
			for (int i = 0; i < Values.StoneEnhanceAmount._getOriginalValue().intValue(); i++)
				addItemIcon(40000 + i, 3);
			for (int i = 0; i < Values.StoneModifyAmount._getOriginalValue().intValue(); i++)
				addItemIcon(40010 + i, 3);
			
			for (int i = 0; i < Values.StoneAmount._getOriginalValue().intValue(); i++)
				addItemIcon(40100 + i, 3);
		}
		else {
			
			// Both potion ranges use the PostionAmount count, one starting at 20000 and one at
			// 20010.
			for (int i = 0; i < Values.PostionAmount._getOriginalValue().intValue(); i++)
				addItemIcon(20000 + i, 2);

			for (int i = 0; i < Values.PostionAmount._getOriginalValue().intValue(); i++)
				addItemIcon(20010 + i, 2);
			
			// Check
			addItemIcon(9997, 5);
			// Gacha
			addItemIcon(60004, 3);
			// AbiityReset
			addItemIcon(60005, 3);
			// Re Name Pen
			addItemIcon(60006, 3);
			
			// These loops run once (i from 0 to 0), so each equipment base ID is added a single
			// time.
			for (int i = 0; i <= 0; i++) {
				addItemIcon(0, 4);
				addItemIcon(1000, 4);
				addItemIcon(2000, 4);
			}

			for (int i = 0; i <= 0; i++) {
				addItemIcon(3000, 4);
				addItemIcon(4000, 4);
			}

			for (int i = 0; i <= 0; i++) {
				addItemIcon(8000, 4);
				addItemIcon(5000, 4);
			}
			
			// Adds 6000..6007 and 7000..7007 interleaved, 16 cells in total.
			for (int i = 0; i < 8; i++) {
				addItemIcon(6000 + i, 4);
				addItemIcon(7000 + i, 4);
			}
		}

		// Kept off screen until selectItem moves it onto the chosen cell.
		mSelectBox = new Sprite(-1000, -1000, getTexture("SelectBox"));
		mShopEntity.attachChild(mSelectBox);

		// mResetBtn
		mResetBtn = new YoButton(this, 10, 425, 150, 50, getTexture("Button")) {
			@Override
			public void init() {
				YoText text = new YoText(0, 0, "White20", "重新輸入");
				text.setColor(0, 0, 0);
				attachChild(text);

				text.setAlignCenter(getWidth(), getHeight());
			}

			// Sets the amount back to 1 and recomputes the price with the same empty-text and
			// mIsFirstKey sequence used after a stock reply.
			@Override
			public void onClickedEvent() {
				playSound("Click");

				mBuyAmountText.setText("");
				mBuyAmount._generateCheckValue(1);
				mIsFirstKey = false;
				
				setBuyAmountText(1);
				
				mIsFirstKey = true;
			}
		};
		mShopEntity.attachChild(mResetBtn);

		// mSureBtn
		mSureBtn = new YoButton(this, 215, 425, 150, 50, getTexture("Button")) {
			@Override
			public void init() {
				YoText text = new YoText(0, 0, "White20", "確認購買");
				text.setColor(0, 0, 0);
				attachChild(text);

				text.setAlignCenter(getWidth(), getHeight());
			}

			// Builds the item to trade from the selected ID range, then runs the checks in order:
			// bag space, the diamond purchase limit, then funds. Next it derives the amount and
			// price shown in TradeHud, and balances change only in TradeHud's Yes handler.
			@Override
			public void onClickedEvent() {
				playSound("Click");

				ItemCreator.getInstance();
				
				// Create Item
				BaseItem tradeItem = null;
				
				int shopItem = mSelectItemID._getOriginalValue().intValue();
				int amount = mBuyAmount._getOriginalValue().intValue();
				
				// Below 20000 a random equipment piece is created; potions and stones are built as
				// a stack of the bought amount.
				if (shopItem < 20000) {
					
					Equipment tmpEquip = ItemCreator.createRandomEquipment(shopItem);
					tradeItem = tmpEquip;
					
					// Grade print
					int xnewGrade = tmpEquip.getRareLevel();
					// Caps the rolled rarity at 4; for example, a roll of 6 becomes 4 and a roll
					// of 2 stays 2.
					xnewGrade = xnewGrade<4 ? xnewGrade : 4;
					tmpEquip.setRareLevel(xnewGrade);
					
					// Randomize
					tmpEquip.randomizeHole();
					tmpEquip.randomizeEnhanceAttributeType();
					tmpEquip.randomizeEnhanceAttributeValuebyLv();
				}
				else if (shopItem < 30000)
					tradeItem = new Potion(shopItem, amount);
				else if (shopItem < 50000)
					tradeItem = new Stone(shopItem, amount);
				else if (shopItem == 60004)
					tradeItem = new Gacha();
				else if (shopItem == 60005)
					tradeItem = new AbilityResetStone();
				else if (shopItem == 60006)
					tradeItem = new ReNamePen();
				
				// Check Bag
				if (mSelectItemID._getOriginalValue().intValue() != 9998 && 
					mSelectItemID._getOriginalValue().intValue() != 9999 && 
					!mBag.addItemToVBag(tradeItem, false)) {
					// Short-circuiting means addItemToVBag is evaluated only for non-currency IDs.
					// When it fails, the player may jump to CharScene to free space.
					playSound("Fail");
					YesNoWindow.getInstance().setText(getRString(R.string.bagFull), getRString(R.string.toBag));
					YesNoWindow.getInstance().show(new YesNoWindow.IYesNoWindowEvent() {
						
						@Override
						public void onYesClicked(Window pWindow) {
							toScene("CharScene");
							pWindow.hide();
						}
						
						@Override
						public void onNoClicked(Window pWindow) {
							pWindow.hide();
						}
					});
					return;
				}
				else if (mSelectItemID._getOriginalValue().intValue() == 9999 && Warehouse.getInstance().getDiamondBuyAmount() >= 5) {
					playSound("Fail");
					OkWindow.getInstance().show(getRString(R.string.uptoDiamondBuyLimit));
					return;
				}
				
				// Check Money
				if (mPriceType._getOriginalValue().intValue() == 0 && mSelectItemID._getOriginalValue().intValue() != 9998) {
					
					// Diamond-priced items compare the full total in mPrice with the Bag's
					// diamonds.
					if (mBag.getDiamond() < mPrice._getOriginalValue().intValue()) {
						
						playSound("Fail");
						OkWindow.getInstance().setText("鑽石不足!", "鑽石可使用Y幣購買");
						OkWindow.getInstance().show(new OkWindow.IOkWindowEvent() {
							
							@Override
							public void onOkClicked() {
								
								playSound("Click");
								OkWindow.getInstance().hide();
								
								// query Y card and draw it
								
								mWalletAccessor.updateCash(new YoWebAccessor.YoWebUpdateHandler() {					
									@Override
									public void onGetResult(String pResult) {

										YoInt yoCash = new YoInt(0);
										
										if(!pResult.equals("false") && !pResult.equals("null"))
											yoCash._generateCheckValue(Integer.valueOf(pResult));
										
										mGoldText.setText("" + yoCash._getOriginalValue().intValue());
									}
								});
								
								mShopEntity.setPosition(-1000, 0);
								mYoShopEntity.setPosition(0, 0);
							}
						});
						return;
					}
				}
				else if (mSelectItemID._getOriginalValue().intValue() == 9998) {
					
					// For gold the typed amount is the diamonds paid, so that number, not mPrice,
					// is compared with the diamonds held.
					if (mBag.getDiamond() < mBuyAmount._getOriginalValue().intValue()) {
						
						playSound("Fail");
						OkWindow.getInstance().setText("鑽石不足!", "鑽石可使用Y幣購買");
						OkWindow.getInstance().show(new OkWindow.IOkWindowEvent() {
							
							@Override
							public void onOkClicked() {
								
								playSound("Click");
								OkWindow.getInstance().hide();
								
								// query Y card and draw it
								
								mWalletAccessor.updateCash(new YoWebAccessor.YoWebUpdateHandler() {
									
									@Override
									public void onGetResult(String pResult) {

										YoInt yoCash = new YoInt(0);
										
										if(!pResult.equals("false") && !pResult.equals("null"))
											yoCash._generateCheckValue(Integer.valueOf(pResult));
										
										mGoldText.setText("" + yoCash._getOriginalValue().intValue());
									}
								});
								
								mShopEntity.setPosition(-1000, 0);
								mYoShopEntity.setPosition(0, 0);
							}
						});
						return;
					}
				}
				else if (mBag.getGold() < mPrice._getOriginalValue().intValue()) {
					playSound("Fail");
					OkWindow.getInstance().show(getRString(R.string.noGold));
					return;
				}

				// Per-unit price offline; for example, a total of 500 for 5 units gives 100.
				// Online the total is passed unchanged.
				int price = mPrice._getOriginalValue().intValue() / mBuyAmount._getOriginalValue().intValue();// buy one
				int buyAmount = mBuyAmount._getOriginalValue().intValue();
				
				if (mIsOnline)
					price = mPrice._getOriginalValue().intValue();
				
				switch (mSelectItemID._getOriginalValue().intValue()) {
				// For a check the face value is the amount typed, with a minimum of 10000. One
				// check is traded and the price is the full mPrice; for example, a face value of
				// 10000 costs 12000 gold.
				case 9997:
					
					buyAmount = 1;
					price = mPrice._getOriginalValue().intValue();
					
					if (mBuyAmount._getOriginalValue().intValue() < 10000) {
						OkWindow.getInstance().setText("面額不足", "最小面額10000元");
						OkWindow.getInstance().show();
						return;
					}
					
					break;
					
				// Example: typing 3 diamonds at a rate of 10000 leaves mPrice at 30000, so
				// TradeHud receives 3 as the price and 30000 as the amount.
				case 9998: {
					
					// gold is paid with diamonds, so amount and price swap places
					int goldAmount = price;
					price = mBuyAmount._getOriginalValue().intValue();
					buyAmount = goldAmount;
					
					break;
				}

				default:
					break;
				}

				// A final copy, so that the anonymous Yes handler can add the created item.
				final BaseItem boughtItem = tradeItem;

				// The handler checks balances again before changing them, and it reads the
				// selection fields when clicked rather than the values at the time TradeHud
				// opened.
				TradeHud.getInstance().show(mSelectItemID._getOriginalValue().intValue(), buyAmount, price, 0, mPriceType._getOriginalValue().intValue(), mIsOnline, new YesNoWindow.IYesNoWindowEvent() {

					@Override
					public void onYesClicked(Window pWindow) {
						switch (mSelectItemID._getOriginalValue().intValue()) {
						
						// Deducts the full price in gold and adds a Check whose value is the face
						// amount. The server is told only when the price reaches 1000000; for
						// example, a face value of 1000000 costs 1200000 and is reported.
						case 9997:
							
							if (mBag.getGold() >= mPrice._getOriginalValue().intValue()) {
								
								// server modify
								String fullAccount = getFullAccount();
								// Read from the counter before modifyGold, so the server receives
								// the gold value from before the purchase.
								String oldGold = mGoldText.getText();
								int checkPrice = mPrice._getOriginalValue().intValue();
								if (checkPrice >= 1000000)
									WebCharInfoMgr.getInstance().buyCheck(fullAccount, oldGold, checkPrice);
								
								// Analytics
								GameAnalytics.newDesignEvent("Reduce Gold : Buy : Check", (float) mPrice._getOriginalValue().intValue());
								mBag.modifyGold(-mPrice._getOriginalValue().intValue());
								mBag.addItem(new Check(mBuyAmount._getOriginalValue().intValue()));
							}
							
							break;
						
						// modifyGold runs inside the condition, so the gold is credited during the
						// check, and only when the diamonds suffice. The paid diamonds go back to
						// the trade stock as a positive amount.
						case 9998:
							
							if (mBag.getDiamond() >= mBuyAmount._getOriginalValue().intValue() &&
								mBag.modifyGold(mPrice._getOriginalValue().intValue())) {
								
								mTradeMgr.finishTrade(9999, mBuyAmount._getOriginalValue().intValue());
								
								// server modify
								WebCharInfoMgr.getInstance().sellDiamondForGold(//
                                        getFullAccount(),// user info
                                        mDiamondText.getText(),// local, old diamond
                                        "" + mPrice._getOriginalValue().intValue(), // price
                                        "" + -mBuyAmount._getOriginalValue().intValue());
					
								// Analytics ( before modify )
								GameAnalytics.newDesignEvent("Reduce Diamond : Buy : Gold", (float) mBuyAmount._getOriginalValue().intValue());
								mBag.modifyDiamond(-mBuyAmount._getOriginalValue().intValue());
								
								GameAnalytics.newDesignEvent("Add Gold : Sell : Diamond", (float) mPrice._getOriginalValue().intValue());
								
							}
							
							break;
						
						// modifyDiamond inside the condition credits the diamonds first; gold is
						// deducted afterwards. The diamond counter still shows the old value here
						// because updateGoldAndDiamond runs only after this switch.
						case 9999:
							
							if (mBag.getGold() >= mPrice._getOriginalValue().intValue() &&
								mBag.modifyDiamond(mBuyAmount._getOriginalValue().intValue())) {
								
								mTradeMgr.finishTrade(9999, -mBuyAmount._getOriginalValue().intValue());
								
								// server modify
								WebCharInfoMgr.getInstance().modifyGoldAmount(//
	                                    getFullAccount() + ",d=" + mBag.getDiamond() + ",g=" + mBag.getGold(),// user info
	                                    mGoldText.getText(),// local, old gold
	                                    "" + mPrice._getOriginalValue().intValue(), // price
	                                    "" + mDiamondText.getText());

								// Analytics
								GameAnalytics.newDesignEvent("Reduce Gold : Buy : Diamond", (float) mPrice._getOriginalValue().intValue());
								mBag.modifyGold(-mPrice._getOriginalValue().intValue());
								
								GameAnalytics.newDesignEvent("Add Diamond : Sell Gold", (float) mBuyAmount._getOriginalValue().intValue());
								// Raises the purchase count checked against the limit of 5, and
								// doubles the stored purchase time each time.
								Warehouse.getInstance().setDiamondBuyAmount(Warehouse.getInstance().getDiamondBuyAmount() + 1);
								Warehouse.getInstance().setDiamondPurchaseTime(Warehouse.getInstance().getDiamondPurchaseTime() * 2);
							}
							
							break;
							
						// These stones are priced at 1 diamond per unit in setBuyAmountText.
						case 40004:
						case 40014:
						case 40016:
							
							if (mBag.getDiamond() >= mPrice._getOriginalValue().intValue()) {
								
								// Analytics
								GameAnalytics.newDesignEvent("Reduce Diamond : Buy : Item ID " + mSelectItemID, (float) mPrice._getOriginalValue().intValue());
								mBag.modifyDiamond(-mPrice._getOriginalValue().intValue());
								mBag.addItem(boughtItem);
							}
							
							break;
							
						case 60004:
							
							if (mBag.getGold() >= mPrice._getOriginalValue().intValue()) {
								
								// Analytics
								GameAnalytics.newDesignEvent("Reduce Gold : Buy : Gacha", (float) mPrice._getOriginalValue().intValue());
								
								mBag.modifyGold(-mPrice._getOriginalValue().intValue());
								mBag.addItem(boughtItem);
							}
							
							break;
							
						case 60005:
							
							if (mBag.getDiamond() >= mPrice._getOriginalValue().intValue()) {
								
								// Analytics
								GameAnalytics.newDesignEvent("Reduce Diamond : Buy : AbilityReset", (float) mPrice._getOriginalValue().intValue());
								mBag.modifyDiamond(-mPrice._getOriginalValue().intValue());
								mBag.addItem(boughtItem);
							}
							
							break;
							
						case 60006:
							
							if (mBag.getGold() >= mPrice._getOriginalValue().intValue()) {
								
								// Analytics
								GameAnalytics.newDesignEvent("Reduce Gold : Buy : ReNamePen", (float) mPrice._getOriginalValue().intValue());
								mBag.modifyGold(-mPrice._getOriginalValue().intValue());
								mBag.addItem(boughtItem);
							}
							
							break;
							
						// The trade stock is reduced before the balance check. On insufficient
						// funds, break skips addItem, but the refresh steps after the switch still
						// run.
						default:

							// Trade MGR
							mTradeMgr.finishTrade(mSelectItemID._getOriginalValue().intValue(), -mBuyAmount._getOriginalValue().intValue());
							
							if (mPriceType._getOriginalValue().intValue() == 1) {
								
								if (mBag.getGold() >= mPrice._getOriginalValue().intValue()) {
									
									// Analytics
									GameAnalytics.newDesignEvent("Reduce Gold : Buy : Item ID " + mSelectItemID, (float) mPrice._getOriginalValue().intValue());
									
									mBag.modifyGold(-mPrice._getOriginalValue().intValue());
								}
								else break;
							}
							else {
								
								if (mBag.getDiamond() >= mPrice._getOriginalValue().intValue()) {
									
									// Analytics
									GameAnalytics.newDesignEvent("Reduce Diamond : Buy : Item ID " + mSelectItemID, (float) mPrice._getOriginalValue().intValue());
									
									mBag.modifyDiamond(-mPrice._getOriginalValue().intValue());
								}
								else break;
							}
							
							mBag.addItem(boughtItem);
							break;
						}

						// Rebuilds the bag's virtual list so that the next bag-space check sees
						// the new item.
						mBag.loadBagToVBagList();

						// local item update
						switch (mSelectItemID._getOriginalValue().intValue()) {
						case 9998:
						case 9999:
							mItemAmountText.setText("");
							mItemAmountText0.setVisible(false);
							break;
							
						default:
							mItemAmountText.setText("" + mBag.getItemAmountByID(mSelectItemID._getOriginalValue().intValue()));
							mItemAmountText0.setVisible(true);
							break;
						}

						// set gold amount
						updateGoldAndDiamond();

						pWindow.hide();
						// Selecting the cell again resets the amount to 1 and, online, fetches the
						// updated stock and price.
						mCurrItem.selectItem();
					}

					@Override
					public void onNoClicked(Window pWindow) {
						playSound("Click");
						pWindow.hide();
					}
				});
			}
		};
		mShopEntity.attachChild(mSureBtn);

		// Builds ten digit keys in two rows of five, numbered 0-9 in row order. For example, row
		// 1, column 2 is digit 7 at (154, 268), using texture NumBtn7.
		for (int i = 0, theNumber = 0; i < 2; i++) {
			for (int k = 0; k < 5; k++, theNumber++) {
				final int finalIndex = theNumber;

				YoButton numBtn = new YoButton(this, k * 68 + 18, i * 68 + 200, getTexture("NumBtn" + theNumber)) {

					// Holds the digit this key appends; init copies it from finalIndex.
					int mIndex;

					@Override
					public void init() {
						mIndex = finalIndex;
					}

					@Override
					public void onPressedEvent() {
						playSound("Click");

						setBuyAmountText(mIndex);
					}
				};
				mInputEntity.attachChild(numBtn);
			}
		}

		// Leaves the shop; onExitScene then disconnects and clears the lists.
		YoButton close = new YoButton(this, 750, 5, getTexture("CloseBtn")) {
			@Override
			public void onClickedEvent() {
				playSound("Click");
				toScene("VillageScene");
			}
		};
		mShopEntity.attachChild(close);
		
		// Y wallet
		mYoShopEntity = new Entity(1000, 0);
		// The token page starts at x 1000, off screen, and swaps places with the shop page.
		mScene.attachChild(mYoShopEntity);
		
		// Y Cash bar
		mYoCashIcon = new Sprite(287, 27, getTexture("YoCashIcon"));
		mYoShopEntity.attachChild(mYoCashIcon);
		
		// Token Btn
		for (int i = 0, tokenTextureName = 0; i < 2; i++) {
			// Six diamond packages in a 2x3 grid at x = k*210+80 and y = i*190+110, with package
			// index 0-5 matching texture TokenItem0-5.
			for (int k = 0; k < 3; k++, tokenTextureName++) {
				
				final int itemIndex = tokenTextureName;
				
				YoButton tokenItem = new YoButton(this, k * 210 + 80, i * 190 + 110, //
						getTexture("TokenItem" + tokenTextureName)) {

					// Inside this button, mPrice refers to this field (the cash cost of the
					// package), not the scene's price field.
					YoInt mDiamond;
					YoInt mPrice;
					
					@Override
					public void init() {
						mDiamond = new YoInt();
						mPrice = new YoInt();
						
						switch (itemIndex) {
						case 0:
							mDiamond._generateCheckValue(5);
							mPrice._generateCheckValue(1800);
							break;
							
						case 1:
							mDiamond._generateCheckValue(20);
							mPrice._generateCheckValue(7100);
							break;
							
						case 2:
							mDiamond._generateCheckValue(50);
							mPrice._generateCheckValue(17500);
							break;
							
						case 3:
							mDiamond._generateCheckValue(100);
							mPrice._generateCheckValue(34000);
							break;
							
						case 4:
							mDiamond._generateCheckValue(500);
							mPrice._generateCheckValue(160000);
							break;
							
						case 5:
							mDiamond._generateCheckValue(1000);
							mPrice._generateCheckValue(300000);
							break;
						}
						
					}
					@Override
					public void onClickedEvent() {
						playSound("Click");
					
						// Refuses the purchase when diamonds in the Warehouse plus this package
						// would exceed MAX_TOKEN.
						if (Warehouse.getInstance().getDiamond() + mDiamond._getOriginalValue().intValue() > Values.MAX_TOKEN._getOriginalValue().intValue()) {
							
							OkWindow.getInstance().setText("警告", "鑽石太多拿不動了");
							OkWindow.getInstance().show();
							
						} else {

							// Check with YoWallet
							YesNoWindow.getInstance().setText("購買" + mDiamond._getOriginalValue().intValue() + "鑽石", "確定購買?");
							YesNoWindow.getInstance().show(new YesNoWindow.IYesNoWindowEvent() {

								@Override
								public void onYesClicked(Window pWindow) {
									
									playSound("Click");
									
									// edit cash
									mWalletAccessor.editCash(YoValues.Wallet.CashOption.REDUCE, "" + mPrice._getOriginalValue().intValue(), "BigRpg2", new YoWebAccessor.YoWebUpdateHandler() {										
										@Override
										public void onGetResult(String pResult) {
											
											if (pResult.equals("false")) {
												
												// remind go to Y wallet
												YesNoWindow.getInstance().setText(getRString(R.string.noYoCash), getRString(R.string.goYoWallet));
												YesNoWindow.getInstance().show(new YesNoWindow.IYesNoWindowEvent() {
													
													@Override
													public void onYesClicked(Window pWindow) {
														
														openActivityOrMarket("yowallet");
														
													}
													
													@Override
													public void onNoClicked(Window pWindow) {
														
														pWindow.hide();
														
													}
												});
											}
											else {
												
												YesNoWindow.getInstance().hide();
												
	                                            // server data
	                                            WebCharInfoMgr.getInstance().modifyDiamondAmount(//
	                                                    getFullAccount(),// user info 
	                                                    mGoldText.getText(),
	                                                    "" + mPrice._getOriginalValue().intValue(), // price
	                                                    "" + mDiamond._getOriginalValue().intValue());
	                                            
	                                            // GA
	                                            GameAnalytics.newDesignEvent("Add Diamond : IAP : Amount " + mDiamond._getOriginalValue().intValue(), (float) mDiamond._getOriginalValue().intValue());
	                                            
	                                            Warehouse.getInstance().modifyDiamond(mDiamond._getOriginalValue().intValue());// local data
	                                            playSound("Buy");
	                                            
	                                            // YoWallet
	                                            updateGoldAndDiamond();
	                                            
	                                            // Overwrites the gold that updateGoldAndDiamond just
	                                            // wrote, so that the counter keeps showing wallet
	                                            // cash while the token page is open.
	                                            mGoldText.setText(pResult);
	                                            
	                                            // save to cloud after a second
	                                            YoTimer timer = new YoTimer(1){
	    											// Saves to the cloud once, then stops the timer so
	    											// that it does not fire again.
	    											@Override
	    											public void onTimePassed() {
	    												SaveKeyMgr.getInstance().saveToCloud();
	    												stop();
	    											}
	    										};
	    										timer.start();
	    										
											}
											
										}
									});
									
								}

								@Override
								public void onNoClicked(Window pWindow) {
									playSound("Click");
									
									pWindow.hide();
								}
							});
							
						}
					}
				};
				mYoShopEntity.attachChild(tokenItem);
			}
		}
		
		// Returns to the shop page, writes Bag values back into both counters, and reselects the
		// first cell of page 0.
		YoButton close1 = new YoButton(this, 750, 5, getTexture("CloseBtn")) {
			@Override
			public void onClickedEvent() {
				playSound("Click");
				
				mShopEntity.setPosition(0, 0);
				mYoShopEntity.setPosition(1000, 0);
				
				updateGoldAndDiamond();
				
				// refresh
                mPage._generateCheckValue(0);
                showPageItem();
			}
		};
		mYoShopEntity.attachChild(close1);
		
		// InfinityGrid
		mPage._generateCheckValue(0);
		// Shows page 0 and selects its first cell, so a selection exists as soon as the scene
		// opens.
		showPageItem();
		
	}
	
	/**
	 * Hides every cell, then shows the cells from mPage*16 onward, up to 16, and selects the first
	 * one. For example, with 37 items, page 2 shows indices 32-36 and the loop stops at i = 5.
	 */
	final void showPageItem() {

		resetData();
		
		mPageText.setText("" + (mPage._getOriginalValue().intValue() + 1));
		
		for (BuyItem item : mBuyItemList)
			item.setVisible(false);
		
		for (int i = 0; i < 16; i++) {
			
			if (mPage._getOriginalValue().intValue() * 16 + i > mBuyItemList.size() - 1)
				break;
			
			BuyItem item = mBuyItemList.get(mPage._getOriginalValue().intValue() * 16 + i);
			item.setVisible(true);
			
			if (i == 0)
				item.selectItem();
		}
	}

	/**
	 * Appends a cell and its preview icon and places the cell by its index modulo 16 in a 4x4 grid
	 * of 88-pixel steps. For example, index 21 maps to slot 5, column 1, row 1, at (478, 202).
	 */
	private void addItemIcon(int pItemID, int pActionType) {

		int index = mBuyItemList.size();
		BuyItem item = new BuyItem(pItemID, pActionType, index);
		mBuyItemList.add(item);

		index = index % 16;
		int gridX = index % 4;
		int gridY = index / 4;

		int gridPX = gridX * 88;
		int gridPY = gridY * 88;
		
		item.setPosition(gridPX + 390, gridPY + 114);
		mShopEntity.attachChild(item);

		Sprite icon = new Sprite(19, 114, getTexture(ItemDB.getInstance().getIconName(pItemID)));
		icon.setVisible(false);
		mShopEntity.attachChild(icon);
		mIconList.add(icon);

		// Page count is ceiling division by OnePageSlot; for example, with a slot count of 16, 37
		// items give 2 + 1 = 3 pages.
		if (mBuyItemList.size() % Values.OnePageSlot._getOriginalValue().intValue() > 0)
			mMaxPage._generateCheckValue((mBuyItemList.size() / Values.OnePageSlot._getOriginalValue().intValue()) + 1);
		else
			mMaxPage._generateCheckValue(mBuyItemList.size() / Values.OnePageSlot._getOriginalValue().intValue());

		icon.setPosition(//
				mGrid.getX() + (mGrid.getWidth() - icon.getWidth()) / 2,//
				mGrid.getY() + (mGrid.getHeight() - icon.getHeight()) / 2);
	}

	/**
	 * Appends the pressed digit to the amount text and parses the result. For example, "12" plus 3
	 * gives 123, which is capped to 99; a check is capped at 10000000 instead. The total price is
	 * then recomputed for the new amount.
	 */
	public void setBuyAmountText(int pAddNumber) {

		if (!mIsCanEdit)
			return;

		// Digit 0 never clears the text, so a 0 pressed first after a selection turns "1" into 10.
		if (pAddNumber != 0 && mIsFirstKey) {
			mIsFirstKey = false;
			mBuyAmountText.setText("");
		}

		// The text holds at most eight digits after capping, so appending one more digit still
		// fits in an int.
		int pNewAmount = Integer.valueOf(mBuyAmountText.getText() + pAddNumber);

		// Check limit 8 digit
		if (mSelectItemID._getOriginalValue().intValue() == 9997) {
			if (pNewAmount > 10000000) 
				pNewAmount = 10000000;
		}
		else if (pNewAmount > 99) 
			pNewAmount = 99;

		mBuyAmountText.setText("" + pNewAmount);
		mBuyAmount._generateCheckValue(pNewAmount);

		// set Price
		if (mIsOnline) {
			
			switch (mSelectItemID._getOriginalValue().intValue()) {

			case 9999:
				// Diamonds are priced by TradeMgr from the stock, and the keypad is hidden so the
				// amount stays at 1.
				setPriceText(mTradeMgr.calculateBuyDiamondPrice(mBuyAmount._getOriginalValue().intValue(), mStock._getOriginalValue().intValue()));
				mInputEntity.setPosition(10000, 10000);
				break;

			case 40004:
			case 40014:
			case 40016:
				setPriceText(mBuyAmount._getOriginalValue().intValue() * 1);
				setPriceType(0);
				break;
				
			// Sell Gold rate with (Dynamic Change by Diamond Sold Amount)
			case 9998:
				
				// The rate rises as the stock falls and is clamped to 10000..3000000. For example,
				// a stock of 9999000 gives (int)(1001*0.7f) = 700, times 300 = 210000; a stock of
				// 10000000 gives 0, which is clamped to 10000.
				int goldPrice = (int)((10000000 - mStock._getOriginalValue().intValue() + 1) * 0.7f) * 300;
				if (goldPrice > 3000000) goldPrice = 3000000;
				else if (goldPrice <= 10000) goldPrice = 10000;
				
				setPriceText(mBuyAmount._getOriginalValue().intValue() * goldPrice);
				break;
				
			default:
				setPriceText(mTradeMgr.getBuyPrice(mBuyAmount._getOriginalValue().intValue(), mStock._getOriginalValue().intValue()));
				break;
			}
			
		} else {

			// Offline, prices default to gold per unit with the keypad shown; some cases below
			// switch to diamonds or hide the keypad.
			setPriceType(1);
			mInputEntity.setPosition(0, 0);

			int price = 2000;
			switch (mSelectItemID._getOriginalValue().intValue()) {
			// Potion
			case 20000:
				price = 10;
				break;
			case 20010:
				price = 10;
				break;
			case 20001:
				price = 50;
				break;
			case 20011:
				price = 50;
				break;
			case 20002:
				price = 200;
				break;
			case 20012:
				price = 200;
				break;
			case 20003:
				price = 500;
				break;
			case 20013:
				price = 500;
				break;
			case 20004:
				price = 600;
				break;
			case 20014:
				price = 600;
				break;
			// These two IDs keep the default unit price of 2000.
			case 20005:
			case 20015:
				break;
			case 20006:
				price = 5000;
				break;
			case 20016:
				price = 5000;
				break;
			case 20007:
				price = 1;
				setPriceType(0);
				break;
			case 20017:
				price = 1;
				setPriceType(0);
				break;
				
			// Gacha
			case 60004:
				price = 5000;
				setPriceType(1);
				mInputEntity.setPosition(10000, 10000);
				break;
				
			case 60005:
				price = 1;
				setPriceType(0);
				mInputEntity.setPosition(10000, 10000);
				break;
				
			case 60006:
				price = 10000;
				setPriceType(1);
				mInputEntity.setPosition(10000, 10000);
				break;
				
			// The check price is 1.2 times the face value (for example, 50000 costs 60000). It is
			// already a total, so the method returns before the multiplication below.
			case 9997:
				price = (int) (mBuyAmount._getOriginalValue().intValue() * 1.2f);
				setPriceText(price);
				return;
				
			// Equipment
			default:
				mInputEntity.setPosition(10000, 10000);
				
				price = 9999999;
				
				ItemDB.getInstance();
				int itemID = mSelectItemID._getOriginalValue().intValue();
				
				if (itemID < 1000)
					price = ItemDB.caculateWeaponPrice(itemID, 0);
				else if (itemID < 2000)
					price = ItemDB.caculateWeaponPrice(itemID, 1000);
				else if (itemID < 3000)
					price = ItemDB.caculateWeaponPrice(itemID, 2000);
				else if (itemID < 4000)
					price = ItemDB.caculatePrice(itemID, 3000);
				else if (itemID < 5000)
					price = ItemDB.caculatePrice(itemID, 4000);
				else if (itemID < 6000)
					price = ItemDB.caculateWeaponPrice(itemID, 5000);
				else if (itemID < 7000)
					price = 1000;
				else if (itemID < 8000)
					price = 1000;
				else if (itemID < 9000)
					price = ItemDB.caculateWeaponPrice(itemID, 8000);
				break;
			}

			// Total = amount × unit price; for example, 12 potions at 50 cost 600.
			setPriceText(mBuyAmount._getOriginalValue().intValue() * price);
		}
	}

	/**
	 * 0 shows the diamond icon at its fixed spot and 1 shows the gold icon; the confirm flow reads
	 * mPriceType to choose which balance to check.
	 */
	public void setPriceType(int pType) {
		mPriceType._generateCheckValue(pType);
		if (pType == 0) {
			mDiamondPriceIcon.setVisible(true);
			mDiamondPriceIcon.setPosition(70, 375);
			mGoldPriceIcon.setVisible(false);
		} else {
			mDiamondPriceIcon.setVisible(false);
			mGoldPriceIcon.setVisible(true);
		}
	}

	/**
	 * Single place where the total is stored and displayed, so the label and mPrice stay equal.
	 */
	private void setPriceText(int pPrice) {
		mPrice._generateCheckValue(pPrice);
		mPriceText.setText("" + mPrice._getOriginalValue().intValue());
	}

	/**
	 * Hides every preview, enables editing and zeroes the amount and price, with the selection set
	 * to -1. selectItem restores the selection right after calling this.
	 */
	void resetData() {

		for (Sprite icon : mIconList)
			icon.setVisible(false);

		mIsCanEdit = true;
		mIsFirstKey = false;
		mPrice._generateCheckValue(0);
		mBuyAmount._generateCheckValue(0);
		mSelectItemID._generateCheckValue(-1);
		mItemNameText.setText("");
		mItemAmount._generateCheckValue(0);
		mPriceText.setText("" + mPrice._getOriginalValue().intValue());
		mBuyAmountText.setText("" + mBuyAmount._getOriginalValue().intValue());
		mItemAmountText.setText("" + mItemAmount._getOriginalValue().intValue());
		
	}

	/**
	 * Lists are cleared because onEnterScene appends new cells on every entry; the textures marked
	 * on entry are unloaded here.
	 */
	@Override
	public void onExitScene() {
		mTradeMgr.disconnect();
		
		mBuyItemList.clear();
		mIconList.clear();

		cleanScene();
		unloadMarkedTexturePacks();
	}

	/**
	 * Menu presses are consumed and Back returns to the village; other keys return false so that
	 * they are not handled here.
	 */
	@Override
	public boolean onKeyDown(final int pKeyCode, final KeyEvent pEvent) {
		switch (pKeyCode) {
		case KeyEvent.KEYCODE_MENU:
			if (pEvent.getAction() == KeyEvent.ACTION_DOWN) {
				return true;
			}
			break;

		case KeyEvent.KEYCODE_BACK:
			if (pEvent.getAction() == KeyEvent.ACTION_DOWN) {
				playSound("Click");
				
				toScene("VillageScene");
				
				return true;
			}
			break;
		}
		return false;
	}
	
	/**
	 * Refreshes both counters from the Bag; the wallet page overwrites the gold counter with cash
	 * afterwards.
	 */
	public void updateGoldAndDiamond() {
		mGoldText.setText("" + mBag.getGold());
		mDiamondText.setText("" + mBag.getDiamond());
	}
}
