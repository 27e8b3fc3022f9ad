/*
 * Receives stock replies for the enhance-stone queries and writes each value into TradeMgr's
 * shared stock map under its item ID.
 */
package com.welmelor.bigRpg2.trade;

/**
 * 接收stock回覆事件
 */
public final class TradeMgrStockHandler implements TradeMgr.ITradeHandler {

	final TradeMgr mTradeMgr;

	public TradeMgrStockHandler( TradeMgr tradeMgr ) {
		this.mTradeMgr = tradeMgr;
	}

	@Override
	public void onGetStock( int itemId, int buy ) {
		mTradeMgr.mItemStockList.put( itemId, buy );
	}
}
