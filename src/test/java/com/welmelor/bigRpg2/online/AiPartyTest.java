package com.welmelor.bigRpg2.online;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.welmelor.bigRpg2.GameHost;
import com.welmelor.bigRpg2.character.player.PlayerCtrl;
import com.welmelor.bigRpg2.character.player.PlayerCtrlMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The multi-mode room fills its free boxes with other players' characters, who fight beside the player. */
@RunWith(RobolectricTestRunner.class)
public class AiPartyTest {
	@Test
	public void otherPlayersInTheLevelRangeJoinAsCompanions() throws Exception {
		GameHost.startServers();
		Phone.uploadInfo("p2@example.com", "second", 3);
		// Level 40 must not join, while level 3 must.
		Phone.uploadInfo("p3@example.com", "third", 40); // above the first stage's range
		Play.toVillage();
		// Mode 2, the AI party.
		Play.toStageScene(2);
		Play.tapFirstStage();
		assertTrue(Play.awaitScene("RoomScene", 10));
		assertTrue("a player of level 3 joins", Play.awaitLabel("second", 10));
		assertTrue(Play.label("third") == null);

		// Three taps, 1.3 s apart, so the others get ready before Start is pressed.
		for (int i = 0; i < 3; i++) { // the hurry-up face: the others get ready sooner and stay
			Play.tapSprite("FaceBtn8");
			Play.await(() -> false, 1.3);
		}
		Play.tapSprite("RoomStartBtn");
		assertTrue("everyone ready", Play.awaitScene("GameScene", 30));

		PlayerCtrl ally = null;
		// The companion is found by its name; the last match is kept.
		for (final PlayerCtrl c : PlayerCtrlMgr.getInstance().mPlayerCtrlList) {
			ally = c.mPlayerData.getName().equals("second") ? c : ally;
		}
		assertNotNull(ally);
		// Its x before watching: the test sends it no input, so any change shows it moves on its
		// own.
		final float x = ally.mPlayerEntity.getX();
		final PlayerCtrl companion = ally;
		// Its walks are random and it may stand still for over ten seconds.
		assertTrue("the companion moves on its own", Play.await(() -> companion.mPlayerEntity.getX() != x, 60));
	}
}
