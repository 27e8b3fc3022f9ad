package com.welmelor.bigRpg2.network;

import android.util.Log;

import com.welmelor.lib.YoActivity;
import com.welmelor.lib.network.YoClient;
import com.welmelor.lib.util.tool.YoTimer;

/**
 * Asks for the players in a stage range, then schedules one getPlayerInfo call per returned file
 * name.
 */
public final class PlayerInStageHandler extends YoClient.YoClientHandler {

	final WebCharInfoMgr mgr;
	private final int stage;
	private final int maxStage;
	private final WebCharInfoMgr.IPlayerInfoHandler handler;
	
	 public PlayerInStageHandler(final WebCharInfoMgr mgr, int stage, int maxStage, WebCharInfoMgr.IPlayerInfoHandler handler) {
		 this.mgr = mgr;
		 this.stage = stage;
		 this.maxStage = maxStage;
		 this.handler = handler;
	 }
	 
	 @Override
	 public void onConnected(YoClient connection) {
		 // ask the server for the players in this stage range
		 connection.sendMesg(CmdList.getPlayerInStage(this.stage, this.maxStage));
	}
	
	 @Override
	 public void onGetResult(final YoClient c, String mesg) {
		 Log.e("WebCharInfoMgr", "getPlayerInStage = " + mesg);
		 String result = mesg;
		 
		 // the result holds the players' file names, separated by '!'
		 if (result.length() >= 10) {
			 String[] names = result.split("!");
			 
			 // fetch the players one by one: the first after 1 second, each next one 0.5 seconds later
			 float temp = 1;
			 // Starts at 1, so the text before the first '!' is never treated as a file name.
			 for (int i = 1; i < names.length; i++) {
				 final String playerFileName = names[i];
				 playerFileName.equals(new StringBuilder().append(YoActivity.mBaseActivity.getFullAccount()).append(".html").toString());
				 
				 // "null" entries are skipped and do not advance the delay, so the next real name
				 // keeps the current slot.
				 if (!playerFileName.equals("null")) {
					 new YoTimer(temp) {
						 @Override
						 public void onTimePassed() {
							 mgr.getPlayerInfo(playerFileName, handler);
							 // Stopping here makes each timer fire only once.
							 stop();
						 }
					 }.start();
					 
					 // Worked delays: the 1st, 2nd and 3rd fetched names run at 1.0, 1.5 and 2.0
					 // seconds.
					 temp += 0.5f;
				 }
			 }
			 c.closeConnection();
		 }
	 }
}
