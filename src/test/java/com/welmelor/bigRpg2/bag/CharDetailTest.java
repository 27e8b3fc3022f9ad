package com.welmelor.bigRpg2.bag;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welmelor.bigRpg2.GameHost;
import com.welmelor.bigRpg2.item.ItemDB;

import java.io.DataOutputStream;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Another player's details from a room: stats and equipment, view only. */
@RunWith(RobolectricTestRunner.class)
public class CharDetailTest {
	@Test
	public void detailsOfAnotherPlayerInTheRoom() throws Exception {
		Hand.intoVillage();
		// Another phone has uploaded its character (4225), as the village does.
		try (Socket socket = new Socket(System.getProperty("yo.server").split(":")[0], 4225);
				DataOutputStream out = new DataOutputStream(socket.getOutputStream())) {
			// One writeUTF string holds a c command, the account and the character JSON; the
			// weapon entry has id 1000 and elv 2, which is why its panel is expected to read the
			// name plus +2.
			out.writeUTF("c!rival@example.com!{\"name\":\"Rival\",\"lv\":3,\"reb\":0,\"job\":1,\"col\":1,\"eye\":1,"
					+ "\"att\":[{\"type\":0,\"var\":150},{\"type\":2,\"var\":33}],"
					+ "\"eq\":[{\"id\":1000,\"elv\":2,\"rlv\":3,\"hole\":1,\"var\":12,\"exAt\":[]}]}");
		}
		Hand.tapPicture("SinglBtn"); // play with team-mates from the server
		Hand.tapPicture("StartBtn");
		assertTrue(GameHost.waitForScene("StageScene", 10));
		GameHost.advance(1);
		Hand.tapPicture("RedPoint");
		GameHost.advance(1);
		Hand.tapPicture("StageBtn");
		assertTrue(GameHost.waitForScene("RoomScene", 10));
		// The room's player list can fill in after the scene opens, so the rival's name is
		// awaited; the screen texts go into the failure message.
		assertTrue(GameHost.texts().toString(), GameHost.waitFor(() -> GameHost.findText("Rival") != null, 10));

		GameHost.tapText("Rival");
		GameHost.tapText("詳細");
		assertTrue(Hand.onHud("rival@example.com"));
		assertTrue(Hand.onHud("弓箭手"));
		// 150 is the var of attribute type 0 in the uploaded JSON.
		assertTrue(Hand.onHud("150"));

		Hand.tapPicture(ItemDB.getInstance().getIconName(1000)); // its weapon's grid
		assertTrue(GameHost.texts().toString(), Hand.onHud(ItemDB.getInstance().getName(1000) + "+2"));
		for (final String button : new String[] { "裝備", "卸下", "強化", "出售", "丟棄" }) {
			assertFalse(button, Hand.buttonOnHud(button));
		}
	}
}
