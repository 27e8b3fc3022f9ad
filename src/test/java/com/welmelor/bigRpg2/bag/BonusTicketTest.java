/*
 * Gives a new character 12 bonus tickets under ID 60000 and opens the character scene. It checks
 * that they fill two bag cells, that the item menu offers discard but not use or sell, and that
 * discarding removes one cell's stack.
 */
package com.welmelor.bigRpg2.bag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welmelor.bigRpg2.GameHost;
import com.welmelor.bigRpg2.item.Bag;
import com.welmelor.bigRpg2.item.BonusTicket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Bonus tickets, as the code has them: stacks of 10, not usable, not for sale, only discarded. */
@RunWith(RobolectricTestRunner.class)
public class BonusTicketTest {
	@Test
	public void ticketsStackByTenAndCanOnlyBeDiscarded() throws Exception {
		Hand.intoVillage();
		final BonusTicket tickets = new BonusTicket(60000, 12);
		Hand.give(tickets);
		Hand.openCharScene();
		final Bag bag = Bag.getInstance();
		// At 10 a stack, 12 tickets make two cells: one of 10 and one of 2.
		assertEquals(2, Hand.count(tickets.getIconName()));
		assertEquals(12, bag.getItemAmountByID(60000));

		Hand.tapPicture(tickets.getIconName());
		assertTrue(Hand.buttonOnHud("丟棄"));
		assertFalse(Hand.buttonOnHud("使用"));
		assertFalse(Hand.buttonOnHud("出售"));
		GameHost.tapText("丟棄");
		GameHost.tapText("確認");
		assertEquals(1, Hand.count(tickets.getIconName()));
		final int left = bag.getItemAmountByID(60000);
		// The tapped cell may hold either stack: discarding the 10 leaves 2, discarding the 2
		// leaves 10.
		assertTrue(left == 2 || left == 10); // one stack went
	}
}
