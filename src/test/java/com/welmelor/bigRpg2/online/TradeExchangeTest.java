package com.welmelor.bigRpg2.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welmelor.bigRpg2.GameHost;
import com.welmelor.bigRpg2.item.Bag;
import com.welmelor.bigRpg2.item.ItemDB;

import org.anddev.andengine.entity.shape.RectangularShape;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The player hosts a trade, receives the other phone's stones and bow, then offers two stones back. */
@RunWith(RobolectricTestRunner.class)
public class TradeExchangeTest {
	@Test
	public void itemsChangeHandsOnBothSides() throws Exception {
		Play.toVillage();
		Play.tapSprite("DealBtn");
		Play.tapLabel("主持交易");
		assertTrue(Play.awaitScene("PlayerTradeScene", 10));
		Play.tapLabel("確認"); // the warning about a steady network
		try (Phone other = new Phone(4113)) {
			// The other phone joins with the shown trade ID, its name and its account. The host
			// answers with its own name and account.
			other.send("f!" + Play.number() + "!second!p2@example.com");
			assertEquals("i!player01!" + GameHost.ACCOUNT, other.await("i!", 5));
			assertTrue(Play.awaitLabel("有玩家加入交易", 5));
			Play.tapLabel("確認");

			other.send("a!0!40000#5");
			other.send("a!1!1000#{\"id\":1000,\"rlv\":3,\"var\":12,\"exAt\":[]}"); // a bow
			assertTrue("the offer shows", Play.await(() -> Play.label("5") != null
					&& Play.sprite(ItemDB.getInstance().getIconName(1000)) != null, 5));
			exchange(other);
			// The 5 stones and the bow arrive in the bag.
			assertEquals(5, Bag.getInstance().mStackables.get("40000").getAmount());
			boolean bow = false;
			// mEquipments is keyed, so every value is scanned for item ID 1000.
			for (int i = 0; i < Bag.getInstance().mEquipments.size(); i++) {
				bow |= Bag.getInstance().mEquipments.valueAt(i).getItemID() == 1000;
			}
			assertTrue(bow);

			final RectangularShape stones = Play.sprite(ItemDB.getInstance().getIconName(40000));
			final float[] from = stones.convertLocalToSceneCoordinates(stones.getWidth() / 2, stones.getHeight() / 2);
			// Screen point 62, 362 is the first offer grid, sent as offer slot 0.
			Play.drag(from[0], from[1], 62, 362); // onto the first offer grid
			assertTrue(Play.awaitLabel("輸入交易數量", 5));
			Play.tapSprite("NumBtn2");
			Play.tapLabel("確定");
			// The pad's 2 becomes the offer "a!0!40000#2".
			assertEquals("a!0!40000#2", other.await("a!", 5));
			exchange(other);
			// 5 - 2 = 3 stones are left after the second exchange.
			assertEquals(3, Bag.getInstance().mStackables.get("40000").getAmount());
		}
	}

	/** The player locks first, the other phone locks, and both confirm what they received. */
	private static void exchange(final Phone pOther) {
		Play.tapLabel("鎖定交易");
		Play.tapLabel("確認"); // locked: the items can't change
		// The other phone sees the lock as "o" and then locks with "d".
		pOther.await("o", 5);
		pOther.send("d");
		pOther.await("d", 5);
		assertTrue(Play.awaitLabel("交易進行中,請稍候", 5));
		pOther.send("r");
		// Ten seconds let the exchange finish before "交易完成" is expected.
		GameHost.advance(10);
		assertTrue(Play.awaitLabel("交易完成", 5));
		Play.tapLabel("確認");
	}
}
