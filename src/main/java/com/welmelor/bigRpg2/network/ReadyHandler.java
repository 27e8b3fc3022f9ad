/*
 * Sends "n!<account>:<value>" with the manager's own account rather than a passed one, then
 * closes; WebCharInfoMgr.uploadError creates it with a key as value.
 */
package com.welmelor.bigRpg2.network;

import com.welmelor.lib.network.YoClient;

public final class ReadyHandler extends YoClient.YoClientHandler {
	
	final WebCharInfoMgr mgr;
	private final String value;
	
	public ReadyHandler(final WebCharInfoMgr mgr, String value) {
		this.mgr = mgr;		
		this.value = value;
	}
	
	@Override
	public void onConnected(YoClient connection) {
		connection.sendMesg("n!" + mgr.mAccount + ":" + this.value);
		connection.closeConnection();
	}
}
