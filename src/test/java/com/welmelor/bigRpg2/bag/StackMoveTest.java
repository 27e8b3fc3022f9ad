package com.welmelor.bigRpg2.bag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.welmelor.bigRpg2.GameHost;
import com.welmelor.bigRpg2.character.player.MainPlayer;
import com.welmelor.bigRpg2.ids.ItemType;
import com.welmelor.bigRpg2.item.Bag;
import com.welmelor.bigRpg2.item.Equipment;
import com.welmelor.bigRpg2.item.GiftBox;
import com.welmelor.bigRpg2.item.Stone;
import com.welmelor.bigRpg2.item.Warehouse;

import org.anddev.andengine.entity.primitive.Rectangle;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The moves in CharScene: a stack tops up the other side's stack first, the rest takes a free
 * cell; a full side refuses; an equipped item moved inside the bag is saved at its new cell.
 */
@RunWith(RobolectricTestRunner.class)
public class StackMoveTest {
	@Test
	public void topUpThenFreeCellThenFullAndAnEquippedSwap() throws Exception {
		Hand.intoVillage();
		final Stone first = new Stone(40100, 7);
		Hand.give(first);
		Hand.openCharScene();
		final Bag bag = Bag.getInstance();
		final Warehouse ware = Warehouse.getInstance();
		GameHost.tapText("倉庫");
		GameHost.tapText("移動");
		Hand.tapPicture(first.getIconName());
		Hand.tapPicture("BagGrid");
		assertEquals(7, ware.getItemAmountByID(40100));

		Hand.tapPicture("CloseBtn"); // more stones found in the village
		GameHost.waitForScene("VillageScene", 10);
		final Stone second = new Stone(40100, 8);
		final Stone third = new Stone(40101, 1);
		Hand.give(second);
		Hand.give(third);
		Hand.openCharScene();
		GameHost.tapText("倉庫");
		GameHost.tapText("移動");
		Hand.tapPicture(second.getIconName(), 1); // the bag's (the warehouse's shows first)
		Hand.tapPicture("BagGrid", 2); // an empty warehouse cell
		assertEquals(0, bag.getItemAmountByID(40100));
		assertEquals(15, ware.getItemAmountByID(40100));
		assertEquals(10, first.getAmount()); // topped up
		assertEquals(2, Hand.count(first.getIconName())); // the 5 left took a cell of their own

		while (ware.mFreeSlot._getOriginalValue() > 0) {
			ware.addItem(new GiftBox());
		}
		final Stone heap = new Stone(40101, 25); // more than a stack, and no stack of it to join
		assertFalse(ware.addItem(heap));
		assertEquals(25, heap.getAmount());
		Hand.tapPicture(third.getIconName());
		Hand.tapPicture(first.getIconName()); // any warehouse cell
		assertTrue(Hand.onHud("空間不足"));
		GameHost.tapText("確認");
		assertEquals(1, bag.getItemAmountByID(40101));

		final MainPlayer player = MainPlayer.getInstance();
		final Equipment weapon = player.mPlayerData.getEquipment(ItemType.EQ_WEAPON);
		final int from = weapon.getBagPosition();
		GameHost.tapText("裝備"); // the bag beside the equipment, still moving
		Hand.tapPicture(weapon.getIconName(), 1); // its bag cell (its slot shows first)
		GameHost.tap(new Rectangle(390 + 3 * 88 + 40, 114 + 3 * 88 + 40, 8, 8)); // the bag's last cell, empty
		assertNotEquals(from, weapon.getBagPosition());
		assertTrue(player.mSaveFile.getString("eqIdList", "").contains(ItemType.EQ_WEAPON + "," + weapon.getBagPosition()));
	}
}
