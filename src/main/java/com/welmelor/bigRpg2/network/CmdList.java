/*
 * Builds the text commands sent to the game server. Each method returns a string that starts with
 * a command code, followed by arguments joined with "!", and sometimes "-" or ",". None of the
 * methods send anything; callers pass the result to a client such as GameClient.sendMesg. The same
 * leading code appears in several groups ("a" for trade info, item stock, login key and ready), so
 * a code alone does not identify a command outside its group.
 */
package com.welmelor.bigRpg2.network;

import com.welmelor.bigRpg2.character.player.MainPlayer;
import com.welmelor.lib.YoActivity;

final public class CmdList
{
	
	/**
	 * Assigned once, when the class is first loaded; the account-based commands read the full
	 * account name from it.
	 */
	static public YoActivity mBase = YoActivity.getBaseActivity();
	
	// ==========================================================
	// PlayerTrade
	// ==========================================================
	static final public class PlayerTrade 
	{
		static public String setItemInfo(int aItemID , String aItemInfo)
		{
			// For example, item 5 with info "x" gives "a!5!x".
			return "a!" + aItemID + "!" + aItemInfo;
		}
	}
	
	// ==========================================================
	// Statics NPC
	// ==========================================================
	static public String getItemStock(int aItemID)
	{
		// Item IDs carry a "-0" suffix, so item 12 gives "a!12-0".
		return "a!" + aItemID + "-0";
	}
	
	static public String modifyItemStock(int aItemID, int aAmount)
	{
		// For example, modifyItemStock(12, -3) gives "d!12-0!-3"; the amount is written with its
		// sign as is.
		return "d!" + aItemID + "-0!" + aAmount;
	}
	
	
	// ==========================================================
	// [ user ]
	// ==========================================================
	static public String getLoginKey()
	{
		return "a!" + mBase.getFullAccount();
	}	
	
	// ==========================================================
	// 連線後設置此次連線驗證碼
	// ==========================================================
	static public String setKey(int aKey)
	{
		// The key is sent together with the account, for example "e!<account>!42".
		return "e!" + mBase.getFullAccount() + "!" + aKey;
	}	
	
	// ==========================================================
	// 連線設置綁定 IMEI
	// ==========================================================
	static public String getLockIMEI(String aIMEI)
	{
		return "t!" + aIMEI;
	}
	
	// ==========================================================
	// [ user ] [ lockIMEI ]
	// ==========================================================
	static public String setIMEI(String aIMEI)
	{
		return "s!" + mBase.getFullAccount() + "!" + aIMEI;
	}
	
	// ==========================================================
	// [ user ] [ Character Info Json ]
	// ==========================================================
	static public String uploadPlayerInfo()
	{
		// Appends the main player's full JSON as the final field, after the account.
		return "c!" + mBase.getFullAccount() + "!" + MainPlayer.getInstance().mPlayerData.getFullJSON().toString();
	}
	
	// ==========================================================
	// [ user ] [ maxStage ]
	// ==========================================================
	static public String uploadPlayerStageInfo(int aMaxStage)
	{
		return "d!" + mBase.getFullAccount() + "!" + aMaxStage;
	}
	
	// ==========================================================
	// Get others character Info in Stage
	// ==========================================================
	static public String getPlayerInStage(int aAreaID, int aStageID)
	{
		// Takes area and stage only, with no account, for example "e!2!3".
		return "e!" + aAreaID + "!" + aStageID;
	}
	
	// ==========================================================
	// Character Info
	// ==========================================================
	static public String sendCharInfo()
	{
		return "q!" + mBase.getFullAccount();
	}

	// ==========================================================
	// Move
	// ==========================================================
	static public String moveLeft()
	{
		// The direction is encoded as -1 for left and 1 for right. The incoming "f" handler in
		// GameClient reads the same value, where 0 means stop.
		return "f!-1";
	}	
	
	static public String moveRight()
	{
		return "f!1";
	}	
	
	static public String stopMove(float aY)
	{
		// The int cast truncates toward zero, so 123.9 is sent as "f!0,123".
		return "f!" + 0 + "," + (int)aY;
	}
	
	static public String jump()
	{
		return "h";
	}	
	
	static public String ready()
	{
		return "a";
	}
	
	static public String start()
	{
		return "d";
	}	
	
	static public String normalAttack()
	{
		return "i";
	}
	
	static public String skill()
	{
		// The skill slot is fixed at 0.
		return "j!0";
	}
	
	static public String usePotion(int aItemID)
	{
		return "s!" + aItemID;
	}
	
	static public String playerDie(float aY)
	{
		// Uses the same truncation as stopMove: 80.7 is sent as "l!80".
		return "l!" + (int)aY;
	}
	
	static public String gameOver()
	{
		return "e";
	}	
	
	static public String emotion(int aEmotionID)
	{
		return "o!" + aEmotionID;
	}	
	
	static public String newRoom(int aAreaID, int aStageID, int aRoomID)
	{
		// Room commands use two-character codes. For example, newRoom(2, 3, 7) gives "a1!2!3!7".
		return "a1!" + aAreaID + "!" + aStageID + "!" + aRoomID;
	}
	
	static public String joinRoom(int aRoomID)
	{
		return "b1!" + aRoomID;
	}


}
