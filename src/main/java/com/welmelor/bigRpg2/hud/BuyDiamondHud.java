/*
 * HUD shop that trades YoCash for diamonds. _loadRes loads the shop textures and builds the
 * background, the cash and diamond counters, a 2 by 3 grid of six diamond packages and a close
 * button. It then asks the wallet for the current balance. Clicking a package checks the diamond
 * cap, confirms through YesNoWindow and asks the wallet to reduce cash by the package price. A
 * numeric reply credits the diamonds, refreshes both counters and saves to the cloud after a
 * delay. hide() first calls an optional handler.
 */
package com.welmelor.bigRpg2.hud;

import com.gameanalytics.android.GameAnalytics;
import com.welmelor.bigRpg2.R;
import com.welmelor.bigRpg2.SaveKeyMgr;
import com.welmelor.bigRpg2.item.Warehouse;
import com.welmelor.bigRpg2.system.Values;
import com.welmelor.lib.YoValues;
import com.welmelor.lib.hud.YoHud;
import com.welmelor.lib.network.YoWalletAccessor;
import com.welmelor.lib.network.YoWebAccessor;
import com.welmelor.lib.util.YoInt;
import com.welmelor.lib.util.tool.YoTimer;
import com.welmelor.lib.util.widget.YoButton;
import com.welmelor.lib.util.widget.YoSpriteText;

import org.anddev.andengine.entity.sprite.Sprite;

public final class BuyDiamondHud extends YoHud {

	static BuyDiamondHud instance;
	public static BuyDiamondHud getInstance() {
		if (instance == null) instance = new BuyDiamondHud();
		return instance;
	}

	private BuyDiamondHud() {
		// config
		super(HudInfo.BuyDiamondHud);
	}
	
	/// wallet accessor
	YoWalletAccessor mWalletAccessor = new YoWalletAccessor();
	/**
	 * Captured once when the HUD is built, and shared by the initial diamond text and
	 * updateDiamond().
	 */
	Warehouse mWarehouse = Warehouse.getInstance();
	
	@Override
	protected final void _loadRes() {
		// load texture
		createNewTextureCreator_markUnload("ShopSceneTexture.xml")
				.createLocalTexture("ShopBg", 0)
				.createLocalTexture("ShopBox", 1)
				.createLocalTexture("TokenItem0", 2)
				.createLocalTexture("TokenItem1", 3)
				.createLocalTexture("TokenItem2", 4)
				.createLocalTexture("TokenItem3", 5)
				.createLocalTexture("TokenItem4", 6)
				.createLocalTexture("TokenItem5", 7);
		
		// Attached first so that the bars, texts and buttons attached after it are drawn on top.
		Sprite bg = new Sprite(0, 0, 800, 480, getTexture("ShopBg"));
		attachChild(bg);
		
		Sprite goldBar = new Sprite(285, 25, getTexture("GoldBar"));
		attachChild(goldBar);
		
		Sprite mYoCashIcon = new Sprite(287, 27, getTexture("YoCashIcon"));
		attachChild(mYoCashIcon);
		
		Sprite tokenBar = new Sprite(520, 25, getTexture("TokenBar"));
		attachChild(tokenBar);

		mYoCashText = new YoSpriteText(340, 30, "n", 30, "");
		attachChild(mYoCashText);
		
		// The diamond count is read once here; after that, updateDiamond() keeps the text in step.
		mDiamondText = new YoSpriteText(575, 30, "n", 30, "" + mWarehouse.mDiamond._getOriginalValue().intValue());
		attachChild(mDiamondText);

		// -- attach token item list --
		for (int i=0, y=0; y<2; y++) {
			for (int x=0; x<3; x++, i++) {
				// A final copy, so the anonymous button's init() can choose its package by index.
				final int index = i;
				YoButton tI = new YoButton(mScene, 80 + x * 210, 110 + y * 190, getTexture("TokenItem" + i)) {
				
					YoInt mDiamond, mPrice;

					@Override
					public final void init() {
						mDiamond = new YoInt();
						mPrice = new YoInt();
						// Each index maps to a fixed diamond amount and cash price; for example
						// index 2 gives 50 diamonds for 17500.
						switch (index) {
						case 0: {
							mDiamond._generateCheckValue(5);
							mPrice._generateCheckValue(1800);
							break;
						}
						case 1: {
							mDiamond._generateCheckValue(20);
							mPrice._generateCheckValue(7100);
							break;
						}
						case 2: {
							mDiamond._generateCheckValue(50);
							mPrice._generateCheckValue(17500);
							break;
						}
						case 3: {
							mDiamond._generateCheckValue(100);
							mPrice._generateCheckValue(34000);
							break;
						}
						case 4: {
							mDiamond._generateCheckValue(500);
							mPrice._generateCheckValue(160000);
							break;
						}
						case 5: {
							mDiamond._generateCheckValue(1000);
							mPrice._generateCheckValue(300000);
							break;
						}
						}
					}
				
					// A purchase is refused with a warning when the held diamonds plus the package
					// amount would go over Values.MAX_TOKEN; otherwise a confirm window opens.
					@Override
					public final void onClickedEvent() {
						// play access sound
						BuyDiamondHud.this.playSound("Click");
						// check if diamond is too much or not
						if (Warehouse.getInstance().mDiamond._getOriginalValue().intValue() + mDiamond._getOriginalValue().intValue() > Values.MAX_TOKEN._getOriginalValue().intValue()) {
							// too much diamond
							OkWindow.getInstance().setText("警告","鑽石太多拿不動了");
							OkWindow.getInstance().show();
						} else {
							// show check window
							YesNoWindow.getInstance().setText("購買" + mDiamond._getOriginalValue().intValue() + "鑽石", "確定購買?");
							YesNoWindow.getInstance().show(new YesNoWindow.IYesNoWindowEvent() {
								
								@Override
								public final void onNoClicked(Window window) {
									BuyDiamondHud.this.playSound("Click");
									window.hide();
								}
								
								// The wallet request carries the price as a string, and everything
								// after it happens in the asynchronous result callback.
								@Override
								public final void onYesClicked(Window window) {
									// close yes/no window
									window.hide();
									
									// cost YoCash
									BuyDiamondHud.this.mWalletAccessor.editCash(YoValues.Wallet.CashOption.REDUCE, "" + mPrice._getOriginalValue().intValue(), "BigRpg2", new YoWebAccessor.YoWebUpdateHandler() {

										@Override
										public final void onGetResult(String response) {
											// "false" leads to the prompt to open the wallet. A
											// reply Integer.parseInt accepts is treated as the new
											// cash balance and shown as-is. Any other reply
											// changes nothing.
											if (response.equals("false")) {
												// if no money in YoWallet, ask player to go to YoWallet
												YesNoWindow.getInstance().setText(BuyDiamondHud.this.getRString(R.string.noYoCash), BuyDiamondHud.this.getRString(R.string.goYoWallet));
												YesNoWindow.getInstance().show(new YesNoWindow.IYesNoWindowEvent() {
													
													@Override
													public final void onYesClicked(Window window) {
														BuyDiamondHud.this.showWallet();
													}
													
													@Override
													public final void onNoClicked(Window window) {
														window.hide();
													}
												});
											} else if (isCashValue(response)) {
												// game analytics
												GameAnalytics.newDesignEvent("Add Diamond : IAP", Float.valueOf(mDiamond._getOriginalValue().intValue()));
												// update YoCash text
												BuyDiamondHud.this.mYoCashText.setText(response);
												// diamond plus
												Warehouse.getInstance().modifyDiamond(mDiamond._getOriginalValue());
												// play success sound
												BuyDiamondHud.this.playSound("Buy");
												// update diamond view
												BuyDiamondHud.this.updateDiamond();
												// save to cloud after one sec delay
												new YoTimer(1) {
													
													// Saves to the cloud once, then stops its own timer.
													@Override
													public final void onTimePassed() {
														SaveKeyMgr.getInstance().saveToCloud();
														stop();
													}
												}.start();
											}
										}
									});
								}
							});
						}
					}
				
				};
				attachChild(tI);
			}
		}
		
		// close button
		YoButton closeBtn = new YoButton(mScene, 750, 5, getTexture("CloseBtn")) {
			
			@Override
			public final void onClickedEvent() {
				// play access sound
				BuyDiamondHud.this.playSound("Click");
				BuyDiamondHud.this.hide();
				BuyDiamondHud.this.hide();
			}
			
		};
		this.attachChild(closeBtn);
		
		// ** get YoCash **
		mWalletAccessor.updateCash(new YoWebAccessor.YoWebUpdateHandler() {

			@Override
			public final void onGetResult(String response) {
				// The balance shows 0 when the wallet answers "false" or "null".
				YoInt yc = new YoInt(0);
				
				if (!response.equals("false") && !response.equals("null")) {
					// text for yocash
					yc._generateCheckValue(Integer.valueOf(response));
				}
				
				// update yocash
				BuyDiamondHud.this.mYoCashText.setText(yc + "");
			}
			
		});
	}
	
	YoSpriteText mYoCashText, mDiamondText;

	//////////////////////////
	// Handle Closing Event
	//////////////////////////
	public IBuyDiamondHudHandler mHandler = null;
	/**
	 * mDiamondText is created in _loadRes, so this relies on the resources being loaded.
	 */
	public final void updateDiamond() {
		mDiamondText.setText(mWarehouse.mDiamond._getOriginalValue().intValue() + "");
	}
	
	/**
	 * True only for text Integer.parseInt accepts: "1200" passes, while "1,200" and values beyond
	 * the int range fail.
	 */
	private static boolean isCashValue(String response) {
		try {
			Integer.parseInt(response);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}
	
	@Override
	protected final void _unloadRes() {
		_clearHudAndTex();
	}
	
	/**
	 * call function from outer class to do something before hide()
	 */
	public interface IBuyDiamondHudHandler {
		public void onHideEvent();
	}
	
	/**
	 * set the handler when call hide().
	 */
	public final void setHideHandler(IBuyDiamondHudHandler handler) {
		// Replaces any earlier handler; passing null means hide() runs no callback.
		mHandler = handler;
	}
	
	@Override
	public final void hide() {
		// The handler runs before the parent hide.
		if (mHandler != null) mHandler.onHideEvent();
		
		super.hide();	
	}

}
