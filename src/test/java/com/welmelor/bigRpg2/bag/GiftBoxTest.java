/*
 * Gives one gift box and uses it from the character scene, then checks that the box leaves the
 * bag, one more slot is free and gold is unchanged.
 */
package com.welmelor.bigRpg2.bag;

import static org.junit.Assert.assertEquals;

import com.welmelor.bigRpg2.GameHost;
import com.welmelor.bigRpg2.item.Bag;
import com.welmelor.bigRpg2.item.GiftBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The gift box, as the code has it: using it only uses it up. */
@RunWith(RobolectricTestRunner.class)
public class GiftBoxTest {
	@Test
	public void theBoxIsUsedUpAndGivesNothing() throws Exception {
		Hand.intoVillage();
		final GiftBox box = new GiftBox();
		Hand.give(box);
		Hand.openCharScene();
		final Bag bag = Bag.getInstance();
		final int gold = bag.getGold();
		final int free = bag.getFreeSlotCount();

		Hand.tapPicture(box.getIconName());
		GameHost.tapText("使用");
		assertEquals(0, bag.getItemAmountByID(60003));
		// The box took one cell, so using it up frees exactly that one.
		assertEquals(free + 1, bag.getFreeSlotCount());
		assertEquals(gold, bag.getGold());
		// No sprite with the box's icon stays on screen.
		assertEquals(0, Hand.count(box.getIconName()));
	}
}
