/*
 * Used by WebCharInfoMgr.updatePlayerInfo, it sends the CmdList text built from the given level
 * and closes the connection; a null connection sends nothing.
 */
package com.welmelor.bigRpg2.network;

import com.welmelor.lib.network.YoClient;

public final class StageInfoHandler extends YoClient.YoClientHandler {

	final WebCharInfoMgr mgr;
	private final int maxStage;
	
	 public StageInfoHandler(final WebCharInfoMgr mgr, int maxStage) {
		 this.mgr = mgr;
		 this.maxStage = maxStage;
	 }
	 
	 @Override
	 public void onConnected(YoClient connection) {
		 if (connection != null) {
			 connection.sendMesg(CmdList.uploadPlayerStageInfo(this.maxStage));
			 connection.closeConnection();
		 }
	 }
}
