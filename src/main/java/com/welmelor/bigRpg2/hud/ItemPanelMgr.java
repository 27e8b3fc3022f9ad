/*
 * Owns two item panels and routes every item-display request to the main one; within this class
 * the second panel is only hidden. Callers take the single lazily created instance and pass an
 * IEquipHandler to receive button events for the item being shown.
 */
package com.welmelor.bigRpg2.hud;

import com.welmelor.bigRpg2.item.BaseItem;
import com.welmelor.bigRpg2.item.Equipment;
import com.welmelor.bigRpg2.item.Potion;

public final class ItemPanelMgr
{
	static ItemPanelMgr instance;

	public static ItemPanelMgr getInstance()
	{
		if (instance == null) instance = new ItemPanelMgr();
		return instance;
	}

	public ItemPanel mMainPanel;
	public ItemPanel mSubPanel;

	ItemPanelMgr()
	{
		mMainPanel = new ItemPanel(HudInfo.ItemPanel1, true);
		mSubPanel = new ItemPanel(HudInfo.ItemPanel2, false);
	}

	public void showItem_viewOnly(BaseItem aItem)
	{
		mMainPanel.showItem_viewOnly(aItem);
	}

	public void showItem_enhanceSell(BaseItem aItem, IEquipHandler aListener)
	{
		mMainPanel.showItem_enhanceSell(aItem, aListener);
	}

	public void showEquipedPotion(Potion aItem, IEquipHandler aListener)
	{
		mMainPanel.showEquipedPotion(aItem, aListener);
	}

	public void showEquipedEquipment(Equipment aEquip, IEquipHandler aListener)
	{
		mMainPanel.showEquipedEquipment(aEquip, aListener);
	}

	public void showBagEquipment(Equipment aEquip, IEquipHandler aListener)
	{
		mMainPanel.showBagEquipment(aEquip, aListener);
	}

	/**
	 * Hides both panels, so a caller can close whichever one is open without knowing which; each
	 * is null-checked first.
	 */
	public void hide()
	{
		if (mMainPanel != null) mMainPanel.hide();
		if (mSubPanel != null) mSubPanel.hide();
	}

	/**
	 * An abstract class with empty bodies instead of an interface, so a handler overrides only the
	 * button events it needs.
	 */
	public static abstract class IEquipHandler
	{
		public void onButton1Event() { }

		public void onButton2Event() { }

		public void onButton3Event() { }
	}
}
