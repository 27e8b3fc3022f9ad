/*
 * Exercises the room's social controls over a second connection on 4221. It covers face bubbles in
 * both directions, the member info panel and its details, and the member vanishing when its
 * connection closes. It also covers closing the room back to the stage list, opening a fresh room
 * on a new connection, and a pause that drops the connection. The village's child count is taken
 * at the start and compared at the end, so returning after the drop must not add the village's
 * children a second time.
 */
package com.welmelor.bigRpg2.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.welmelor.bigRpg2.GameHost;
import com.welmelor.lib.YoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Faces between the two phones, a member's info panel, a member leaving, closing the room, a pause. */
@RunWith(RobolectricTestRunner.class)
public class RoomControlsTest {
	@Test
	public void facesGoBothWaysAndClosingKeepsTheConnection() throws Exception {
		Play.toVillage();
		final int village = YoActivity.ENGINE.getScene().getChildCount();
		Play.toStageScene(1);
		Play.tapFirstStage();
		assertTrue(Play.awaitScene("RoomScene", 10));
		Phone.uploadInfo("p2@example.com", "second", 3);
		try (Phone other = new Phone(4221)) {
			other.send("b1!" + Play.number()); // the ID the player tells
			other.send("q!p2@example.com");
			assertTrue(Play.awaitLabel("second", 10));

			Play.tapSprite("FaceBtn3");
			assertNotNull("own bubble", Play.sprite("Face3"));
			// The player's own face goes out as o!1,3, while an incoming face carries only its
			// number, as in o!5.
			assertEquals("o!1,3", other.await("o!", 5));
			other.send("o!5");
			assertTrue("the other's face", Play.await(() -> Play.sprite("Face5") != null, 5));

			Play.tapLabel("second"); // its box
			assertNotNull("info panel", Play.label("Lv:3"));
			Play.tapLabel("詳細");
			assertNotNull("details", Play.label("p2@example.com"));
			Play.tapSprite("CloseBtn");
		}
		// Leaving the try block closes the other phone, and that closed connection is what must
		// remove the member's label.
		assertTrue("the member left", Play.await(() -> Play.label("second") == null, 5));

		GameHost.advance(1); // the room's exits open after a second
		Play.tapSprite("CloseBtn");
		assertTrue(Play.awaitScene("StageScene", 10));
		Play.tapFirstStage();
		assertTrue("a new room on the new connection", Play.awaitScene("RoomScene", 10));

		// Pausing and resuming breaks the room connection, which shows the disconnect message and
		// sends the player to the village.
		Play.pauseAndResume();
		assertTrue(Play.awaitLabel("與伺服器連線中斷", 5));
		assertTrue(Play.awaitScene("VillageScene", 10));
		assertEquals("the village is built once", village, YoActivity.ENGINE.getScene().getChildCount());
	}
}
