package com.welmelor.bigRpg2.bag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welmelor.bigRpg2.GameHost;
import com.welmelor.bigRpg2.item.Bag;
import com.welmelor.bigRpg2.item.Check;
import com.welmelor.bigRpg2.system.Values;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.ServerStandIn;

/** Cashing a check: the key rotates, 4110 hears of it, the gold comes, up to the cap. */
@RunWith(RobolectricTestRunner.class)
public class CheckTest {
	@Test
	public void cashACheckThenOneOverTheGoldCap() throws Exception {
		Hand.intoVillage();
		final Check check = new Check(50000);
		Hand.give(check);
		Hand.give(new Check(Values.MAX_GOLD._getOriginalValue()));
		Hand.openCharScene();
		final Bag bag = Bag.getInstance();
		final int gold = bag.getGold();
		// The key is read before any use, so the wait below can look for exactly one rotation.
		final int key = ServerStandIn.getKey(GameHost.ACCOUNT);

		Hand.tapPicture(check.getIconName());
		assertTrue(Hand.onHud("面額 : 50000"));
		GameHost.tapText("使用");
		assertEquals(gold + 50000, bag.getGold());
		assertEquals("" + (gold + 50000), Hand.number("GoldBar"));
		assertTrue(GameHost.waitFor(() -> ServerStandIn.getKey(GameHost.ACCOUNT) == key + 1, 10));
		// The audit line ends in g!, the account, the gold before cashing, then amount:checkKey;
		// with 1000 gold before, it ends in !1000!50000: followed by the check's key.
		final String report = "g!" + GameHost.ACCOUNT + "!" + gold + "!50000:" + check.mCheckKey;
		assertTrue(GameHost.waitFor(() -> ServerStandIn.getLog("audit").stream().anyMatch(l -> l.endsWith(report)), 10));

		// Both checks share one icon and the 50000 check is used up, so the first picture with
		// that icon is now the cap check.
		Hand.tapPicture(check.getIconName()); // the other check: it would pass the cap
		GameHost.tapText("使用");
		// Gold stays at gold + 50000, since adding the cap amount to that positive balance would
		// pass the cap.
		assertEquals(gold + 50000, bag.getGold());
		assertTrue(Hand.onHud("金幣太多拿不動了"));
		assertEquals(0, bag.getItemAmountByID(9997));
	}
}
