/*
 * Sends an "f" request of account, cash and an int check price once the connection opens, then
 * closes it; WebCharInfoMgr.buyCheck creates it with the old gold as cash.
 */
package com.welmelor.bigRpg2.network;

import com.welmelor.lib.network.YoClient;

public final class CheckAmountHandler extends YoClient.YoClientHandler {
	
	final WebCharInfoMgr mgr;
	
	private final String account;
	private final String cash;
	private final int checkPrice;
	
	public CheckAmountHandler(final WebCharInfoMgr mgr, String account, String cash, int checkPrice) {
		this.mgr = mgr;
		
		this.account = account;
		this.cash = cash;
		this.checkPrice = checkPrice;
	}
	
	@Override
	public void onConnected(YoClient connection) {
		// The int price is written in decimal, e.g. account "acc", cash "1200" and 500 give
		// "f!acc!1200!500".
		connection.sendMesg("f!" + this.account + "!" + this.cash + "!" + this.checkPrice);
		connection.closeConnection();
	}
}
