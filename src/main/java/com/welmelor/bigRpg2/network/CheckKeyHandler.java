/*
 * Sends a "g" request for WebCharInfoMgr.addPlayerGold, carrying the account, current warehouse
 * gold, the check price and its key, and closes the connection right after sending.
 */
package com.welmelor.bigRpg2.network;

import com.welmelor.lib.network.YoClient;

public final class CheckKeyHandler extends YoClient.YoClientHandler {
	
	final WebCharInfoMgr mgr;
	private final String account;
	private final String cash;
	private final int checkPrice;
	private final String checkKey;
	
	public CheckKeyHandler(WebCharInfoMgr mgr, String account, String cash, int checkPrice, String checkKey) {
		this.mgr = mgr;
		
		this.account = account;
		this.cash = cash;
		this.checkPrice = checkPrice;
		this.checkKey = checkKey;
	}
	
	@Override
	public void onConnected(YoClient connection) {
		// The key follows the price after ':' rather than '!', e.g. "g!acc!900!500:k1".
		connection.sendMesg("g!" + account + "!" + cash + "!" + checkPrice + ":" + checkKey);
		connection.closeConnection();
	}
}
