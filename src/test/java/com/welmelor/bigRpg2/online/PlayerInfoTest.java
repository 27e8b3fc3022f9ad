package com.welmelor.bigRpg2.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welmelor.bigRpg2.GameHost;
import com.welmelor.bigRpg2.character.player.PlayerData;
import com.welmelor.bigRpg2.network.WebCharInfoMgr;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.ServerStandIn;

/** Start uploads the character on 4225; a game that fetches it from playerInfo reads it back. */
@RunWith(RobolectricTestRunner.class)
public class PlayerInfoTest {
	@Test
	public void startUploadsTheCharacterForOthersToFetch() throws Exception {
		Play.toVillage();
		// Mode 0 is single play; pressing Start here is what triggers the upload.
		Play.toStageScene(0);

		assertTrue("uploaded", Play.await(() -> ServerStandIn.getCharJson(GameHost.ACCOUNT) != null, 5));

		// The callback fills this on another thread, so the test polls it instead of reading it at
		// once.
		final AtomicReference<PlayerData> fetched = new AtomicReference<PlayerData>();
		WebCharInfoMgr.getInstance().getPlayerInfo(GameHost.ACCOUNT + ".html", fetched::set);
		assertTrue(Play.await(() -> fetched.get() != null, 5));
		// A freshly created character has this name and is level 1.
		assertEquals("player01", fetched.get().getName());
		assertEquals(1, fetched.get().getLevel());
		assertEquals(GameHost.ACCOUNT, fetched.get().mAccount);
	}
}
