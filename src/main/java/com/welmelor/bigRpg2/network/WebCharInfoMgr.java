package com.welmelor.bigRpg2.network;

import android.util.Log;

import com.welmelor.bigRpg2.JSONParser;
import com.welmelor.bigRpg2.character.player.PlayerData;
import com.welmelor.bigRpg2.item.Equipment;
import com.welmelor.bigRpg2.scene.CharScene;
import com.welmelor.bigRpg2.scene.GameScene;
import com.welmelor.bigRpg2.scene.QuestScene;
import com.welmelor.bigRpg2.scene.ShopScene;
import com.welmelor.bigRpg2.scene.VillageScene;
import com.welmelor.lib.YoActivity;
import com.welmelor.lib.network.YoClient;
import com.welmelor.lib.network.YoWebAccessor;

public final class WebCharInfoMgr {
	
	public String mBigRpg2IP = "203.0.113.10";
	
	static WebCharInfoMgr instance;
	
	String mAccount;
	
	public boolean mCanUploadPlayerInfo = true;
	
	public static WebCharInfoMgr getInstance() {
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
					mCanUploadPlayerInfo = false;
					c.sendMesg(CmdList.uploadPlayerInfo());
					c.closeConnection();
				}
			});
		}
	}
	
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
				c.sendMesg("h!" + key + "!" + value + ":" + produce);
				c.closeConnection();
			}
		});
	}
	
	public void logMoneyPlayer(final String key, final String value, final String kill, final String gift) {
		new YoClient(this.mBigRpg2IP, 4110, true, new YoClient.YoClientHandler() {
			
			@Override
			public void onConnected(YoClient c) {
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
				c.sendMesg("o!" + mAccount + "!" + data);
				c.closeConnection();
			}
		});
	}
	
	public void logTradEquip(final String sellorBuy, final Equipment equip, final String price) {
		new YoClient(this.mBigRpg2IP, 4110, true, new YoClient.YoClientHandler() {
			
			@Override
			public void onConnected(YoClient c) {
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
	 * Get player info from BigRpg2 server by the designate file name
	 * @param account File name of the player's info, the account followed by a 5-character extension
	 * @param hndlr callback to use on getting player info
	 */
	public void getPlayerInfo(final String account, final IPlayerInfoHandler hndlr) {
		Log.e("WebCharInfoMgr", "getFile:" + account);
		YoWebAccessor web = new YoWebAccessor("http://203.0.113.10/games/public_html/game/bigRpg2/playerInfo/" + account);
		web.getHTML(new YoWebAccessor.YoWebUpdateHandler() {
			@Override
			public void onGetResult(String mesg) {
				PlayerData data = JSONParser.getInstance().parseFullPlayer(mesg);
				data.mAccount = account.substring(0, account.length() - 5);
				hndlr.onGetPlayerInfo(data);
			}
		});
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
