/*
 * Buys three ways in the offline shop with a new character holding 21000 gold and one diamond, and
 * after each purchase checks the bag's gold or diamonds and the count held.
 */
package com.welmelor.bigRpg2.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welmelor.bigRpg2.GameHost;
import com.welmelor.bigRpg2.item.Bag;
import com.welmelor.bigRpg2.item.BaseItem;
import com.welmelor.bigRpg2.item.Equipment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Buying in the offline shop for gold (potions, equipment) and for a diamond (full restore). */
@RunWith(RobolectricTestRunner.class)
public class OfflineBuyTest {
	@Test
	public void goldAndDiamondPricesBuyIntoTheBag() throws Exception {
		Player.intoVillage();
		// One diamond is exactly what the last purchase spends, so the diamonds end at 0.
		Player.holding(21000, 1);
		Player.enterShop(false);

		Player.tapShopItem(20001);
		Player.pad("5");
		Player.sure();
		assertTrue(GameHost.texts().contains("數量5")); // the confirm window
		GameHost.tapText("確定");
		assertEquals(21000 - 5 * 50, Bag.getInstance().getGold());
		assertEquals(5, Player.held(20001));

		Player.tapShopItem(5000); // a belt: the shop's equipment is at most 4 stars
		// The price is read from the detail panel before buying, because the test does not fix it
		// in advance.
		final int price = Integer.parseInt(Player.shopPrice());
		Player.buy(5000, "");
		assertEquals(21000 - 5 * 50 - price, Bag.getInstance().getGold());
		Equipment belt = null;
		// Keeps the last bag slot holding item 5000 and casts it to Equipment to read its stars.
		for (final BaseItem item : Bag.getInstance().mItemBagPositionList) {
			belt = item != null && item.getItemID() == 5000 ? (Equipment) item : belt;
		}
		assertTrue(belt.getRareLevel() <= 4);

		Player.buy(20007, "");
		assertEquals(0, Bag.getInstance().getDiamond());
		assertEquals(1, Player.held(20007));
	}
}
