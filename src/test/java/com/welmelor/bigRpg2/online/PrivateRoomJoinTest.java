package com.welmelor.bigRpg2.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welmelor.bigRpg2.GameHost;
import com.welmelor.bigRpg2.hud.ResultHud;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.ServerStandIn;

/**
 * Joining the other phone's private room by its ID (an unknown room and a room already
 * fighting are refused), going home and back into it, and the server going down in battle.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivateRoomJoinTest {
	@Test
	public void joinsByIdRejoinsFromTheVillageAndSurvivesADrop() throws Exception {
		Play.toVillage();
		Play.toStageScene(1);
		Play.tapSprite("JoinRoomBtn");
		// No room has been opened yet, so any ID, here 42, must be refused.
		Play.type(42);
		Play.tapLabel("確認");
		assertTrue("no room 42 yet", Play.awaitLabel("無效的房間ID", 5));
		Play.tapLabel("確認");
		try (Phone fighting = new Phone(4221)) {
			fighting.send("a1!11!0!-1");
			// The room ID is the fourth "!"-separated field of the c1 reply. For example,
			// "c1!11!0!7" gives 7.
			final int room = Integer.parseInt(fighting.await("c1!11!0!", 5).split("!")[3]);
			fighting.send("q!p3@example.com");
			fighting.send("d"); // alone, it starts at once
			// Waiting for the "d" echo makes sure the room is already fighting when the player
			// tries to join it.
			fighting.await("d", 5);
			Play.tapSprite("JoinRoomBtn");
			Play.type(room);
			Play.tapLabel("確認");
			assertTrue(Play.awaitLabel("房間已經開打了", 5));
			Play.tapLabel("確認");
		}

		// The character is uploaded before the room is joined, so the room can show "second"
		// loaded from playerInfo.
		Phone.uploadInfo("p2@example.com", "second", 3);
		try (Phone other = new Phone(4221)) {
			other.send("a1!10!0!-1");
			final int room = Integer.parseInt(other.await("c1!10!0!", 5).split("!")[3]);
			other.send("q!p2@example.com");
			// The player joins only after the room answers "p!1".
			other.await("p!1", 5);

			Play.tapSprite("JoinRoomBtn");
			Play.type(room);
			Play.tapLeavingTheMap("確認");
			assertTrue(Play.awaitScene("RoomScene", 10));
			assertEquals("q!2," + GameHost.ACCOUNT, other.await("q!", 5));
			assertTrue("the room's member, loaded from playerInfo", Play.awaitLabel("second", 10));

			GameHost.advance(1); // the room's exits open after a second
			Play.tapSprite("RoomHomeBtn");
			assertTrue(Play.awaitScene("VillageScene", 10));
			// Going home is announced to the other phone as "c!2".
			assertEquals("c!2", other.await("c!", 5));
			Play.tapSprite("StartBtn"); // still in private mode: back to the same room
			assertTrue(Play.awaitScene("RoomScene", 10));
			assertTrue(Play.awaitLabel("second", 10));
			other.send("a");
			// The start tap must come after the member's "a" has shown its ready mark.
			assertTrue(Play.await(() -> Play.sprite("Ready") != null, 5));
			Play.tapSprite("RoomStartBtn");
			assertTrue(Play.awaitScene("GameScene", 10));
			GameHost.advance(4); // the monsters come
		}

		// The server drops mid-battle. The player must get the disconnect notice, return to the
		// village, and never see a result.
		ServerStandIn.stop(); // the server goes down in the battle
		assertTrue(Play.awaitLabel("與伺服器連線中斷", 10));
		assertTrue(Play.awaitScene("VillageScene", 10));
		// The result panel must still be hidden after ten more seconds.
		GameHost.advance(10);
		assertFalse("the battle ended with it", ResultHud.getInstance().isVisible());
		Play.tapLabel("確認");
		Play.tapSprite("StartBtn"); // the server is still down
		assertTrue(Play.awaitLabel("與伺服器連線中斷", 5));
		// A refused start never leaves the village, so a 1-second wait is enough.
		assertTrue(Play.awaitScene("VillageScene", 1));
	}
}
