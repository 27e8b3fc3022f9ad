/*
 * Keeps one shared socket client for player-to-player trading and turns each server line into
 * calls on PlayerTradeScene and dialog windows. A line is split on '!' with the first field as a
 * one-letter command, and item payloads are split again on '#'. The inner handler installed in the
 * constructor does the parsing, while the outer mHandler is an optional callback that
 * reconnect(hndlr) sets, plain reconnect() clears, and each successful connect invokes.
 * mIsNormalClose marks closes the client starts itself, so onConnectionClosed shows a disconnect
 * error and leaves the trade scene only for the other closes.
 */
package com.welmelor.bigRpg2.network;

import com.welmelor.bigRpg2.JSONParser;
import com.welmelor.bigRpg2.hud.OkWindow;
import com.welmelor.bigRpg2.hud.PlayerTradeWindow;
import com.welmelor.bigRpg2.item.Check;
import com.welmelor.bigRpg2.item.Equipment;
import com.welmelor.bigRpg2.item.Potion;
import com.welmelor.bigRpg2.item.Stone;
import com.welmelor.bigRpg2.scene.PlayerTradeScene;
import com.welmelor.lib.YoActivity;
import com.welmelor.lib.YoScene;
import com.welmelor.lib.network.YoClient;

public final class PlayerTradeClient extends YoClient {
	
	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	static PlayerTradeClient instance;
	/**
	 * This caller callback hides the inherited handler field of the same name, which is why the
	 * constructor assigns super.mHandler explicitly.
	 */
	GameClient.IConnectHandler mHandler;
	
	/**
	 * Set true only just before the busy-player, unknown-room and duplicate-room closes, and reset
	 * to false on every connect.
	 */
	public boolean mIsNormalClose = false;
	
	public static PlayerTradeClient getInstance() {
		if (instance == null) instance = new PlayerTradeClient();
		return instance;
	}

	public PlayerTradeClient() {
		super("203.0.113.10", 4113, false, null);
		
		// Assigned after super() because the anonymous handler uses this instance's fields, which
		// Java does not allow inside the super() call.
		super.mHandler = new YoClientHandler() {

			@Override
			public void onConnected(YoClient c) {
				// Reset so a close after a fresh connection counts as unexpected until a command
				// marks it otherwise.
				mIsNormalClose = false;
				if (mHandler != null) mHandler.onConnect(c);
			}

			@Override
			public void onConnectionFail(YoClient client) {
				OkWindow.getInstance().setText("連線錯誤", "與伺服器連線中斷");
				OkWindow.getInstance().show();
			}

			@Override
			public void onTimeOut(YoClient client) {
				OkWindow.getInstance().setText("連線逾時", "無法連接伺服器");
				OkWindow.getInstance().show();
			}

			@Override
			public void onGetResult(YoClient c, String result) {
				PlayerTradeClient client = PlayerTradeClient.this;
				// A reply of exactly "e1" is ignored; every other line is parsed as a command.
				if (!result.equals("e1")) {
					String[] arr = result.split("!");
					
					String cmd = arr[0];
					
					// someone added new trading item
					if (cmd.equals("a")) {
						// Format "a!<slot>!<itemId>#<data>": slot is the opponent's trading-list
						// index the item goes to.
						int otherIndex = Integer.valueOf(arr[1]);
						String[] item = arr[2].split("#");					
						
						int itemId = Integer.valueOf(item[0]);
						
						// 9997 marks a check whose data is "<price>#<key>", e.g. "a!2!9997#500#k1"
						// puts a Check worth 500 with key k1 in slot 2.
						if (itemId == 9997) {
							// other player added check, and add check to trading list
							int checkPrice = Integer.valueOf(item[1]);
							String checkKey = item[2];
							Check c2 = new Check(checkPrice);
							c2.mCheckKey = checkKey;
							PlayerTradeScene.getInstance().setOtherTradingList(otherIndex, c2);
						}
						else if (itemId < 9000) {
							// other player added equip, and add equip to trading list
							String json = item[1];
							// Ids below 9000 are equipment, and the data field is its JSON.
							Equipment e = JSONParser.getInstance().parseEquipment(json);
							PlayerTradeScene.getInstance().setOtherTradingList(otherIndex, e);
						}
						else {
							// other player added potion or stone
							int amount = Integer.valueOf(item[1]);
							// Other ids carry an amount: up to 20017 they become potions, up to
							// 41100 stones, and higher ids add nothing, e.g. "a!0!20001#3" adds 3
							// of potion 20001.
							if (itemId <= 20017) PlayerTradeScene.getInstance().setOtherTradingList(otherIndex, new Potion(itemId, amount));
							else if (itemId <= 41100) PlayerTradeScene.getInstance().setOtherTradingList(otherIndex, new Stone(itemId, amount));
						}
					}
					
					// someone removed his traded item
					else if (cmd.equals("m")) {
						// Format "m!<slot>": clears that slot of the opponent's list.
						int index = Integer.valueOf(arr[1]);
						// other player removed added equip, and remove equip from trading list
						PlayerTradeScene.getInstance().removeOtherTradingList(index);
					}
					
					// exchange the traded items
					else if	(cmd.equals("d")) {
						PlayerTradeScene.getInstance().exchangeItem();
					}
					else if (cmd.equals("n")) {
						// "n" and "o" turn the opponent's ready flag off and on.
						PlayerTradeScene.getInstance().setOpponentReady(false);
					}
					
					else if (cmd.equals("o")) {
						PlayerTradeScene.getInstance().setOpponentReady(true);
					}
					
					else if (cmd.equals("l")) {
						// others don't have any empty space for your trading items
						PlayerTradeScene.getInstance().showOtherFullBagError();
					}
					
					else if (cmd.equals("e")) {
						// "e!<roomId>" answers a room this client created: it becomes host, stores
						// the id and switches to the trade scene.
						String roomId = arr[1];
						PlayerTradeScene scene = PlayerTradeScene.getInstance();
						scene.setRoomId(roomId);
						scene.setHost(true);
						
						YoActivity.mBaseActivity.getCurrentScene().toScene("PlayerTradeScene");
					}
					
					else if (cmd.equals("i")) {
						// "i!<account>!<contact>" means this client joined as guest; the trade and
						// OK windows are hidden before the scene switch.
						PlayerTradeWindow.getInstance().hide();
						OkWindow.getInstance().hide();
						
						String otherAccount = arr[1];
						String opponentContact = arr[2];
						PlayerTradeScene scene = PlayerTradeScene.getInstance();
						scene.setHost(false);
						scene.setOpponentName(otherAccount, opponentContact);
						
						YoActivity.mBaseActivity.getCurrentScene().toScene("PlayerTradeScene");
					}
					
					// the other player is already trading with someone else
					else if (cmd.equals("h")) {
						// Set before closing so onConnectionClosed treats this close as intended
						// and skips its error dialog and scene change; "g" and "q" below follow
						// the same order.
						mIsNormalClose = true;
						OkWindow.getInstance().setText("交易進行中", "該玩家正在與其他玩家進行交易");
						OkWindow.getInstance().show();
						client.closeConnection();
					}
					// client typed wrong room id
					else if (cmd.equals("g")) {
						mIsNormalClose = true;
						OkWindow.getInstance().setText("找不到ID", "請確認是否輸入正確交易ID");
						OkWindow.getInstance().show();
						client.closeConnection();
					}
					
					// opponent lost connection
					else if (cmd.equals("c")) {
						OkWindow.getInstance().setText("交易中斷", "對方失去連線");
						OkWindow.getInstance().show();
						// Neither a close nor a change of mIsNormalClose happens here; only the
						// scene reacts.
						PlayerTradeScene.getInstance().onOpponentDisconnect();
					}
					
					// opponent joined the room
					else if (cmd.equals("j")) {
						String otherAccount = arr[1];
						String opponentContact = arr[2];
						// Host-side counterpart of "i", with name and contact in the same field
						// order.
						PlayerTradeScene.getInstance().setOpponentName(otherAccount, opponentContact);
						PlayerTradeScene.getInstance().onOpponentConnect();
					}
					
					// room id is already in use
					else if (cmd.equals("q")) {
						client.mIsNormalClose = true;
						
						OkWindow.getInstance().setText("房間號碼重複", "請輸入其他號碼");
						OkWindow.getInstance().show();
						client.closeConnection();
					}
					
					else if (cmd.equals("r")) {
						PlayerTradeScene.getInstance().recvItemOk();
					}
				}
			}

			@Override
			public void onConnectionClosed() {
				// For unexpected closes the player goes back to VillageScene only if the trade
				// scene is showing; other scenes stay put.
				if (!mIsNormalClose) {
					OkWindow.getInstance().setText("連線錯誤", "與伺服器連線中斷");
					OkWindow.getInstance().show();
					YoScene currScene = YoActivity.getBaseActivity().getCurrentScene();
					if (currScene == PlayerTradeScene.getInstance()) {
						currScene.toScene("VillageScene");
					}
				}
			}
			
		};
	}
	
	@Override
	public void reconnect() {
		// Clears the caller callback so the next connect notifies only the built-in handler.
		mHandler = null;
		super.reconnect();
	}
	
	/**
	 * reconnect to the server with designate callback handler
	 * @param hndlr Callback to use
	 */
	public void reconnect(GameClient.IConnectHandler hndlr) {
		// Set before super.reconnect so the callback is in place when onConnected runs.
		mHandler = hndlr;
		super.reconnect();
	}
}
