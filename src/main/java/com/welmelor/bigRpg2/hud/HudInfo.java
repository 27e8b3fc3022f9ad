/*
 * Holds one shared YoHudInfo per HUD or window, each built from a display name and a number. HUD
 * and window classes pass one of these to their super constructor, as DeleteCharWindow,
 * NoBtnWindow, OkWindow and OneSellHud do.
 */
package com.welmelor.bigRpg2.hud;

import com.welmelor.lib.hud.YoHudInfo;

public interface HudInfo
{
	/**
	 * Interface fields are implicitly public static final, so each constant is created once, when
	 * HudInfo is first initialised, and the same object is shared by every caller.
	 */
	public static YoHudInfo GameHud = new YoHudInfo("GameHud", 5),
			ResultHud = new YoHudInfo("ResultHud", 6),
			OneSellHud = new YoHudInfo("OneSellHud", 7),
			TreadHud = new YoHudInfo("TreadHud", 12),
			CharDetailWindow = new YoHudInfo("CharDetailWindow", 20),
			SpinWheelWindow = new YoHudInfo("SpinWheelWindow", 25),
			ItemPanel1 = new YoHudInfo("ItemPanel1", 30),
			ItemPanel2 = new YoHudInfo("ItemPanel2", 31),
			DeleteCharWindow = new YoHudInfo("DeleteCharWindow", 37),
			BuyDiamondHud = new YoHudInfo("BuyDiamondHud", 38),
			RoomIDInputWindow = new YoHudInfo("RoomIDInputWindow", 39),
			PlayerTradeWindow = new YoHudInfo("PlayerTradeWindow", 40),

			OkWindow = new YoHudInfo("OkWindow", 50),
			YesNoWindow = new YoHudInfo("YesNoWindow", 51),
			NoBtnWindow = new YoHudInfo("NoBtnWindow", 52),
			UseBonusTicketWindow = new YoHudInfo("BonusTicketWindow", 52),
			PublicWindow = new YoHudInfo("PublicWindow", 53),

			DailyBonusWindow = new YoHudInfo("DailyBonusWindow", 61),
			TadeNumInput = new YoHudInfo("TadeNumInput ", 62),
			AbilityWindow = new YoHudInfo("AbilityWindow", 63);
}
