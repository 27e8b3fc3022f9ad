/*
 * Built by WebCharInfoMgr.modifyGoldAmount; on connect it sends a "c" request with account, old
 * gold as cash, price and diamond count, then closes without awaiting a reply.
 */
package com.welmelor.bigRpg2.network;

import com.welmelor.lib.network.YoClient;

public final class CheckPriceHandler extends YoClient.YoClientHandler {
	
	final WebCharInfoMgr mgr;
	
	private final String account;
	private final String cash;
	private final String price;
	private final String haveDiamond;
	
	public CheckPriceHandler(final WebCharInfoMgr mgr, String account, String cash, String price, String haveDiamond) {
		this.mgr = mgr;
		
		this.account = account;
		this.cash = cash;
		this.price = price;
		this.haveDiamond = haveDiamond;
	}
	
	@Override
	public void onConnected(YoClient connection) {
		// Wire order is account, cash, price, haveDiamond, the same order as the constructor
		// arguments.
		connection.sendMesg("c!" + this.account + "!" + this.cash + "!" + this.price + "!" + this.haveDiamond);
		connection.closeConnection();
	}
}
