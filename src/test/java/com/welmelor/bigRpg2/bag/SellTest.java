/*
 * Gives the bag a helmet, five stones and three potions, then opens the character scene and clears
 * each item in turn: the helmet is sold to the shop, the stones are sold back to the exchange, and
 * the potions are discarded. The gold is read again before each sale, so each check covers only
 * that sale.
 */
package com.welmelor.bigRpg2.bag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welmelor.bigRpg2.GameHost;
import com.welmelor.bigRpg2.item.Bag;
import com.welmelor.bigRpg2.item.Equipment;
import com.welmelor.bigRpg2.item.ItemCreator;
import com.welmelor.bigRpg2.item.Potion;
import com.welmelor.bigRpg2.item.Stone;
import com.welmelor.bigRpg2.trade.TradeMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.ServerStandIn;

/** Selling from the bag (to the shop, or back to the exchange at its 4222 price) and discarding. */
@RunWith(RobolectricTestRunner.class)
public class SellTest {
	@Test
	public void sellToShopSellBackToExchangeAndDiscard() throws Exception {
		Hand.intoVillage();
		final Equipment helmet = ItemCreator.createEquipment(3000);
		final Stone stones = new Stone(40000, 5);
		final Potion potions = new Potion(20001, 3);
		Hand.give(helmet);
		Hand.give(stones);
		Hand.give(potions);
		Hand.openCharScene();
		final Bag bag = Bag.getInstance();

		int gold = bag.getGold();
		Hand.tapPicture(helmet.getIconName());
		GameHost.tapText("出售");
		GameHost.tapText("確定");
		// The shop pays a tenth of the price, rounded down by integer division: a price of 1234
		// adds 123.
		assertEquals(gold + helmet.getPrice() / 10, bag.getGold());
		assertEquals("" + bag.getGold(), Hand.number("GoldBar"));
		assertEquals(0, Hand.count(helmet.getIconName()));

		gold = bag.getGold();
		// The stock is read before the sale because the price comes from the stock the five stones
		// go back into.
		final int stock = ServerStandIn.getStock("40000-0");
		Hand.tapPicture(stones.getIconName());
		GameHost.tapText("出售");
		// The confirm button appears only once the exchange has given its price.
		assertTrue("the price waits for the exchange", GameHost.waitFor(() -> GameHost.findText("確定") != null, 10));
		GameHost.tapText("確定");
		assertEquals(gold + TradeMgr.calculateSellPrice(5, stock), bag.getGold());
		assertEquals(0, bag.getItemAmountByID(40000));
		// The stock rises by exactly the five stones sold, but only after a wait.
		assertTrue(GameHost.waitFor(() -> ServerStandIn.getStock("40000-0") == stock + 5, 5));

		Hand.tapPicture(potions.getIconName());
		GameHost.tapText("丟棄");
		GameHost.tapText("確認");
		assertEquals(0, bag.getItemAmountByID(20001));
		assertEquals(0, Hand.count(potions.getIconName()));
	}
}
