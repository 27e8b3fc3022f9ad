/*
 * Gives a helmet (item 3000) of value 40 and opens the character scene. It takes the weapon off
 * through its slot and puts it back through its bag cell, then checks that the helmet shows level
 * 13 with no equip button. Last, it moves the quick slot 1 potion to slot 2 and checks the saved
 * potion list.
 */
package com.welmelor.bigRpg2.bag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.welmelor.bigRpg2.GameHost;
import com.welmelor.bigRpg2.character.player.MainPlayer;
import com.welmelor.bigRpg2.ids.ItemType;
import com.welmelor.bigRpg2.item.Equipment;
import com.welmelor.bigRpg2.item.ItemCreator;
import com.welmelor.bigRpg2.item.Potion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Unequip and equip from CharScene, the level requirement, the two potion quick slots. */
@RunWith(RobolectricTestRunner.class)
public class EquipTest {
	@Test
	public void equipUnequipAndQuickSlots() throws Exception {
		Hand.intoVillage();
		final Equipment helmet = ItemCreator.createEquipment(3000);
		// As a non-weapon, value 40 gives (40 - 14) / 2 = 13, above a new character's level.
		helmet.setValue(40); // needs level 13
		Hand.give(helmet);
		Hand.openCharScene();
		final MainPlayer player = MainPlayer.getInstance();
		final Equipment weapon = player.mPlayerData.getEquipment(ItemType.EQ_WEAPON);

		Hand.tapPicture(weapon.getIconName()); // its slot
		GameHost.tapText("卸下");
		assertNull(player.mPlayerData.getEquipment(ItemType.EQ_WEAPON));
		// Once unequipped the weapon draws only in its bag cell, so the count falls from two to
		// one.
		assertEquals(1, Hand.count(weapon.getIconName()));

		Hand.tapPicture(weapon.getIconName()); // its bag cell
		GameHost.tapText("裝備");
		assertSame(weapon, player.mPlayerData.getEquipment(ItemType.EQ_WEAPON));
		// Equipped again, it draws in its slot and its bag cell, so the count is back to two.
		assertEquals(2, Hand.count(weapon.getIconName()));

		Hand.tapPicture(helmet.getIconName());
		assertTrue(Hand.onHud("需求等級:13"));
		assertFalse("no equip button below the level", Hand.buttonOnHud("裝備"));
		// Back closes the item panel; the helmet must still be unequipped.
		Hand.back();
		assertNull(player.mPlayerData.getEquipment(ItemType.EQ_HELMET));

		final Potion hp = player.getPotion(1);
		Hand.tapPicture(hp.getIconName()); // quick slot 1
		GameHost.tapText("卸下");
		assertNull(player.getPotion(1));
		Hand.tapPicture(hp.getIconName()); // its bag cell
		// The 快捷2 button puts the potion into the second quick slot, as the assertSame below
		// checks.
		GameHost.tapText("快捷2");
		assertSame(hp, player.getPotion(2));
		// potIdList holds the two quick slots joined by !, slot 1 first: -1 for the emptied slot,
		// then the potion's bag position for slot 2.
		assertTrue(player.mSaveFile.getString("potIdList", "").equals("-1!" + hp.getBagPosition()));
	}
}
