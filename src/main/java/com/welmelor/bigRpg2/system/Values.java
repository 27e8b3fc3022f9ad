/*
 * Holds the game's fixed limits and layout constants, each wrapped in a YoInt. Most values are
 * literal, but the item-type and attribute counts are worked out at class load by getMaxCount,
 * which reads string resources through YoActivity.mBaseActivity. So that activity must be set
 * before any code first touches Values, or those initializers fail. TradeMgr reads the three stone
 * counts to decide how many stock queries to send.
 */
package com.welmelor.bigRpg2.system;

import com.welmelor.bigRpg2.R;
import com.welmelor.lib.YoActivity;
import com.welmelor.lib.util.YoInt;

public final class Values {

	/** 檢驗檔案Hash */
	public static final YoInt SignedHash = new YoInt(  1722520522 );

	/** 最大關卡數 */
	public static final YoInt MAX_STAGE = new YoInt( 100 );

	/** 最大金錢上限 */
	public final static YoInt MAX_GOLD = new YoInt( 10000000 );

	/** 最大鑽石 上限 */
	public static final YoInt MAX_TOKEN = new YoInt( 1100 );

	/** 最大倉庫頁數 */
	public static final YoInt MAX_PAGE = new YoInt( 5 );

	/** 最大等級上限 */
	public final static YoInt MAX_LV = new YoInt( 115 );

	public static final YoInt PostionAmount = new YoInt( 8 );

	/** 限量道具數 */
	public static final YoInt CashItemAmount = new YoInt( 7 );

	/** 最大強化石數 */
	public static final YoInt StoneEnhanceAmount = new YoInt( Values.getMaxCount( R.string.itemStoneEnhance0 ) );

	/** 最大改造石數 */
	public static final YoInt StoneModifyAmount = new YoInt( Values.getMaxCount( R.string.itemStoneModify0 ) );

	/** 最大魔石數 */
	public static final YoInt StoneAmount = new YoInt( Values.getMaxCount( R.string.itemStone0 ) );

	/** 最大武器數 */
	public static final YoInt WeaponAmount = new YoInt( Values.getMaxCount( R.string.itemSword0 ) );

	/** 最大盔甲數 */
	public static final YoInt ArmorAmount = new YoInt( Values.getMaxCount( R.string.itemArmor0 ) );

	/** 最大頭盔數 */
	public static final YoInt HelmetAmount = new YoInt( Values.getMaxCount( R.string.itemHelmet0 ) );

	/** 最大手套數 */
	public static final YoInt GloveAmount = new YoInt( Values.getMaxCount( R.string.itemGlove0 ) );

	/** 最大腰帶數 */
	public static final YoInt BeltAmount = new YoInt( Values.getMaxCount( R.string.itemBelt0 ) );

	/** 最大項鍊數 */
	public static final YoInt NecklaceAmount = new YoInt( Values.getMaxCount( R.string.itemNecklace0 ) );

	/** 最大戒指數 */
	public static final YoInt RingAmount = new YoInt( Values.getMaxCount( R.string.itemRing0 ) );

	/** 最大裝備屬性數 */
	public static final YoInt EquipAttributeAmount = new YoInt( Values.getMaxCount( R.string.attributeName0 ) );

	/** 最大裝備強化等級數 */
	public static final YoInt MaxEnhanceLv = new YoInt( 100 );

	/** 角色/敵人移動速度 */
	public final static YoInt MoveSpeed = new YoInt( 180 );

	/** 裝備槽格數 */
	public final static YoInt MaxEquipSlot = new YoInt( 9 );

	/** 一頁裝備格數 */
	public final static YoInt OnePageSlot = new YoInt( 16 ); // (8*2)

	/** 初始背包頁數 */
	public final static YoInt BasicBagPage = new YoInt( 1 );

	/** 人物Y軸高 */
	public final static YoInt GamePlayerY = new YoInt( 333 );

	/** 敵人Y軸高 */
	public final static YoInt GameMonsterY = new YoInt( 335 );

	/** 道具Y軸高 */
	public final static YoInt GameItemrY = new YoInt( 335 );

	// 最大強化次數
	public final static YoInt MaxEnhance = new YoInt( 100 );

	// 擁有最大值
	public final static YoInt BasicMaxPower = new YoInt( 5 );

	// 強化增加數值
	public final static YoInt EnhanceValue = new YoInt( 1 );

	/**
	 * 取得Stirngt.Xml內相關檔名最大數
	 */
	private static int getMaxCount( int rStringID ) {
		// i ends up as the number of non-empty strings found, counting from rStringID itself.
		int i;
		// This probes rStringID, rStringID + 1, and so on, so it assumes the R.string IDs for one
		// family are consecutive. It stops at the first entry that comes back as an empty string.
		// For example, if itemStone0..itemStone4 are non-empty and the next ID returns "", the
		// result is 5.
		for( i = 0; !YoActivity.mBaseActivity.getRString( rStringID + i ).equals( "" ); i++) {
			;
		}
		// If the first ID is already empty, the loop never runs and the count is 0. The matching
		// Amount field then makes any loop that uses it do nothing.
		return i;
	}
}
