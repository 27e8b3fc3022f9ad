/*
 * Turns a server roster list of player records into player controllers and room entries, one
 * record at a time. _loadPlayerDataFromArray fetches each account's profile asynchronously and
 * moves to the next record only inside the callback, so records are applied in array order.
 * GameClient creates the shared instance lazily and reads mIsGameStart and mPlayerMgr from it.
 */
package com.welmelor.bigRpg2.network;

import com.welmelor.bigRpg2.character.player.PlayerCtrlMgr;
import com.welmelor.bigRpg2.character.player.PlayerData;
import com.welmelor.bigRpg2.scene.RoomScene;

final public class BattleCmdParser
{
	/**
	 * Each record is "controlID-account-flag". For example, "3-bob-t" creates controller 3 from
	 * bob's profile and marks slot 3 ready. An index at or past the array length does nothing,
	 * which ends the chain.
	 */
	final void _loadPlayerDataFromArray(final String[] aDataArray, final int aIndex)
	{
		if (aIndex < aDataArray.length)
		{
			String[] vTempArray = aDataArray[aIndex].split("-");
			final int controlID = Integer.valueOf(vTempArray[0]);
			final String account = vTempArray[1];
			final String ready = vTempArray[2];
			
			WebCharInfoMgr.getInstance().getPlayerInfo(account + ".html", new WebCharInfoMgr.IPlayerInfoHandler()
			{
				@Override
				public void onGetPlayerInfo(PlayerData aData)
				{
					mPlayerMgr.createPlayerCtrl(controlID, aData);
					
					RoomScene.getInstance().putRealPlayerInRoom(aData);

					// Only the exact flag "t" marks the player ready; any other value leaves the
					// slot unready.
					if (ready.equals("t"))
					{
						RoomScene.getInstance().setReady(controlID);
					}
					// Recursing from inside the callback means the next profile lookup starts only
					// after this record has been applied.
					_loadPlayerDataFromArray(aDataArray, aIndex + 1);
				}
			});
		}
	}

	// ==========================================================
	// Statics and Single B)
	// ==========================================================
	static BattleCmdParser instance;
	BattleCmdParser()
	{
	}

	// ==========================================================
	// Fields
	// ==========================================================

	boolean mIsGameStart = false;
	/**
	 * This is the shared controller registry that GameClient also uses to find players by control
	 * ID.
	 */
	PlayerCtrlMgr mPlayerMgr = PlayerCtrlMgr.getInstance();
}
