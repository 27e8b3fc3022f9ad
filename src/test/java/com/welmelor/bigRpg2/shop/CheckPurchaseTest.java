/*
 * Buys a check (item 9997) in the offline shop. A face below 10000 is refused with a message. A
 * face of 1000000 costs 1200000 gold, leaves one check of that face in the bag, and logs an f!
 * audit line with the gold held before the purchase and the cost.
 */
package com.welmelor.bigRpg2.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.welmelor.bigRpg2.GameHost;
import com.welmelor.bigRpg2.item.Bag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A check of at least 10000 costs 1.2 times its face in gold; from 1000000 the server (4110) is told. */
@RunWith(RobolectricTestRunner.class)
public class CheckPurchaseTest {
	@Test
	public void aCheckCostsItsFaceTimesOnePointTwo() throws Exception {
		Player.intoVillage();
		Player.holding(1301000, 0);
		Player.enterShop(false);

		Player.tapShopItem(9997);
		Player.pad("9999");
		Player.sure();
		assertNotNull(GameHost.findText("最小面額10000元"));
		GameHost.tapText("確認");

		Player.buy(9997, "1000000");
		// 1.2 times 1000000 is 1200000, so 1301000 gold leaves 101000.
		assertEquals(1301000 - 1200000, Bag.getInstance().getGold());
		assertEquals(1, Player.held(9997));
		assertEquals(1000000, Bag.getInstance().getGroupItem("9997").mItemGroup.valueAt(0).getPrice());
		assertTrue(Player.audited("f!" + GameHost.ACCOUNT + "!1301000!1200000"));
	}
}
