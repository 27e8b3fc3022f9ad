/*
 * A bulk-sell panel for the loot list held by ResultHud, where each button sells one group of
 * equipment or stones and then closes the panel. show() enables or greys out each button from
 * ResultHud's availability flags, using tile 1 as the disabled look, and every sell handler
 * returns early on tile 1. The equipment buttons delegate to ResultHud.sellEquip or sellAllRock.
 * The three stone-category buttons add gold and remove items from ResultHud.mLootDataList
 * directly, by item-ID range. hide() asks ResultHud to reload its loot page once per show.
 */
package com.welmelor.bigRpg2.hud;

import com.welmelor.bigRpg2.item.BaseItem;
import com.welmelor.lib.hud.YoHud;
import com.welmelor.lib.util.widget.YoButton;
import com.welmelor.lib.util.widget.YoText;
import com.welmelor.lib.util.widget.YoTiledButton;

import java.util.ArrayList;

import org.anddev.andengine.entity.sprite.Sprite;

public final class OneSellHud extends YoHud
{
	static OneSellHud instance;

	YoTiledButton mSell3RareEquipBtn, mSell4RareEquipBtn, mSell5RareEquipBtn;
	YoTiledButton mSellAllEquipBtn;
	YoTiledButton mSellEnhanceRockBtn, mSellModifyRockBtn, mSellAttributeRockBtn, mSellAllRockBtn;
	YoTiledButton mSellAllBtn;

	/**
	 * True from show() until the next hide(); hide() checks it so the loot page reloads only once
	 * even if hide() is called again.
	 */
	boolean mIsShow = false;

	public OneSellHud()
	{
		super(HudInfo.OneSellHud);
		Sprite window = new Sprite(0, 0, 450, 500, getTexture("Window"));
		// Centres the 450-wide frame on x = 400: 400 - 450 / 2 = 175, with y at -20.
		window.setPosition(400 - window.getWidth() / 2, -20);
		this.attachChild(window);

		YoText col1 = new YoText(80, 110, "White30", "出售裝備");
		window.attachChild(col1);

		YoText col2 = new YoText(240, 110, "White30", "出售石頭");
		window.attachChild(col2);

		// Each button gets its own deepCopy of the tiled texture because in this engine the
		// current tile is held on the texture region, so a shared region would make show() set one
		// tile for every button.
		mSell3RareEquipBtn = new YoTiledButton(mScene, 72, 140, 145, 50, getTiledTexture("TagBtn").deepCopy())
		{
			@Override
			public void init()
			{
				YoText text = new YoText(this, "White30", "三星以下");
				text.setColor(0);
			}

			@Override
			public void onClickedEvent()
			{
				// Tile 1 is the disabled look chosen in show(), so a greyed-out button ignores
				// taps.
				if (getCurrentTileIndex() == 1) return;
				OneSellHud.this.playSound("Buy");
				// Passes 3; the next two equipment buttons pass 4 and 5 and the all-equipment
				// button passes 8 to the same method.
				ResultHud.getInstance().sellEquip(3);
				OneSellHud.this.hide();
			}
		};
		window.attachChild(mSell3RareEquipBtn);

		mSell4RareEquipBtn = new YoTiledButton(mScene, 72, 200, 145, 50, getTiledTexture("TagBtn").deepCopy())
		{
			@Override
			public void init()
			{
				YoText text = new YoText(this, "White30", "四星以下");
				text.setColor(0);
			}

			@Override
			public void onClickedEvent()
			{
				if (getCurrentTileIndex() == 1) return;
				OneSellHud.this.playSound("Buy");
				ResultHud.getInstance().sellEquip(4);
				OneSellHud.this.hide();
			}
		};
		window.attachChild(mSell4RareEquipBtn);

		mSell5RareEquipBtn = new YoTiledButton(mScene, 72, 260, 145, 50, getTiledTexture("TagBtn").deepCopy())
		{
			@Override
			public void init()
			{
				YoText text = new YoText(this, "White30", "五星以下");
				text.setColor(0);
			}

			@Override
			public void onClickedEvent()
			{
				if (getCurrentTileIndex() == 1) return;
				OneSellHud.this.playSound("Buy");
				ResultHud.getInstance().sellEquip(5);
				OneSellHud.this.hide();
			}
		};
		window.attachChild(mSell5RareEquipBtn);

		mSellAllEquipBtn = new YoTiledButton(mScene, 72, 320, 145, 50, getTiledTexture("TagBtn").deepCopy())
		{
			@Override
			public void init()
			{
				YoText text = new YoText(this, "White30", "裝備全賣");
				text.setColor(0);
			}

			@Override
			public void onClickedEvent()
			{
				if (getCurrentTileIndex() == 1) return;
				OneSellHud.this.playSound("Buy");
				// Same call as the sell-everything button below, which also sells all stones
				// afterwards.
				ResultHud.getInstance().sellEquip(8);
				OneSellHud.this.hide();
			}
		};
		window.attachChild(mSellAllEquipBtn);

		mSellEnhanceRockBtn = new YoTiledButton(mScene, 232, 140, 145, 50, getTiledTexture("TagBtn").deepCopy())
		{
			@Override
			public void init()
			{
				YoText text = new YoText(this, "White30", "強化石類");
				text.setColor(0);
			}

			@Override
			public void onClickedEvent()
			{
				if (getCurrentTileIndex() == 1) return;
				OneSellHud.this.playSound("Buy");
				ResultHud hud = ResultHud.getInstance();
				ArrayList<BaseItem> removeList = new ArrayList<BaseItem>();
				// Matches are collected first and removed after the loop, because removing inside
				// this index loop would shift the list and skip the item after each removal.
				for (int i = 0; i < hud.mLootDataList.size(); i++)
				{
					BaseItem item = hud.mLootDataList.get(i);
					final int itemID = item.mItemID._getOriginalValue();
					// Covers IDs 40000 to 40009; 40010 already belongs to the next button's range.
					// Only items ResultHud reports as sellable are counted.
					if (itemID >= 40000 && itemID < 40010 && hud.getIsSellable(item))
					{
						// Gold added is stock price times stack amount; for example, a price of 30
						// and an amount of 4 adds 120.
						hud.mGold.add(hud.mTradeMgr.getStockPrice(itemID) * item.mAmount._getOriginalValue());
						removeList.add(item);
					}
				}
				for (BaseItem item : removeList) hud.mLootDataList.remove(item);
				removeList.clear();
				OneSellHud.this.hide();
			}
		};
		window.attachChild(mSellEnhanceRockBtn);

		mSellModifyRockBtn = new YoTiledButton(mScene, 232, 200, 145, 50, getTiledTexture("TagBtn").deepCopy())
		{
			@Override
			public void init()
			{
				YoText text = new YoText(this, "White30", "改造石類");
				text.setColor(0);
			}

			@Override
			public void onClickedEvent()
			{
				if (getCurrentTileIndex() == 1) return;
				OneSellHud.this.playSound("Buy");
				ResultHud hud = ResultHud.getInstance();
				ArrayList<BaseItem> removeList = new ArrayList<BaseItem>();
				for (int i = 0; i < hud.mLootDataList.size(); i++)
				{
					BaseItem item = hud.mLootDataList.get(i);
					final int itemID = item.mItemID._getOriginalValue();
					// Covers 40010 to 40099, between the range of the button above and the range
					// that starts at 40100.
					if (itemID >= 40010 && itemID < 40100 && hud.getIsSellable(item))
					{
						hud.mGold.add(hud.mTradeMgr.getStockPrice(itemID) * item.mAmount._getOriginalValue());
						removeList.add(item);
					}
				}
				for (BaseItem item : removeList) hud.mLootDataList.remove(item);
				removeList.clear();
				OneSellHud.this.hide();
			}
		};
		window.attachChild(mSellModifyRockBtn);

		mSellAttributeRockBtn = new YoTiledButton(mScene, 232, 260, 145, 50, getTiledTexture("TagBtn").deepCopy())
		{
			@Override
			public void init()
			{
				YoText text = new YoText(this, "White30", "屬性石類");
				text.setColor(0);
			}

			@Override
			public void onClickedEvent()
			{
				if (getCurrentTileIndex() == 1) return;
				OneSellHud.this.playSound("Buy");
				ResultHud hud = ResultHud.getInstance();
				ArrayList<BaseItem> removeList = new ArrayList<BaseItem>();
				for (int i = 0; i < hud.mLootDataList.size(); i++)
				{
					BaseItem item = hud.mLootDataList.get(i);
					final int itemID = item.mItemID._getOriginalValue();
					// Covers 40100 to 49999, so each ID from 40000 to 49999 falls in exactly one
					// of the three stone buttons.
					if (itemID >= 40100 && itemID < 50000 && hud.getIsSellable(item))
					{
						hud.mGold.add(hud.mTradeMgr.getStockPrice(itemID) * item.mAmount._getOriginalValue());
						removeList.add(item);
					}
				}
				for (BaseItem item : removeList) hud.mLootDataList.remove(item);
				removeList.clear();
				OneSellHud.this.hide();
			}
		};
		window.attachChild(mSellAttributeRockBtn);

		mSellAllRockBtn = new YoTiledButton(mScene, 232, 320, 145, 50, getTiledTexture("TagBtn").deepCopy())
		{
			@Override
			public void init()
			{
				YoText text = new YoText(this, "White30", "石頭全賣");
				text.setColor(0);
			}

			@Override
			public void onClickedEvent()
			{
				if (getCurrentTileIndex() == 1) return;
				OneSellHud.this.playSound("Buy");
				// Sells through ResultHud instead of filtering mLootDataList here with an ID
				// range.
				ResultHud.getInstance().sellAllRock();
				OneSellHud.this.hide();
			}
		};
		window.attachChild(mSellAllRockBtn);

		mSellAllBtn = new YoTiledButton(mScene, 150, 380, 145, 50, getTiledTexture("TagBtn").deepCopy())
		{
			@Override
			public void init()
			{
				YoText text = new YoText(this, "White30", "全部賣出");
				text.setColor(0);
			}

			@Override
			public void onClickedEvent()
			{
				if (getCurrentTileIndex() == 1) return;
				OneSellHud.this.playSound("Buy");
				// Sells equipment first, with the same argument as the all-equipment button, then
				// all stones.
				ResultHud.getInstance().sellEquip(8);
				ResultHud.getInstance().sellAllRock();
				OneSellHud.this.hide();
			}
		};
		window.attachChild(mSellAllBtn);

		YoButton closeBtn = new YoButton(mScene, 380, 40, getTexture("CloseBtn"))
		{
			@Override
			public void onClickedEvent()
			{
				OneSellHud.this.playSound("Click");
				// Closing without selling still goes through hide(), so the loot page is reloaded
				// here too.
				OneSellHud.this.hide();
			}
		};
		window.attachChild(closeBtn);
	}

	@Override
	public void show()
	{
		// super.show() runs first, then each tile is chosen from ResultHud's current flags; for
		// example, mIsHave3RareEquip false puts that button on tile 1, so its taps are ignored.
		super.show();
		ResultHud hud = ResultHud.getInstance();
		if (hud.mIsHave3RareEquip) mSell3RareEquipBtn.setCurrentTileIndex(0);
		else mSell3RareEquipBtn.setCurrentTileIndex(1);
		if (hud.mIsHave4RareEquip) mSell4RareEquipBtn.setCurrentTileIndex(0);
		else mSell4RareEquipBtn.setCurrentTileIndex(1);
		if (hud.mIsHave5RareEquip) mSell5RareEquipBtn.setCurrentTileIndex(0);
		else mSell5RareEquipBtn.setCurrentTileIndex(1);
		if (hud.mIsHaveEquip) mSellAllEquipBtn.setCurrentTileIndex(0);
		else mSellAllEquipBtn.setCurrentTileIndex(1);
		if (hud.mIsHaveEnhanceRock) mSellEnhanceRockBtn.setCurrentTileIndex(0);
		else mSellEnhanceRockBtn.setCurrentTileIndex(1);
		if (hud.mIsHaveModifyRock) mSellModifyRockBtn.setCurrentTileIndex(0);
		else mSellModifyRockBtn.setCurrentTileIndex(1);
		if (hud.mIsHaveAttributeRock) mSellAttributeRockBtn.setCurrentTileIndex(0);
		else mSellAttributeRockBtn.setCurrentTileIndex(1);
		if (hud.mIsHaveRock) mSellAllRockBtn.setCurrentTileIndex(0);
		else mSellAllRockBtn.setCurrentTileIndex(1);

		mIsShow = true;
	}

	@Override
	public void hide()
	{
		// super.hide() always runs, even when the panel was not showing; the ResultHud work below
		// runs only for the first hide after a show.
		super.hide();
		if (!mIsShow) return;
		mIsShow = false;
		// Refreshes ResultHud's loot display after any items sold from this panel.
		ResultHud.getInstance().reloadLootPage();
		ResultHud hud = ResultHud.getInstance();
		if (hud.mBlockButton != null)
		{
			hud.mBlockButton.setTouchAreaEnabled(false);
			hud.mBlockButton.setTouchAreaEnabled(true);
		}
	}
}
