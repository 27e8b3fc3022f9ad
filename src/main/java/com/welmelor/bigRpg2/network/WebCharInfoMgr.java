/*
 * Singleton that reports player data, trade and currency events to the game server and reads other
 * players' info back. Each call opens a new YoClient with a one-shot handler that sends a single
 * line on connect, and most of them close right after; message shapes live in the handler classes
 * or CmdList. Port 4225 serves player info and stage calls, 4110 the log and currency calls, and
 * 4125 only ban, while getPlayerInfo(String, ...) fetches a stored file over HTTP. mAccount is
 * read once at construction and used by handlers that need the current player's account.
 */
package com.welmelor.bigRpg2.network;

import android.util.Log;

import com.welmelor.bigRpg2.JSONParser;
import com.welmelor.bigRpg2.character.player.PlayerData;
import com.welmelor.bigRpg2.item.Equipment;
import com.welmelor.bigRpg2.item.Warehouse;
import com.welmelor.bigRpg2.scene.CharScene;
import com.welmelor.bigRpg2.scene.GameScene;
import com.welmelor.bigRpg2.scene.QuestScene;
import com.welmelor.bigRpg2.scene.ShopScene;
import com.welmelor.bigRpg2.scene.VillageScene;
import com.welmelor.lib.YoActivity;
import com.welmelor.lib.network.YoClient;
import com.welmelor.lib.network.YoWebAccessor;

public final class WebCharInfoMgr {
	
	/**
	 * Host for every YoClient created here; the web fetch in getPlayerInfo builds its URL from a
	 * fixed string and is not affected by this field.
	 */
	public String mBigRpg2IP = "203.0.113.10";
	
	static WebCharInfoMgr instance;
	
	/**
	 * Read once in the constructor, so a later account change in the activity is not picked up;
	 * handlers in this package read it directly.
	 */
	String mAccount;
	
	/**
	 * Cleared by the first upload that connects, so uploadPlayerInfo sends nothing more until this
	 * is set back to true.
	 */
	public boolean mCanUploadPlayerInfo = true;
	
	public static WebCharInfoMgr getInstance() {
		// The base activity must be available at the first call, since the constructor reads the
		// account from it.
		if (instance == null) {
			instance = new WebCharInfoMgr();
		}
		return instance;
	}
	
	private WebCharInfoMgr() {
		mAccount = YoActivity.getBaseActivity().getFullAccount();
	}
	
	public void uploadPlayerInfo() {
		if (mCanUploadPlayerInfo) {
			new YoClient(mBigRpg2IP, 4225, true, new YoClient.YoClientHandler() {
				
				@Override
				public void onConnected(YoClient c) {
					// Cleared inside onConnected rather than before connecting, so a connection
					// that never opens leaves uploads enabled.
					mCanUploadPlayerInfo = false;
					c.sendMesg(CmdList.uploadPlayerInfo());
					c.closeConnection();
				}
			});
		}
	}
	
	/**
	 * Maps the five known scene singletons to short labels and falls back to the scene's mName for
	 * any other scene.
	 */
	public static String getCurrScene() {
		String scene = "";
		
		if (YoActivity.getBaseActivity().getCurrentScene() == ShopScene.getInstance()) scene = "Shop";
		else if (YoActivity.getBaseActivity().getCurrentScene() == CharScene.getInstance()) scene = "Char";
		else if (YoActivity.getBaseActivity().getCurrentScene() == QuestScene.getInstance()) scene = "Quest";
		else if (YoActivity.getBaseActivity().getCurrentScene() == VillageScene.getInstance()) scene = "Village";
		else if (YoActivity.getBaseActivity().getCurrentScene() == GameScene.getInstance()) scene = "Game";
		else scene = YoActivity.getBaseActivity().getCurrentScene().mName;
		
		return scene;
	}
	
	public void ban(final String account) {
		new YoClient(this.mBigRpg2IP, 4125, true, new YoClient.YoClientHandler() {
			
			@Override
			public void onConnected(YoClient c) {
				// Sends "<account>!-2" with no command prefix, and the connection stays open after
				// sending.
				c.sendMesg(account + "!" + -2);
			}
		});
	}
	
	/*************************************************
	 * 				Check information 				 *
	 *************************************************/
	
	public void logTradeCheck(final String key, final String value, final String produce) {
		new YoClient(this.mBigRpg2IP, 4110, true, new YoClient.YoClientHandler() {
			
			@Override
			public void onConnected(YoClient c) {
				// Value and produce are joined with ':' rather than '!', e.g. "h!k!v:p".
				c.sendMesg("h!" + key + "!" + value + ":" + produce);
				c.closeConnection();
			}
		});
	}
	
	public void logMoneyPlayer(final String key, final String value, final String kill, final String gift) {
		new YoClient(this.mBigRpg2IP, 4110, true, new YoClient.YoClientHandler() {
			
			@Override
			public void onConnected(YoClient c) {
				// The scene label is read when the connection opens, not when this method was
				// called.
				c.sendMesg("i!" + key + "!" + value + "!" + kill + "!" + gift + "!" + WebCharInfoMgr.getCurrScene());
				c.closeConnection();
			}
		});
	}
	
	/*************************************************
	 * 				Check all money 				 *
	 *************************************************/
	
	public void logCheckAllMoney(final String key, final String value, final String lv, final String total) {
		new YoClient(this.mBigRpg2IP, 4110, true, new YoClient.YoClientHandler() {
			
			@Override
			public void onConnected(YoClient c) {
				c.sendMesg("l!" + key + "!" + value + "!" + lv + "!" + total);
				c.closeConnection();
			}
		});
	}
	
	public void logCheckEquip(final String data) {
		new YoClient(this.mBigRpg2IP, 4110, true, new YoClient.YoClientHandler() {
			
			@Override
			public void onConnected(YoClient c) {
				// Uses the stored mAccount, so callers pass only the data.
				c.sendMesg("o!" + mAccount + "!" + data);
				c.closeConnection();
			}
		});
	}
	
	public void logTradEquip(final String sellorBuy, final Equipment equip, final String price) {
		new YoClient(this.mBigRpg2IP, 4110, true, new YoClient.YoClientHandler() {
			
			@Override
			public void onConnected(YoClient c) {
				// sellorBuy is prefixed straight onto the name, e.g. "x", "Sword", level 3, total
				// 40 and price "100" give "p!acc!xSword+3:40,100".
				c.sendMesg("p!" + mAccount + "!" + sellorBuy + equip.getName() + "+" + equip.getEnhancedLevel() + ":" + equip.getTotalAttributeValue() + "," + price);
				c.closeConnection();
			}
		});
	}
	
	public void logTradeItem(final String itemInfo, final String tradeInfo) {
		new YoClient(this.mBigRpg2IP, 4110, true, new YoClient.YoClientHandler() {
			
			@Override
			public void onConnected(YoClient c) {
				c.sendMesg("m!" + itemInfo + "!" + tradeInfo);
				c.closeConnection();
			}
		});
	}
	
	/**
	 * This and the wrappers below each open a fresh connection on port 4110 and pass their
	 * arguments unchanged to one handler class that builds the message.
	 */
	public void buyCheck(String account, String oldGold, int checkPrice) {
		new YoClient(this.mBigRpg2IP, 4110, true, new CheckAmountHandler(this, account, oldGold, checkPrice));
	}
	
	public void addPlayerGold(int price, String checkKey) {
		// Gold is read from the warehouse at call time and turned into a string with + "".
		new YoClient(this.mBigRpg2IP, 4110, true, new CheckKeyHandler(this, mAccount, Warehouse.getInstance().getGold() + "", price, checkKey));
	}
	
	public void sellDiamondForGold(String account, String oldDiamond, String price, String amount) {
		new YoClient(this.mBigRpg2IP, 4110, true, new SellHandler(this, account, oldDiamond, price, amount));
	}
	
	public void modifyGoldAmount(String account, String oldGold, String price, String haveDiamond) {
		new YoClient(this.mBigRpg2IP, 4110, true, new CheckPriceHandler(this, account, oldGold, price, haveDiamond));
	}
	
	public void modifyDiamondAmount(String account, String cash, String price, String amount) {
		new YoClient(this.mBigRpg2IP, 4110, true, new BuyHandler(this, account, cash, price, amount));
	}
	
	public void addNameToLegend(String account, String haveDiamond, String haveGold, String addGold) {
		new YoClient(this.mBigRpg2IP, 4110, true, new AddGoldHandler(this, account, haveDiamond, haveGold, addGold));
	}
	
	public void uploadError(String key) {
		// ReadyHandler formats the key as "n!<account>:<key>".
		new YoClient(this.mBigRpg2IP, 4110, true, new ReadyHandler(this, key));
	}
	
	/**
	 * Sends the player's level, on the character info port like uploadPlayerInfo.
	 */
	public void updatePlayerInfo(int level) {
		// The level becomes StageInfoHandler's maxStage, which CmdList.uploadPlayerStageInfo turns
		// into the message.
		new YoClient(mBigRpg2IP, 4225, true, new StageInfoHandler(this, level));
	}
	
	/**
	 * Get player info from BigRpg2 server by the designate file name
	 * @param account File name of the player's info, the account followed by a 5-character extension
	 * @param hndlr callback to use on getting player info
	 */
	public void getPlayerInfo(final String account, final IPlayerInfoHandler hndlr) {
		Log.e("WebCharInfoMgr", "getFile:" + account);
		// The file name is appended to a fixed web path exactly as given.
		YoWebAccessor web = new YoWebAccessor("http://203.0.113.10/games/public_html/game/bigRpg2/playerInfo/" + account);
		web.getHTML(new YoWebAccessor.YoWebUpdateHandler() {
			@Override
			public void onGetResult(String mesg) {
				PlayerData data = JSONParser.getInstance().parseFullPlayer(mesg);
				// Drops the last five characters, e.g. "player1.html" becomes account "player1"; a
				// name shorter than five characters makes substring throw.
				data.mAccount = account.substring(0, account.length() - 5);
				hndlr.onGetPlayerInfo(data);
			}
		});
	}
	
	/**
	 * Get the players whose level is in [min, max] from BigRpg2 server, then each one's info
	 * @see getPlayerInfo(String, IPlayerInfoHandler)
	 */
	public void getPlayerInfo(int min, int max, final IPlayerInfoHandler hndlr) {
		// PlayerInStageHandler lists the matching files and schedules one getPlayerInfo(String,
		// ...) per file, the first after 1 second and each next 0.5 seconds later, so hndlr may
		// fire several times.
		new YoClient(mBigRpg2IP, 4225, true, new PlayerInStageHandler(this, min, max, hndlr));
	}
	
	/**
	 * callback on getting player info from BigRpg2 server
	 * @see getPlayerInfo(String, IPlayerInfoHandler)
	 *
	 */
	public interface IPlayerInfoHandler {
		/**
		 * Call after received a completed player info
		 * @param data Player info
		 */
		void onGetPlayerInfo(PlayerData data);
	}
}
