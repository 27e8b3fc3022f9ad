package com.welmelor.bigRpg2.village;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welmelor.bigRpg2.GameHost;
import com.welmelor.bigRpg2.character.player.MainPlayer;
import com.welmelor.bigRpg2.hud.NoBtnWindow;
import com.welmelor.bigRpg2.item.Bag;
import com.welmelor.bigRpg2.item.Stone;
import com.welmelor.lib.util.save.YoSaveManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.ServerStandIn;

/**
 * Exit and back lead to character select; the first one after a battle backs the saves up to the cloud.
 * Back in the village, the bag is loaded again from its slot saves.
 */
@RunWith(RobolectricTestRunner.class)
public class VillageExitTest {
	@Test
	public void exitingBacksUpOnceAfterABattle() throws Exception {
		Hub.enterVillage();
		Hub.tap("ExitBtn");
		assertTrue(GameHost.waitForScene("CharSelectScene", 10));
		assertFalse("no battle, no backup", NoBtnWindow.getInstance().isVisible());
		assertNull(ServerStandIn.getSave(GameHost.ACCOUNT, "ware.sav"));

		Hub.playCharacter();
		MainPlayer.getInstance().mIsHaveBattle = true; // what a won battle sets
		Hub.back();
		assertTrue(NoBtnWindow.getInstance().isVisible());
		assertTrue(GameHost.waitForScene("CharSelectScene", 10));
		assertTrue(GameHost.waitFor(() -> ServerStandIn.getSave(GameHost.ACCOUNT, "ware.sav") != null, 10));
		assertTrue("the window closes itself", GameHost.waitFor(() -> !NoBtnWindow.getInstance().isVisible(), 20));

		Hub.playCharacter();
		final Bag bag = Bag.getInstance();
		final Stone strayed = new Stone(40000, 1), moved = new Stone(40010, 1), twin = new Stone(40100, 1);
		bag.addItem(strayed);
		bag.addItem(moved);
		bag.addItem(twin);
		final String slot = MainPlayer.getInstance().getCharID() + "slot";
		Hub.tap("ExitBtn");
		assertTrue(GameHost.waitForScene("CharSelectScene", 10));
		assertFalse("one backup a day", NoBtnWindow.getInstance().isVisible());

		// Slots load in order: a cell out of the bag, a free cell of its own, the cell just taken.
		YoSaveManager.getInstance().getSaveFile(slot + strayed.getSaveSlotID()).setInt("bagPos", 999);
		YoSaveManager.getInstance().getSaveFile(slot + moved.getSaveSlotID()).setInt("bagPos", 12);
		YoSaveManager.getInstance().getSaveFile(slot + twin.getSaveSlotID()).setInt("bagPos", 12);
		Hub.playCharacter();
		assertEquals(40010, bag.mItemBagPositionList.get(12).getItemID());
		assertEquals(1, bag.getItemAmountByID(40000));
		assertEquals(1, bag.getItemAmountByID(40100));
	}
}
