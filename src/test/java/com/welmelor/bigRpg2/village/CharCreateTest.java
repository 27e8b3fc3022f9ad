/*
 * Starts at the character select screen with no saves and checks the warning, the audit report and
 * a locked slot. Then it creates an archer on the create scene, testing the name filter before
 * typing the final name. Afterwards it reads the card, the id and ava0 saves, and the starting
 * weapon and potions from MainPlayer and Bag.
 */
package com.welmelor.bigRpg2.village;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.welmelor.bigRpg2.GameHost;
import com.welmelor.bigRpg2.character.player.MainPlayer;
import com.welmelor.bigRpg2.hud.OkWindow;
import com.welmelor.bigRpg2.ids.ItemType;
import com.welmelor.bigRpg2.item.Bag;
import com.welmelor.bigRpg2.item.Equipment;
import com.welmelor.lib.util.save.YoSaveManager;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.ServerStandIn;

/** The select screen from the saves, creating a character, the random name of a new slot. */
@RunWith(RobolectricTestRunner.class)
public class CharCreateTest {
	@Test
	public void aCreatedArcherIsSavedAndShowsOnItsCard() throws Exception {
		Hub.start();
		// No character yet: the warning, the "character gone" report, two locked slots.
		assertNotNull(GameHost.findText("警告 請勿繼續遊戲"));
		assertTrue(ServerStandIn.getLog("audit").toString().contains("角色消失"));
		assertNotNull(Hub.shape("Lock"));
		Hub.tapText(OkWindow.getInstance(), "確認");

		Hub.tap("CharEmptyCard");
		assertTrue(GameHost.waitForScene("CharCreateScene", 10));
		// Loading the empty slot gave it a random name; the typed one replaces it.
		assertFalse(YoSaveManager.getInstance().getSaveFile("id").getString("0", "").isEmpty());

		GameHost.tap(Hub.shape("Black"));
		// The space, colon and at sign are dropped, so "Hero One:@" shows as HeroOne.
		Hub.type("Hero One:@");
		assertNotNull(GameHost.findText("HeroOne"));
		GameHost.tap(Hub.shape("Black"));
		// A name made only of dropped characters is replaced by the account name player01.
		Hub.type("@;:");
		assertNotNull("nothing left falls back to the account", GameHost.findText("player01"));
		GameHost.tap(Hub.shape("Black"));
		Hub.type("Hero One");

		Hub.tap("ClassArcher");
		Hub.tap("CreateEye3");
		Hub.tap("CreateColor2");
		GameHost.tapText("創立角色");
		assertTrue(GameHost.waitForScene("CharSelectScene", 10));
		GameHost.advance(0.5);
		// The card's texts include the typed name and a 1.
		assertTrue(GameHost.texts().toString(), GameHost.texts().containsAll(Arrays.asList("HeroOne", "1")));

		assertEquals("HeroOne", YoSaveManager.getInstance().getSaveFile("id").getString("0", ""));
		final String avatar = YoSaveManager.getInstance().getSaveFile("ava0").getString("info", "");
		// The avatar JSON records each choice: ClassArcher as job 1, CreateEye3 as eye 3,
		// CreateColor2 as col 2. Its pairs are separated by ';' rather than ':'.
		assertTrue(avatar, avatar.contains("\"job\";1") && avatar.contains("\"eye\";3") && avatar.contains("\"col\";2"));
		final MainPlayer player = MainPlayer.getInstance();
		final Equipment bow = (Equipment) Bag.getInstance().getItemByIndex(player.mPlayerData.getEquipmentSlotID(ItemType.EQ_WEAPON));
		// The archer starts with weapon item 1000, at rarity 2 or more, with an original value of
		// 10.
		assertEquals(1000, bow.getItemID());
		assertTrue(bow.getRareLevel() >= 2);
		assertEquals(10, (int) bow.mValue._getOriginalValue());
		// Ten each of items 20000 and 20010, which also fill potion slots 1 and 2.
		assertEquals(10, Bag.getInstance().getItemAmountByID(20000));
		assertEquals(10, Bag.getInstance().getItemAmountByID(20010));
		assertEquals(20000, player.getPotion(1).getItemID());
		assertEquals(20010, player.getPotion(2).getItemID());
	}
}
