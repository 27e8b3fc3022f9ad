package com.welmelor.bigRpg2.village;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welmelor.bigRpg2.GameHost;
import com.welmelor.bigRpg2.character.player.MainPlayer;
import com.welmelor.bigRpg2.hud.NoBtnWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.ServerStandIn;

/** Exit and back lead to character select; the first one after a battle backs the saves up to the cloud. */
@RunWith(RobolectricTestRunner.class)
public class VillageExitTest {
	@Test
	public void exitingBacksUpOnceAfterABattle() throws Exception {
		Hub.enterVillage();
		Hub.tap("ExitBtn");
		assertTrue(GameHost.waitForScene("CharSelectScene", 10));
		assertFalse("no battle, no backup", NoBtnWindow.getInstance().isVisible());
		// Without a battle nothing is uploaded, so the server has no ware.sav.
		assertNull(ServerStandIn.getSave(GameHost.ACCOUNT, "ware.sav"));

		Hub.playCharacter();
		MainPlayer.getInstance().mIsHaveBattle = true; // what a won battle sets
		Hub.back();
		// The backup window shows at once, before the scene change.
		assertTrue(NoBtnWindow.getInstance().isVisible());
		assertTrue(GameHost.waitForScene("CharSelectScene", 10));
		// The upload is asynchronous and is polled for up to 10.
		assertTrue(GameHost.waitFor(() -> ServerStandIn.getSave(GameHost.ACCOUNT, "ware.sav") != null, 10));
		assertTrue("the window closes itself", GameHost.waitFor(() -> !NoBtnWindow.getInstance().isVisible(), 20));

		Hub.playCharacter();
		Hub.tap("ExitBtn");
		assertTrue(GameHost.waitForScene("CharSelectScene", 10));
		assertFalse("one backup a day", NoBtnWindow.getInstance().isVisible());
	}
}
