/*
 * Drives a two-player private room on port 4221 from start to finish. The player opens a room from
 * the first stage, and a scripted second connection joins it by the number the player's screen
 * shows. Both players start the battle, and moves sent in each direction are checked on the other
 * side. The other phone is opened in try-with-resources, so closing it at the end is what makes
 * the player's side show the Logout marker. Messages are bang-separated strings that are matched
 * by their prefix.
 */
package com.welmelor.bigRpg2.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welmelor.bigRpg2.GameHost;
import com.welmelor.bigRpg2.character.monster.MonsterMgr;
import com.welmelor.bigRpg2.character.player.PlayerCtrl;
import com.welmelor.bigRpg2.character.player.PlayerCtrlMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The private room on 4221, opened by the player and joined by the other phone. */
@RunWith(RobolectricTestRunner.class)
public class PrivateRoomTest {
	@Test
	public void twoPlayersMeetStartTogetherAndSeeEachOthersMoves() throws Exception {
		Play.toVillage();
		Play.toStageScene(1);
		Play.tapFirstStage();
		assertTrue(Play.awaitScene("RoomScene", 10));

		Phone.uploadInfo("p2@example.com", "second", 3);
		try (Phone other = new Phone(4221)) {
			other.send("b1!" + Play.number()); // the ID the player tells
			other.await("c1!10!0!", 5);
			other.send("q!p2@example.com");
			// Both replies are compared as exact strings: the joiner gets p!2, and the r! list
			// names the player's account after 1-. Any change to the message format fails here
			// first.
			assertEquals("p!2", other.await("p!", 5));
			assertEquals("r!1-" + GameHost.ACCOUNT + "-x", other.await("r!", 5));
			assertTrue("the other phone's character, loaded from playerInfo", Play.awaitLabel("second", 10));

			other.send("a");
			assertTrue("its ready mark", Play.await(() -> Play.sprite("Ready") != null, 5));
			Play.tapSprite("RoomStartBtn");
			assertEquals("a!1", other.await("a!1", 5));
			other.await("d", 5);
			assertTrue(Play.awaitScene("GameScene", 10));

			Play.tapAt(660, 425); // attack
			assertEquals("i!1", other.await("i!", 5));
			GameHost.advance(1);
			Play.tapAt(753, 368); // jump
			assertEquals("h!1", other.await("h!", 5));
			other.send("h");
			// The remote character is looked up by control ID 2, the same number the joiner was
			// given in p!2.
			final PlayerCtrl remote = PlayerCtrlMgr.getInstance().getPlayerByCtrlID(2);
			assertTrue(Play.await(() -> remote.mPlayerEntity.getIsJump(), 5));
			// x is read after the jump has started. f!1 must then move the character more than 10
			// units right of that point, and f!0,300 carries a stop position that the character
			// must reach within 1 unit.
			final float x = remote.mPlayerEntity.getX();
			other.send("f!1");
			assertTrue("walks right", Play.await(() -> remote.mPlayerEntity.getX() > x + 10, 5));
			other.send("f!0,300");
			assertTrue("stops where it stopped", Play.await(() -> Math.abs(remote.mPlayerEntity.getX() - 300) < 1, 5));

			GameHost.advance(4); // the monsters come
			other.send("e"); // the other phone cleared the stage
			// An e! from the other phone ends the stage through a forced game over, not through
			// the monsters being killed. The Win sprite then appears.
			assertTrue(Play.await(() -> MonsterMgr.getInstance().mIsForcedGameOver, 5));
			assertTrue(GameHost.waitFor(() -> Play.sprite("Win") != null, 10));
		}
		assertTrue("it left", Play.await(() -> Play.sprite("Logout") != null, 5));
	}
}
