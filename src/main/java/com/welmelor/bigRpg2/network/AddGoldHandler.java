/*
 * Holds the values of one "r" request, built by WebCharInfoMgr.addNameToLegend, and when its
 * YoClient connects sends them as one '!'-separated line, then closes the connection without
 * reading a reply.
 */
package com.welmelor.bigRpg2.network;

import com.welmelor.lib.network.YoClient;

public final class AddGoldHandler extends YoClient.YoClientHandler {
	
	final WebCharInfoMgr mgr;
	private final String account;
	private final String haveDiamond;
	private final String haveGold;
	private final String addGold;
	
	public AddGoldHandler(final WebCharInfoMgr mgr, String account, String haveDiamond, String haveGold, String addGold) {
		this.mgr = mgr;
		
		this.account = account;
		this.haveDiamond = haveDiamond;
		this.haveGold = haveGold;
		this.addGold = addGold;
	}
	
	@Override
	public void onConnected(YoClient connection) {
		// Fields go out in constructor order, e.g. account "a" with "1", "2", "3" gives
		// "r!a!1!2!3".
		connection.sendMesg("r!" + this.account + "!" + this.haveDiamond + "!" + this.haveGold + "!" + this.addGold);
		connection.closeConnection();
	}
}
