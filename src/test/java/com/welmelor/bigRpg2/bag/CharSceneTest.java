package com.welmelor.bigRpg2.bag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welmelor.bigRpg2.GameHost;
import com.welmelor.bigRpg2.character.player.MainPlayer;
import com.welmelor.bigRpg2.ids.ItemType;
import com.welmelor.bigRpg2.item.Bag;
import com.welmelor.bigRpg2.item.Equipment;
import com.welmelor.bigRpg2.item.GiftBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Char button opens the bag and equipment; EnhanceScene and the bag-full prompt lead to it too. */
@RunWith(RobolectricTestRunner.class)
public class CharSceneTest {
	@Test
	public void eachWayIn() throws Exception {
		Hand.intoCharScene();
		final Equipment weapon = MainPlayer.getInstance().mPlayerData.getEquipment(ItemType.EQ_WEAPON);
		assertTrue(GameHost.texts().toString(), GameHost.findText("Lv.1") != null);
		assertTrue(GameHost.findText(MainPlayer.getInstance().mPlayerData.getName()) != null);
		// A new character starts with 13 free bag cells.
		assertTrue(GameHost.findText("背包 空位:13") != null);
		// the weapon shows in its slot and in its bag cell
		assertEquals(2, Hand.count(weapon.getIconName()));

		Hand.tapPicture(weapon.getIconName());
		assertTrue(GameHost.texts().toString(), GameHost.findText("卸下") != null);
		GameHost.tapText("強化");
		assertTrue(GameHost.waitForScene("EnhanceScene", 10));
		// Lets the scene's entrance settle before it is read.
		GameHost.advance(1);
		assertTrue("the item panel shows the weapon", Hand.onHud(weapon.getName()));
		// Back from EnhanceScene returns to CharScene, the scene that opened it.
		Hand.back();
		assertTrue(GameHost.waitForScene("CharScene", 10));
		GameHost.advance(1);
		// Still two pictures, so the round trip neither lost nor duplicated the weapon.
		assertEquals(2, Hand.count(weapon.getIconName()));
		Hand.tapPicture(weapon.getIconName());
		GameHost.tapText("強化");
		assertTrue(GameHost.waitForScene("EnhanceScene", 10));
		GameHost.advance(1);
		Hand.tapPicture("CloseBtn"); // the item panel's, over the enhance scene
		assertTrue(GameHost.waitForScene("CharScene", 10));
		GameHost.advance(1);

		// the bag-full prompt of the village's gacha button leads here too
		Hand.tapPicture("CloseBtn");
		assertTrue(GameHost.waitForScene("VillageScene", 10));
		// Fills every free cell so the gacha button finds the bag full.
		while (Bag.getInstance().mFreeSlot._getOriginalValue() > 0) {
			Hand.give(new GiftBox());
		}
		Hand.tapPicture("GachaBtn");
		assertTrue(Hand.onHud("背包空間不足"));
		// Confirming the prompt leads to CharScene, not to the gacha.
		GameHost.tapText("確認");
		assertTrue(GameHost.waitForScene("CharScene", 10));
		GameHost.advance(1);
		assertTrue(GameHost.findText("背包 空位:0") != null);
	}
}
