/*
 * Gives a gacha box and uses it from the character scene. It finds the gained item as a bag entry
 * missing from a copy of the bag list taken before use. Then it checks that the box (ID 60004) is
 * gone, that the gain message names the item and its amount, and that its icon shows.
 */
package com.welmelor.bigRpg2.bag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.welmelor.bigRpg2.GameHost;
import com.welmelor.bigRpg2.item.Bag;
import com.welmelor.bigRpg2.item.BaseItem;
import com.welmelor.bigRpg2.item.Gacha;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The gacha box item opens into a random item that lands in the bag. */
@RunWith(RobolectricTestRunner.class)
public class GachaBoxTest {
	@Test
	public void theBoxGivesAnItem() throws Exception {
		Hand.intoVillage();
		final Gacha box = new Gacha();
		Hand.give(box);
		Hand.openCharScene();
		// A copy is taken because using the box changes the live list; comparing against the copy
		// picks out the new item.
		final List<BaseItem> before = new ArrayList<BaseItem>(Bag.getInstance().mItemBagPositionList);

		Hand.tapPicture(box.getIconName());
		GameHost.tapText("使用");
		assertEquals(0, Bag.getInstance().getItemAmountByID(60004));
		BaseItem gained = null;
		// Null cells are skipped; if several new items appeared, the last one found is kept.
		for (final BaseItem item : Bag.getInstance().mItemBagPositionList) {
			if (item != null && !before.contains(item)) {
				gained = item;
			}
		}
		assertNotNull(gained);
		// The message joins 獲得, a space, the name, the amount and 個; an amount of 3 ends in 3個.
		assertTrue(GameHost.texts().toString(), Hand.onHud("獲得 " + gained.getName() + gained.getAmount() + "個"));
		assertTrue(Hand.count(gained.getIconName()) > 0);
	}
}
