/*
 * Keeps a client-side cache of item stock values fetched from a remote trade backend and turns
 * those values into gold prices. initItemStockData sends one query per stone ID through
 * getItemStock. Replies arrive in the YoClient handler, which parses them and passes them to the
 * single current mTradeHandler, which stores them in mItemStockList. getStockPrice then reads that
 * map to price a sale and bumps the cached value. The static price formulas all derive a base of
 * 10,000,000 − value + 1, so a higher stored value gives a lower price.
 */
package com.welmelor.bigRpg2.trade;

import android.annotation.SuppressLint;
import android.util.SparseArray;

import com.welmelor.bigRpg2.item.Warehouse;
import com.welmelor.bigRpg2.network.CmdList;
import com.welmelor.bigRpg2.system.Values;
import com.welmelor.lib.network.YoClient;
import com.welmelor.lib.util.YoFloat;

/**
 * 交易所管理員<br>
 * <br> - 遠端交易後台
 */
public final class TradeMgr {

	/** 交易所所得稅 */
	YoFloat TAX_RATE = new YoFloat( 0.3f );


	/** 道具現價清單 */
	@SuppressLint( "UseSparseArrays" )
	public SparseArray<Integer> mItemStockList = new SparseArray<Integer>();


	/** 交易所 */
	static TradeMgr instance;

	/**
	 * The one shared instance is created on the first call and returned on every later call, so
	 * all stock data lives in this object.
	 */
	public static TradeMgr getInstance() {
		if( instance == null ) {
			instance = new TradeMgr();
		}
		return instance;
	}

	TradeMgr() {
	}

	/**
	 * 取得一個道具的現價<br>
	 * 適用交易所內的道具
	 * 
	 * @param itemId	欲搜尋現價的道具編號
	 * @return			現價
	 */
	public final int getStockPrice( int itemId ) {

		// 1000 is returned when the item has no cached stock yet, or when the lookup throws.
		int price = 1000;

		// 編號 40000~49999 的道具通知後台變動現價
		if( (itemId >= 40000) && (itemId < 50000) ) {
			// Items 40000–49999 report one unit sold to the backend before being priced. The price
			// itself still comes only from the local cache.
			finishTrade( itemId, 1 );
		}

		try {
			if( (mItemStockList != null) && (mItemStockList.get( itemId ) != null) ) {
				// This prices a single unit, then raises the cached value by one so the next query
				// prices one step cheaper. For example, a cached 9,999,000 gives base 1001 and
				// price (int)(1001*0.49f)=490, and the cache becomes 9,999,001.
				price = calculateSellPrice( 1, mItemStockList.get( itemId ) );
				// 提高 1 階的價格
				mItemStockList.put( itemId, mItemStockList.get( itemId ) + 1 );
			}
		} catch( Exception e ) {
			price = 1000;
		}

		return price;
	}


	/**
	 * 詢問道具目前stock
	 * 
	 * @param itemId	欲搜尋現價的道具編號
	 * @param handler	回覆資料的Handler
	 */
	public final void getItemStock( int itemId, ITradeHandler handler ) {
		// The handler field is shared, so each call replaces the previous one. Every later reply
		// goes to whichever handler was set last.
		mTradeHandler = handler;
		mClient.sendMesg( CmdList.getItemStock( itemId ) );
	}

	/**
	 * 取得交易所內石頭的stock
	 */
	public final void initItemStockData() {
		// The three families are queried from item IDs 40000, 40010 and 40100 upward. The counts
		// come from Values.getMaxCount.
		for( int i = 0; i < Values.StoneEnhanceAmount._getOriginalValue().intValue(); i++ ) {
			getItemStock( 40000 + i, new TradeMgrStockHandler( this ) );
		}
		for( int i = 0; i < Values.StoneModifyAmount._getOriginalValue().intValue(); i++ ) {
			getItemStock( 40010 + i, new TradeMgrStockHandler2( this ) );
		}
		for( int i = 0; i < Values.StoneAmount._getOriginalValue().intValue(); i++ ) {
			getItemStock( 40100 + i, new TradeMgrStockHandler3( this ) );
		}
	}

	/**
	 * 確認一筆交易交易完成, 遠端後台去變動這個道具的現價
	 * 
	 * @param itemId	欲變動現價的道具編號
	 * @param sold		外流的道具數量
	 */
	public final void finishTrade( int itemId, int sold ) {
		// When there is no client, nothing is sent and no error is reported.
		if( mClient != null ) {
			mClient.sendMesg( CmdList.modifyItemStock( itemId, sold ) );
		}
	}

	/**
	 * 開始連線到交易後台
	 * 
	 * @param handler	連線事件回覆 Handler
	 */
	public final void connect( ITradeConnectionHandler handler ) {
		mConnectionHandler = handler;
		// Once the socket connects, the YoClient callback forwards the event to the handler stored
		// here.
		mClient.connect();
	}

	/**
	 * 中斷連線到交易後台
	 */
	public final void disconnect() {
		mClient.closeConnection();
		// The handler is cleared, so a connect event that arrives late is not forwarded.
		mConnectionHandler = null;
	}

	/** 遠端交易後台連線事件 Handler */
	ITradeConnectionHandler mConnectionHandler;

	public interface ITradeConnectionHandler {

		public abstract void onConnected();
	}

	/** 遠端交易後台交易事件 Handler */
	ITradeHandler mTradeHandler;

	public interface ITradeHandler {

		public abstract void onGetStock( int itemId, int stock );
	}

	/**
	 *  遠端交易後台連線物件
	 */
	YoClient mClient = new YoClient( "203.0.113.10", 4222, false, new YoClient.YoClientHandler() {

		/** 成功連上交易所後台 */
		@Override
		public void onConnected( YoClient connector ) {
			if( mConnectionHandler != null ) {
				mConnectionHandler.onConnected();
			}
		}

		/** 遠端交易後台回覆交易結果 */
		@Override
		public void onGetResult( YoClient connector, String result ) {

			// Replies look like "a!<id>-<count>!<value>". Only the "a" type is handled, and the
			// third field is passed on as the stock value.
			String[] info = result.split( "!" );

			if( info[0].equals( "a" ) ) {
				String[] itemInfo = info[1].split( "-" );

				int itemId = Integer.valueOf( itemInfo[0] );// 道具ID
				int itemCount = Integer.valueOf( itemInfo[1] );// 道具數
				int buy = Integer.valueOf( info[2] );// 目前交易所現價

				// 回覆交易所內的道具現價
				mTradeHandler.onGetStock( itemId, buy );
			}
		}

		/** 連線失敗, 不通知 */
		@Override
		public void onConnectionFail( YoClient connector ) {
		}

		/** 連線逾時, 不通知 */
		@Override
		public void onTimeOut( YoClient connector ) {
		}
	} );

// Static
	/**
	 * 計算買進鑽石道具的金錢
	 * 
	 * @param num	數量
	 * @param price	目前stock
	 * @return		金錢
	 */
	public static int calculateBuyDiamondPrice( int num, int price ) {

		// For example, price 9,999,950 and num 1 give stock 51 and price2 53. That is raised to
		// the floor of 100, then times 500 gives 50,000, which is then multiplied by num and by
		// the warehouse's diamond purchase count.
		int stock = 10000000 - price + 1;

		int price2 = stock + num + 1;
		if( price2 < 100 ) {
			price2 = 100;
		}

		price2 = price2 * 500; // 500倍
		// 超過i億
		if( (price2 < 0) ) {
			price2 = 100000000;
		} else if( price2 > 100000000 ) {
			price2 = 100000000;
		}

		price2 = price2 * num * Warehouse.getInstance().getDiamondPurchaseTime();

		return price2;
	}

	/**
	 * 計算販賣道具的金錢
	 * 
	 * @param num	數量
	 * @param price	目前stock
	 * @return		金錢
	 */
	public static int calculateSellPrice( int num, int price ) {
		// The unit price is clamped to the range 1..100,000. A cached value above 10,000,000 makes
		// the base negative and yields 1.
		int stock = 10000000 - price + 1;

		// 常數用
		int price2 = ((int)(stock * 0.49f));

		if( price2 <= 0 ) {
			price2 = 1;
		} else if( price2 > 100000 ) {
			price2 = 100000;
		}

		price2 = price2 * num;

		return price2;
	}

	/**
	 * 計算買進道具的金錢
	 * 
	 * @param num	數量
	 * @param price	目前stock
	 * @return		金錢
	 */
	public static int getBuyPrice( int num, int price ) {
		// For example, price 9,000,000 and num 2 give stock 1,000,001 and price2 1,000,004, which
		// is inside the 100..10,000,000 range, so the total is 2,000,008.
		int stock = 10000000 - price + 1;

		int price2 = stock + num + 1;
		if( price2 < 100 ) {
			price2 = 100;
		} else if( price2 > 10000000 ) {
			price2 = 10000000;
		}

		price2 = price2 * num;

		return price2;
	}
}
