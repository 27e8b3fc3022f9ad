/*
 * Keeps the game's single connection to the battle server and turns each incoming command string
 * into scene, room and player changes. The constructor installs a handler on the base client.
 * Connect events go to an optional IConnectHandler, results are split on "!" and dispatched by
 * their first token, and failures or unexpected closes show a message window. Per-player commands
 * look up a controller by control ID and do nothing when none matches. The parser's mIsGameStart
 * guards the switch into GameScene and is cleared whenever a room is entered with "c1".
 */
package com.welmelor.bigRpg2.network;

import com.welmelor.bigRpg2.character.monster.MonsterMgr;
import com.welmelor.bigRpg2.character.player.MainPlayer;
import com.welmelor.bigRpg2.character.player.PlayerCtrl;
import com.welmelor.bigRpg2.character.player.PlayerCtrlMgr;
import com.welmelor.bigRpg2.character.player.PlayerData;
import com.welmelor.bigRpg2.hud.OkWindow;
import com.welmelor.bigRpg2.item.Potion;
import com.welmelor.bigRpg2.scene.GameScene;
import com.welmelor.bigRpg2.scene.RoomScene;
import com.welmelor.bigRpg2.scene.StageScene;
import com.welmelor.bigRpg2.scene.VillageScene;
import com.welmelor.bigRpg2.system.Values;
import com.welmelor.lib.YoActivity;
import com.welmelor.lib.YoScene;
import com.welmelor.lib.network.YoClient;
import com.welmelor.lib.util.YoSpeedCalculator;

import org.anddev.andengine.entity.modifier.MoveXModifier;

final public class GameClient extends YoClient
{

	// ==========================================================
	// Fields
	// ==========================================================

	IConnectHandler mHandler;
	/**
	 * Reset to false on every connect; if it is still false when the connection closes, the close
	 * is treated as a lost connection.
	 */
	public boolean mIsNormalClose = false;

	// ==========================================================
	// Constructors
	// ==========================================================
	public GameClient()
	{
		super("203.0.113.10" , 4221 , true , null);
		// super.mHandler is the base client's callback; the unqualified mHandler used below is
		// this class's IConnectHandler field, which hides it.
		super.mHandler = new YoClientHandler()
		{
			@Override
			public void onConnected(YoClient aClient)
			{
				mIsNormalClose = false;
				if (mHandler != null)
				{
					mHandler.onConnect(aClient);
				}
			}
			
			@Override
			public void onGetResult(YoClient aClient, String aResult)
			{
				// The parser is created on the first result and then reused, so its start flag and
				// registry persist across messages.
				if (BattleCmdParser.instance == null)
				{
					BattleCmdParser.instance = new BattleCmdParser();
				}
				final BattleCmdParser iParser = BattleCmdParser.instance;
				// A bare "e1" reply is ignored before any splitting.
				if (aResult.equals("e1"))
				{
					return;
				}
				
				// Arguments follow the code, separated by "!", and most handlers split split[1]
				// again on ",". A missing part throws ArrayIndexOutOfBoundsException, and a
				// non-numeric part makes Integer.valueOf throw NumberFormatException.
				String[] split = aResult.split("!");
				String vCmd = split[0];
				

				// The payload is "controlID,moveType[,x]". A moveType of -1 or 1 starts movement;
				// 0 stops it and slides the entity to x.
				if (vCmd.equals("f"))
				{
					String[] vTemp = split[1].split(",");
					
					final int controlID =  Integer.valueOf(vTemp[0]);
					final int xMoveType =  Integer.valueOf(vTemp[1]);
					final PlayerCtrl iPlayerCtrl = iParser.mPlayerMgr.getPlayerByCtrlID(controlID);
					if (iPlayerCtrl != null)
					{
						iPlayerCtrl.move(xMoveType);
						
						if (xMoveType == 0)
						{
							int x = Integer.valueOf(vTemp[2]);
							// The distance from the entity's current x to the target is passed as
							// the last argument, so a player 40 units away gets the time for 40
							// units at the base move speed.
							float vTime = YoSpeedCalculator.getTime(Values.MoveSpeed._getOriginalValue(), 1, Math.abs(iPlayerCtrl.mPlayerEntity.getX() - x));
							// When the entity is already at x the time is 0, so it is raised to
							// 0.01 to give the modifier a positive duration.
							if (vTime <= 0)
							{
								vTime = 0.01F;
							}
							iPlayerCtrl.mPlayerEntity.registerEntityModifier(new MoveXModifier(vTime ,iPlayerCtrl.mPlayerEntity.getX(), x));
						}

					}
				}
				else if (vCmd.equals("h")) // Jump
				{
					String[] vTemp = split[1].split(",");
					
					final int controlID =  Integer.valueOf(vTemp[0]);
					final PlayerCtrl iPlayerCtrl = iParser.mPlayerMgr.getPlayerByCtrlID(controlID);
					if (iPlayerCtrl != null)
					{
						iPlayerCtrl.mPlayerEntity.jump();
					}
				}
				else if (vCmd.equals("i")) // NormalAttack
				{					
					final int controlID =  Integer.valueOf(split[1]);
					final PlayerCtrl iPlayerCtrl = iParser.mPlayerMgr.getPlayerByCtrlID(controlID);
					if (iPlayerCtrl != null)
					{
						iPlayerCtrl.mPlayerEntity.attack();
					}
				}
				else if (vCmd.equals("j")) // Skill
				{
					String[] vTemp = split[1].split(",");
					
					final int controlID =  Integer.valueOf(vTemp[0]);
					int skillID =  Integer.valueOf(vTemp[1]);
					
					final PlayerCtrl iPlayerCtrl = iParser.mPlayerMgr.getPlayerByCtrlID(controlID);
					if (iPlayerCtrl != null)
					{
						iPlayerCtrl.mPlayerEntity.useSkill();
					}
				}	
				else if (vCmd.equals("d"))
				{
					// Repeated start commands switch to GameScene only once, until "c1" clears the
					// flag.
					if (!iParser.mIsGameStart)
					{
						iParser.mIsGameStart = true;
						YoActivity.mBaseActivity.getCurrentScene().toScene("GameScene");
					}
				}
				else if (vCmd.equals("a"))
				{
					int iTempID =  Integer.valueOf(split[1]);
					RoomScene.getInstance().setReady(iTempID);
				}
				else if (vCmd.equals("p"))
				{
					// Gives the main player its own control ID from the server, then seats it in
					// the room.
					int iTempID =  Integer.valueOf(split[1]);
					final MainPlayer iMainPlayer = MainPlayer.getInstance();
					iMainPlayer.mPlayerCtrl.setCtrlID(iTempID);
					
					RoomScene.getInstance().putRealPlayerInRoom(iMainPlayer.mPlayerData);
				}
				else if (vCmd.equals("r"))
				{
					// The payload is a comma-separated roster of "controlID-account-flag" records,
					// loaded one after another.
					iParser._loadPlayerDataFromArray(split[1].split(","), 0);
				}
				else if (vCmd.equals("q"))
				{
					// Adds a single newcomer. Unlike the "r" records, this payload has no ready
					// flag.
					final String[] vTemp2 = split[1].split(",");
					final int controlID =  Integer.valueOf(vTemp2[0]);
					final String account = vTemp2[1];
					WebCharInfoMgr.getInstance().getPlayerInfo(account + ".html", new WebCharInfoMgr.IPlayerInfoHandler()
					{
						@Override
						public void onGetPlayerInfo(PlayerData aData)
						{
							iParser.mPlayerMgr.createPlayerCtrl(controlID, aData);
							
							RoomScene.getInstance().putRealPlayerInRoom(aData );

						}
					});

				}
				else if (vCmd.equals("o"))
				{
					String[] iTemp = split[1].split(",");
					int iTempID =  Integer.valueOf(iTemp[0]);
					int emotionID =  Integer.valueOf(iTemp[1]);
					RoomScene.getInstance().setEmotion(iTempID, emotionID);
				}
				else if (vCmd.equals("l"))
				{
					String[] vTemp = split[1].split(",");
					int iTempID =  Integer.valueOf(vTemp[0]);
					PlayerCtrl iCtrl = PlayerCtrlMgr.getInstance().getPlayerByCtrlID(iTempID);
					if (iCtrl != null)
					{
						iCtrl.mPlayerEntity.die();
					}
				}
				else if (vCmd.equals("c"))
				{
					String[] vTemp = split[1].split(",");
					int iTempID =  Integer.valueOf(vTemp[0]);

					YoScene currentScene = YoActivity.getBaseActivity().getCurrentScene();
					// A leaving player is removed from the room list while waiting and logged out
					// in battle; in any other scene the command is ignored.
					if (currentScene == RoomScene.getInstance())
					{
						RoomScene.getInstance().removePlayer(iTempID);
					}
					else if (currentScene == GameScene.getInstance())
					{
						PlayerCtrl iCtrl = PlayerCtrlMgr.getInstance().getPlayerByCtrlID(iTempID);
						if (iCtrl != null)
						{
							iCtrl.mPlayerEntity.logout();
						}
					}

				}
				else if (vCmd.equals("s"))
				{
					String[] vTemp = split[1].split(",");
					int iTempID1 =  Integer.valueOf(vTemp[0]);
					int iTempID2 =  Integer.valueOf(vTemp[1]);
					
					PlayerCtrl iCtrl = PlayerCtrlMgr.getInstance().getPlayerByCtrlID(iTempID1);
					if (iCtrl != null)
					{
						// Replays another player's potion use by building a one-count Potion of
						// the received item ID and applying it to that player's entity.
						Potion vPotion = new Potion(iTempID2, 1);
						vPotion.use(iCtrl.mPlayerEntity);
					}
				}
				else if (vCmd.equals("c1"))
				{
					
					// Entering a room clears the start flag so the next "d" switches scenes again,
					// then records area, stage and room.
					iParser.mIsGameStart = false;
					
					YoActivity.getBaseActivity().getCurrentScene().toScene("RoomScene");
					
					int areaID =  Integer.valueOf(split[1]);
					int stageID =  Integer.valueOf(split[2]);
					int roomID =  Integer.valueOf(split[3]);
					
					RoomScene.getInstance().mMode = 1; 
					RoomScene.getInstance().mAreaID = areaID;
					RoomScene.getInstance().mStageID = stageID;
					RoomScene.getInstance().mRoomID = roomID;
					MainPlayer.getInstance().mCurrentRoomID = roomID;
					
					
					StageScene.getInstance().setOpenNewRoom( false );

									
					// Monsters are set up from the received area and stage before the
					// character-info request is sent.
					GameScene.getInstance().setAreaMonster(areaID, stageID, 1);
					// Sends the "q" command with this account once the room fields are set.
					GameClient.getInstance().sendMesg(CmdList.sendCharInfo());

				}
				else if (vCmd.equals("d1")) // 無效的房間ID
				{
					// From the village this only opens StageScene; from StageScene it shows a
					// message; in any other scene it does nothing.
					YoScene currentScene = YoActivity.mBaseActivity.getCurrentScene();
					if (currentScene == VillageScene.getInstance())
					{
						currentScene.toScene("StageScene");
					}
					else if (currentScene == StageScene.getInstance())
					{
						OkWindow.getInstance().show("無效的房間ID");
					}


				}
				else if (vCmd.equals("f1")) // 房間已經開打
				{				
					
					// From the village, the new-room option is enabled and StageScene opened
					// before the message is shown; from StageScene, only the option and the
					// message apply.
					YoScene currentScene = YoActivity.mBaseActivity.getCurrentScene();
					if (currentScene == VillageScene.getInstance())
					{
						
						
						StageScene.getInstance().setOpenNewRoom(true);
						
						currentScene.toScene("StageScene");
						OkWindow.getInstance().setText("房間已經開打了", "請等候結束或開新房間");
						OkWindow.getInstance().show();
					}
					else if (currentScene == StageScene.getInstance())
					{
						StageScene.getInstance().setOpenNewRoom(true);
						
						OkWindow.getInstance().setText("房間已經開打了", "請等候結束或開新房間");
						OkWindow.getInstance().show();
					}		
				}
				else if (vCmd.equals("g1")) // 隊伍已滿
				{
					// Same flow as "f1", with a different message.
					YoScene currentScene = YoActivity.mBaseActivity.getCurrentScene();
					if (currentScene == VillageScene.getInstance())
					{
						
						StageScene.getInstance().setOpenNewRoom(true);
						
						currentScene.toScene("StageScene");
						OkWindow.getInstance().setText("隊伍已滿", "請等其他玩家退出或開新房間");
						OkWindow.getInstance().show();
					}
					else if (currentScene == StageScene.getInstance())
					{
						StageScene.getInstance().setOpenNewRoom(true);
						
						OkWindow.getInstance().setText("隊伍已滿", "請等其他玩家退出或開新房間");
						OkWindow.getInstance().show();
					}		
				}
				else if (vCmd.equals("e")) // 場景解除
				{
					// Removes every monster through the shared manager.
					MonsterMgr.getInstance().killAllMonster();
				}

			}

			@Override
			public void onConnectionFail(YoClient aClient)
			{
				OkWindow.getInstance().setText("連線錯誤", "與伺服器連線中斷");
				OkWindow.getInstance().show();
			}
	
			@Override
			public void onTimeOut(YoClient aClient)
			{
				OkWindow.getInstance().setText("連線逾時", "無法連接伺服器");
				OkWindow.getInstance().show();
			}
			
			@Override
			public void onConnectionClosed()
			{
				
				// Only an unexpected close is reported. Each scene goes back to the village, and
				// RoomScene also clears its game data first.
				if (!mIsNormalClose)
				{
					YoScene currentScene = YoActivity.getBaseActivity().getCurrentScene();
					if (currentScene == GameScene.getInstance())
					{
						OkWindow.getInstance().setText("連線錯誤", "與伺服器連線中斷");
						OkWindow.getInstance().show();
						GameScene.getInstance().toScene("VillageScene");
					}
					else if (currentScene == RoomScene.getInstance())
					{
						OkWindow.getInstance().setText("連線錯誤", "與伺服器連線中斷");
						OkWindow.getInstance().show();
						RoomScene.getInstance().clearGameDataAndToScene("VillageScene");
					}
					else if (currentScene == StageScene.getInstance())
					{
						OkWindow.getInstance().setText("連線錯誤", "與伺服器連線中斷");
						OkWindow.getInstance().show();
						StageScene.getInstance().toScene("VillageScene");
					}
				}
			}
		};
	
	}

	// ==========================================================
	// Getter & Setter
	// ==========================================================
	static GameClient instance;
	/**
	 * Creates the single client on first call and returns it afterwards.
	 */
	public static GameClient getInstance()
	{
		if (instance == null)
		{
			instance = new GameClient();
		}
		return instance;
	}


	// ==========================================================
	// Methods
	// ==========================================================
	@Override
	public void reconnect()
	{
		// Clears any earlier connect callback, so a previous caller is not notified of this new
		// connection.
		mHandler = null;
		super.reconnect();
	}	
	
	public void reconnect(IConnectHandler aHandler)
	{
		// The callback is stored before reconnecting so that onConnected finds it.
		mHandler = aHandler;
		super.reconnect();
	}

	// ==========================================================
	// Inner and Anonymous Classes
	// ==========================================================
	public interface IConnectHandler
	{
		/**
		 * Called from onConnected after mIsNormalClose has been reset.
		 */
		public void onConnect(YoClient aClient);
	}
	
}
