/*
 * Checks the refusals and the success of joining a trade on port 4113. Three scripted phones open
 * together: host and busy each host a trade and read their server-assigned ID from e!, and guest
 * joins busy so that trade is occupied. The player then tries a missing ID, hosting under host's
 * ID, joining the busy trade, and finally host's trade. After that, a pause must end the trade for
 * the host and return to a village that is not built twice.
 */
package com.welmelor.bigRpg2.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welmelor.bigRpg2.GameHost;
import com.welmelor.lib.YoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Joining a trade on 4113 by its ID (a wrong ID, an ID in use and a busy trade are refused); a pause ends it. */
@RunWith(RobolectricTestRunner.class)
public class TradeJoinTest {
	@Test
	public void joinsTheOtherPhonesTradeAfterTheRefusals() throws Exception {
		Play.toVillage();
		final int village = YoActivity.ENGINE.getScene().getChildCount();
		try (Phone host = new Phone(4113); Phone busy = new Phone(4113); Phone guest = new Phone(4113)) {
			host.send("b!second!p2@example.com");
			// substring(2) drops the e! prefix and leaves the numeric ID.
			final int id = Integer.parseInt(host.await("e!", 5).substring(2));
			busy.send("b!third!p3@example.com");
			final int busyId = Integer.parseInt(busy.await("e!", 5).substring(2));
			guest.send("f!" + busyId + "!fourth!p4@example.com");
			guest.await("i!", 5);

			// This picks an ID that differs from host's: for an id of 1 it gives 2, and for an id
			// of 7 it gives 6.
			join(id == 1 ? 2 : id - 1);
			assertTrue(Play.awaitLabel("找不到ID", 5));
			Play.tapLabel("確認");

			Play.tapSprite("DealBtn");
			Play.type(id);
			Play.tapLabel("主持交易");
			assertTrue(Play.awaitLabel("房間號碼重複", 5));
			Play.tapLabel("確認");

			join(busyId);
			assertTrue(Play.awaitLabel("交易進行中", 5));
			Play.tapLabel("確認");

			join(id);
			assertTrue(Play.awaitScene("PlayerTradeScene", 10));
			assertEquals("j!player01!" + GameHost.ACCOUNT, host.await("j!", 5));
			assertTrue("the host's name", Play.awaitLabel("second", 5));

			Play.pauseAndResume();
			assertEquals("the trade ends for the host", "c", host.await("c", 5));
			assertTrue(Play.awaitScene("VillageScene", 10));
			assertEquals("the village is built once", village, YoActivity.ENGINE.getScene().getChildCount());
		}
	}

	/**
	 * Opens the deal dialog, types the ID and taps the join button; the caller then waits for the
	 * server's answer.
	 */
	private static void join(final int pId) {
		Play.tapSprite("DealBtn");
		Play.type(pId);
		Play.tapLabel("加入交易");
	}
}
