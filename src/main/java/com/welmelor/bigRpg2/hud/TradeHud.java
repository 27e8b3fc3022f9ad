/*
 * Runs the shop trade dialog, a singleton window for buying, selling to a shop or selling back an
 * item, selected by the type passed to show. show records the mode, unit price and amount, sets
 * the item icon and name, and lays out the widgets for that mode. For online sell-back it asks
 * TradeMgr for the item stock and keeps the confirm button hidden until the stock arrives.
 * updateAmountText turns the unit price, amount and stock into the total shown, and callers read
 * the result back through getAmount and getSellPrice. hide closes the TradeMgr connection that
 * online sell-back opened.
 */
package com.welmelor.bigRpg2.hud;

import com.welmelor.bigRpg2.R;
import com.welmelor.bigRpg2.item.ItemDB;
import com.welmelor.bigRpg2.trade.TradeMgr;
import com.welmelor.lib.util.YoInt;
import com.welmelor.lib.util.widget.YoButton;
import com.welmelor.lib.util.widget.YoSpriteText;
import com.welmelor.lib.util.widget.YoText;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.sprite.TiledSprite;

public final class TradeHud extends Window {
	public static TradeHud getInstance() {
		if (instance == null)
			instance = new TradeHud();
		return instance;
	}

	static TradeHud instance;

	YoText mItemNameText, mAmountText;
	Sprite mIcon, mGrid;
	Sprite mTokenPriceIcon, mGoldPriceIcon;

	/** 0：購買，1：賣店，2：賣回 */
	YoInt mType, mMaxAmount, mStock;

	/**
	 * Current amount, unit price and computed total; all three are written in show and
	 * updateAmountText and read by the getters.
	 */
	YoInt mAmount, mPrice, mSellPrice;

	YoText mSellText, mWarringText;

	YoSpriteText mPriceText;
	YoButton mLArrowBtn, mRArrowBtn, mSellMinBtn, mSellMaxBtn, mYesBtn, mNoBtn;

	YesNoWindow.IYesNoWindowEvent mEvent;

	TradeMgr mTradeMgr;

	boolean mIsOnline = false;

	/**
	 * Same 70/70 offsets the constructor uses locally, so widgets placed in show line up with
	 * those built in the constructor.
	 */
	int mOffsetX = 70;
	int mOffsetY = 70;

	TradeHud() {
		super(HudInfo.TreadHud);
		mUseBlockHud = true;
		mIsAutoHide = true;
		mMaxAmount = new YoInt();
		mAmount = new YoInt();
		mStock = new YoInt();
		mPrice = new YoInt();
		mSellPrice = new YoInt();
		mType = new YoInt();
		mTradeMgr = TradeMgr.getInstance();

		setTitleText("");
		setDescText("");
		mScene.setTouchAreaBindingEnabled(true);

		mWindow.setWidth(560);
		mWindow.setHeight(380);
		// Centers the 560x380 panel on an 800x480 screen, at (120, 50).
		mWindow.setPosition(400 - mWindow.getWidth() / 2, 240 - mWindow.getHeight() / 2);

		final int tOffsetX = 70, tOffsetY = 70;

		TiledSprite tGrid = new TiledSprite(tOffsetX + 24 + 1, tOffsetY + 9 + 1, getTiledTexture("BagGrid"));
		mWindow.attachChild(tGrid);

		mItemNameText = new YoText(tOffsetX + 120, tOffsetY + 35, "White30", "", 20);
		mWindow.attachChild(mItemNameText);

		mAmountText = new YoText(tOffsetX + 185, tOffsetY + 28, "White30", getRString(R.string.buyAmount) + ":", 20);
		mWindow.attachChild(mAmountText);

		// Token and gold icons share one position and only one is visible at a time; show switches
		// between them by priceType.
		mTokenPriceIcon = new Sprite(tOffsetX + 125, tOffsetY + 126, getTexture("TokenIcon"));
		mTokenPriceIcon.setScale(0.8f);
		mTokenPriceIcon.setVisible(false);
		mWindow.attachChild(mTokenPriceIcon);

		mGoldPriceIcon = new Sprite(tOffsetX + 125, tOffsetY + 126, getTexture("GoldIcon"));
		mGoldPriceIcon.setScale(0.8f);
		mWindow.attachChild(mGoldPriceIcon);

		mSellText = new YoText(tOffsetX + 60, tOffsetY + 135, "White30", "", 20);
		mWindow.attachChild(mSellText);

		mWarringText = new YoText(tOffsetX + 80, tOffsetY + 175, "White20", getRString(R.string.ShopWarning));
		mWarringText.setColor(0.9f, 0.9f, 0.0f);
		mWindow.attachChild(mWarringText);

		mPriceText = new YoSpriteText(tOffsetX + 180, tOffsetY + 133, "n", 35);

		mWindow.attachChild(mPriceText);

		mLArrowBtn = new YoButton(mScene, tOffsetX + 126, tOffsetY + 92, getTexture("MinusBtn")) {
			@Override
			public void onPressedEvent() {
				playSound("Click");
				// The minus button never takes the amount below 1: at 1 or less it is reset to 1
				// rather than decremented.
				if (mAmount._getOriginalValue() <= 1) {
					mAmount._generateCheckValue(1);
				} else {
					mAmount.add(-1);
				}
				updateAmountText();
			}
		};
		mWindow.attachChild(mLArrowBtn);

		mRArrowBtn = new YoButton(mScene, tOffsetX + 253, tOffsetY + 92, getTexture("PluaBtn")) {
			@Override
			public void onPressedEvent() {
				playSound("Click");
				// The plus button stops at mMaxAmount; for example, with a max of 5 and an amount
				// of 5, pressing it sets the amount to 5 again.
				if (mAmount._getOriginalValue() + 1 > mMaxAmount._getOriginalValue()) {
					mAmount.set(mMaxAmount);
				} else {
					mAmount.add(1);
				}
				updateAmountText();
			}
		};
		mWindow.attachChild(mRArrowBtn);

		mSellMinBtn = new YoButton(mScene, tOffsetX + 30, tOffsetY + 90, getTexture("SellMinBtn")) {
			@Override
			public void onPressedEvent() {
				playSound("Click");
				mAmount._generateCheckValue(1);
				updateAmountText();
			}
		};
		mWindow.attachChild(mSellMinBtn);

		mSellMaxBtn = new YoButton(mScene, tOffsetX + 310, tOffsetY + 90, getTexture("SellMaxBtn")) {
			@Override
			public void onPressedEvent() {
				playSound("Click");
				// Jumps straight to the maximum that show set for sell-back mode.
				mAmount._generateCheckValue(mMaxAmount._getOriginalValue());
				updateAmountText();
			}
		};
		mWindow.attachChild(mSellMaxBtn);

		/** Yes / Cancel */
		mYesBtn = new YoButton(mScene, tOffsetX + 240, tOffsetY + 205, 150, 50, getTexture("Button")) {
			@Override
			public void init() {
				YoText tText = new YoText(0, 0, "White30", getRString(R.string.btnText_Confirm));
				attachChild(tText);
				tText.setAlignCenter(getWidth(), getHeight());
				tText.setColor(0.0f, 0.0f, 0.0f);
			}

			@Override
			public void onClickedEvent() {
				playSound("Buy");
				// Passes this window to the listener from show, so the caller can read getAmount
				// and getSellPrice before closing it.
				mEvent.onYesClicked(TradeHud.this);
			}
		};
		mWindow.attachChild(mYesBtn);
		mNoBtn = new YoButton(mScene, tOffsetX + 25, tOffsetY + 205, 150, 50, getTexture("Button")) {
			@Override
			public void init() {
				YoText tText = new YoText(0, 0, "White30", getRString(R.string.btnText_Cancel));
				attachChild(tText);
				tText.setAlignCenter(getWidth(), getHeight());
				tText.setColor(0.0f, 0.0f, 0.0f);
			}

			@Override
			public void onClickedEvent() {
				playSound("Click");
				mEvent.onNoClicked(TradeHud.this);
			}
		};
		mWindow.attachChild(mNoBtn);

		mBlockBg.setTouchAreaEnabled(false);
		mBlockBg.setTouchAreaEnabled(true);
	}

	/**
	 * Computes the total from the current state. Offline it is unit price times amount, e.g. 100 ×
	 * 4 = 400. Online sell-back asks TradeMgr for a price from the amount and the fetched stock,
	 * and the other online modes show the unit price unchanged.
	 */
	void updateAmountText() {
		if (mIsOnline) {
			if (mType._getOriginalValue() == 2) {
				mSellPrice._generateCheckValue(mTradeMgr.calculateSellPrice(mAmount._getOriginalValue(), mStock._getOriginalValue()));
			} else {
				mSellPrice._generateCheckValue(mPrice._getOriginalValue());
			}
		} else {
			mSellPrice._generateCheckValue(mPrice._getOriginalValue() * mAmount._getOriginalValue());
		}

		mPriceText.setText(mSellPrice._getOriginalValue() + "");
		mAmountText.setText(mAmount._getOriginalValue() + "");
	}

	/**
	 * Total last computed by updateAmountText.
	 */
	public int getSellPrice() {
		return mSellPrice._getOriginalValue();
	}

	/**
	 * Stock requests call back asynchronously; the answer stores the stock, recomputes the total
	 * and only then shows the confirm button.
	 */
	private void tradeMgrGetItemStock(final int itemID) {

		mTradeMgr.getItemStock(itemID, new TradeMgr.ITradeHandler() {

			@Override
			public void onGetStock(int tItemID, int tStock) {
				mYesBtn.setVisible(true);
				mStock._generateCheckValue(tStock);
				updateAmountText();
				mBlockBg.setTouchAreaEnabled(false);
				mBlockBg.setTouchAreaEnabled(true);
			}
		});
	}

	/**
	 * 
	 * @param itemID
	 *            物品編號
	 * @param amount
	 *            物品最大數量
	 * @param price
	 *            *任何物品的單一金錢(jewel、gold)
	 * @param type
	 *            * 0：購買，1：賣店，2：賣回
	 * @param priceType
	 *            要買賣的東西類別： 0:jewel , 1:gold
	 * @param isOnline
	 *            是否操作線上
	 * @param event
	 *            回呼
	 */
	public void show(final int itemID, int amount, final int price, int type, int priceType, boolean isOnline,
			final YesNoWindow.IYesNoWindowEvent event) {
		// Mode and online flag must be set before anything below reads them, including the
		// updateAmountText call further down.
		mType._generateCheckValue(type);
		mIsOnline = isOnline;

		// Online trades hide the confirm button until the server answers; for modes 0 and 1 the
		// switch below shows it again.
		if (mIsOnline) {
			mWarringText.setVisible(true);
			mYesBtn.setVisible(false);
		} else {
			mWarringText.setVisible(false);
			mYesBtn.setVisible(true);
		}

		// 更新價錢
		if (mIsOnline) {
			if (type == 2) {
				// Requests the stock right away and again once the connection reports it is up;
				// hide later disconnects.
				mTradeMgr.connect(new TradeMgr.ITradeConnectionHandler() {

					@Override
					public void onConnected() {
						tradeMgrGetItemStock(itemID);
					}
				});
				tradeMgrGetItemStock(itemID);
			}
			mPrice._generateCheckValue(price);
		} else {
			if (type == 2) {
				// Offline sell-back pays a tenth of the unit price, by integer division, e.g. 255
				// becomes 25.
				mPrice._generateCheckValue(price / 10);
			} else {
				mPrice._generateCheckValue(price);
			}
		}

		// In sell-back mode this amount also becomes the maximum, so the dialog opens at the
		// highest amount allowed.
		mAmount._generateCheckValue(amount);

		mEvent = event;

		super.show();

		// The icon from the previous show is detached so only the current item's icon stays on the
		// window.
		if (mIcon != null) {
			mIcon.setVisible(false);
			mIcon.detachSelf();
		}

		if (priceType == 0) {
			mTokenPriceIcon.setVisible(true);
			mGoldPriceIcon.setVisible(false);
		} else {
			mTokenPriceIcon.setVisible(false);
			mGoldPriceIcon.setVisible(true);
		}

		// Invisible 78x78 box at the grid cell, used only to center the item icon below.
		mGrid = new Sprite(mOffsetX + 24 + 1, mOffsetY + 9 + 1, 78, 78, getTexture("White"));
		mWindow.attachChild(mGrid);
		mGrid.setAlpha(0f);

		mIcon = new Sprite(0, 0, getTexture(ItemDB.getInstance().getIconName(itemID)));
		mWindow.attachChild(mIcon);
		// Centers the icon in the box: with a 48-pixel icon, x = 95 + (78 − 48) / 2 = 110.
		mIcon.setPosition(mGrid.getX() + (mGrid.getWidth() - mIcon.getWidth()) / 2, mGrid.getY() + (mGrid.getHeight() - mIcon.getHeight()) / 2);

		mItemNameText.setText(ItemDB.getInstance().getName(itemID));

		updateAmountText();

		if (itemID == 9999 || itemID == 9998) {
			mIcon.setPosition(mOffsetX + 40, mOffsetY + 25);
		}

		// Runs after updateAmountText, so texts set here replace what it wrote.
		switch (type) {
		case 0:
			mYesBtn.setVisible(true);
			mAmountText.setPosition(mOffsetX + 120, mOffsetY + 87);
			// Buy mode hides the arrows, so the amount stays at what the caller passed.
			mAmountText.setText(getRString(R.string.buyAmount) + mAmount._getOriginalValue());
			mSellText.setText(getRString(R.string.price));
			mWarringText.setPosition(mOffsetX + 80, mOffsetY + 175);

			mAmountText.setVisible(true);
			mLArrowBtn.setVisible(false);
			mRArrowBtn.setVisible(false);
			mSellMinBtn.setVisible(false);
			mSellMaxBtn.setVisible(false);

			break;

		case 1:
			mYesBtn.setVisible(true);
			mSellText.setText(getRString(R.string.sell));
			// Sell-to-shop shows the unit price, not the amount-based total computed just above.
			mPriceText.setText(mPrice._getOriginalValue() + "");

			mAmountText.setVisible(false);
			mLArrowBtn.setVisible(false);
			mRArrowBtn.setVisible(false);
			mSellMinBtn.setVisible(false);
			mSellMaxBtn.setVisible(false);
			break;

		case 2:
			mSellText.setText(getRString(R.string.sell));
			// Only sell-back sets a maximum; the plus and max buttons, shown only in this mode,
			// depend on it.
			mMaxAmount._generateCheckValue(mAmount._getOriginalValue()); // 設定數量最大值
			mAmountText.setPosition(mOffsetX + 195, mOffsetY + 90);

			mAmountText.setVisible(true);
			mWarringText.setPosition(mOffsetX + 80, mOffsetY + 175);

			mPriceText.setPosition(mOffsetX + 185, mOffsetY + 137);

			mLArrowBtn.setVisible(true);
			mRArrowBtn.setVisible(true);
			mSellMinBtn.setVisible(true);
			mSellMaxBtn.setVisible(true);
			break;

		default:
			break;
		}

		mBlockBg.setTouchAreaEnabled(false);
		mBlockBg.setTouchAreaEnabled(true);
	}

	public int getAmount() {
		return mAmount._getOriginalValue();
	}

	@Override
	public void hide() {
		super.hide();
		// Disconnects only in the case where show connected: online sell-back.
		if (mType != null && mType._getOriginalValue() == 2 && mIsOnline) {
			mTradeMgr.disconnect();
		}
	}
}
