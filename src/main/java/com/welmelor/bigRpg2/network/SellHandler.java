/*
 * WebCharInfoMgr.sellDiamondForGold hands this to a new YoClient; once connected it sends a "d"
 * request with account, old diamond count as cash, price and amount, then closes.
 */
package com.welmelor.bigRpg2.network;

import com.welmelor.lib.network.YoClient;

public final class SellHandler extends YoClient.YoClientHandler {
	
	final WebCharInfoMgr mgr;
	private final String account;
	private final String cash;
	private final String price;
	private final String amount;
	
	public SellHandler(final WebCharInfoMgr mgr, String account, String cash, String price, String amount) {
		this.mgr = mgr;
		
		this.account = account;
		this.cash = cash;
		this.price = price;
		this.amount = amount;
	}
	
	@Override
	public void onConnected(YoClient connection) {
		// e.g. account "acc", cash "50", price "10" and amount "2" give "d!acc!50!10!2".
		connection.sendMesg("d!" + this.account + "!" + this.cash + "!" + this.price + "!" + this.amount);
		connection.closeConnection();
	}
}
