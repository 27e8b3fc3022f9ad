package com.welmelor.bigRpg2.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.welmelor.bigRpg2.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.ServerStandIn;

/** The breaks: the other's bag is full, the player reports the other, the other leaves, the server drops. */
@RunWith(RobolectricTestRunner.class)
public class TradeBreakTest {
	@Test
	public void aFullBagUnlocksAReportIsLoggedAndLeavingEndsTheTrade() throws Exception {
		Play.toVillage();
		Play.tapSprite("DealBtn");
		Play.type(4321); // a trade ID of the player's own choice
		Play.tapLabel("主持交易");
		assertTrue(Play.awaitScene("PlayerTradeScene", 10));
		// The ID shown is the one typed.
		assertEquals(4321, Play.number());
		Play.tapLabel("確認");
		try (Phone other = new Phone(4113)) {
			other.send("f!4321!second!p2@example.com");
			other.await("i!", 5);
			assertTrue(Play.awaitLabel("有玩家加入交易", 5));
			Play.tapLabel("確認");
			// Slot 0 is the first offer grid, and "#5" means 5 of item 40000.
			other.send("a!0!40000#5");
			assertTrue(Play.awaitLabel("5", 5));
			Play.tapLabel("鎖定交易");
			Play.tapLabel("確認");
			other.await("o", 5);
			other.send("l"); // its bag can't take the items
			assertTrue(Play.awaitLabel("對方背包空間不足", 5));
			// The full bag undoes the lock. The other side is choosing again and the lock button
			// is back.
			assertTrue("unlocked", Play.awaitLabel("對方選擇中", 5));
			assertNotNull(Play.label("鎖定交易"));
			Play.tapLabel("確認");

			Play.tapLabel("檢舉回報");
			// The report reaches the server's audit log as "h!", then the player's account, then
			// the reported account.
			assertTrue(Play.await(() -> ServerStandIn.getLog("audit").stream()
					.anyMatch(l -> l.endsWith(" h!" + GameHost.ACCOUNT + "!檢舉:p2@example.com:")), 5));
		}
		// Closing the other phone breaks the trade off and removes its offer.
		assertTrue(Play.awaitLabel("對方已離線，交易中斷", 5));
		assertTrue("its offer is gone", Play.label("5") == null);
		Play.tapLabel("確認");

		ServerStandIn.stop(); // the server goes down
		assertTrue(Play.awaitLabel("與伺服器連線中斷", 5));
		assertTrue(Play.awaitScene("VillageScene", 10));
	}
}
