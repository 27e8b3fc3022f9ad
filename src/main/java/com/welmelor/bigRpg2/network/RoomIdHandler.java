/*
 * On connect, sends the manager's account and a room id as "q!<account>!<roomId>", e.g.
 * "q!acc!123", then closes the connection without reading any reply.
 */
package com.welmelor.bigRpg2.network;

import com.welmelor.lib.network.YoClient;

public final class RoomIdHandler extends YoClient.YoClientHandler {
	
	final WebCharInfoMgr mgr;
	private final String roomId;
	
	public RoomIdHandler(final WebCharInfoMgr mgr, String roomId) {
		this.mgr = mgr;
		this.roomId = roomId;
	}
	
	@Override
	public void onConnected(YoClient connection) {
		connection.sendMesg("q!" + mgr.mAccount + "!" + this.roomId);
		connection.closeConnection();
	}
	
}
