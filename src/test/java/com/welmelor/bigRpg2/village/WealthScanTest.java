/*
 * Gives a new character gold at the cap and a sword enhanced 110 times in the warehouse before its
 * first village entry, then reads the server's audit log through scans. That entry must produce
 * exactly two report lines: an l! line ending with the account and 10000000, and an o! line naming
 * +110. A second entry adds none.
 */
package com.welmelor.bigRpg2.village;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welmelor.bigRpg2.GameHost;
import com.welmelor.bigRpg2.item.Equipment;
import com.welmelor.bigRpg2.item.ItemCreator;
import com.welmelor.bigRpg2.item.Warehouse;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.ServerStandIn;

/** The first village entry reports a fortune of 10 M and equipment enhanced to +110, once. */
@RunWith(RobolectricTestRunner.class)
public class WealthScanTest {
	@Test
	public void aFortuneIsReportedOnce() throws Exception {
		Hub.start();
		Hub.createCharacter();
		// What a rich player's saves hold: gold at the cap and a sword enhanced 110 times in the warehouse.
		Warehouse.getInstance().mGold._generateCheckValue(10000000);
		final Equipment sword = ItemCreator.getInstance().createEquipment(0);
		// Each call raises the enhancement by one, so 110 calls give the +110 the o! line must
		// show.
		for (int i = 0; i < 110; i++) {
			sword.addEnhancedLevel();
		}
		Warehouse.getInstance().addItem(sword);

		Hub.tap("CharCard");
		assertTrue(GameHost.waitForScene("VillageScene", 10));
		// Reports arrive asynchronously, so the count is polled until both lines are there.
		assertTrue(GameHost.waitFor(() -> scans().size() == 2, 5));
		assertTrue(scans().toString(), scans().stream().anyMatch(l -> l.endsWith(" l!" + GameHost.ACCOUNT + ",lv:1,p:5!0!10000000!0")));
		assertTrue(scans().toString(), scans().stream().anyMatch(l -> l.contains(" o!") && l.contains("+110:")));

		Hub.back();
		assertTrue(GameHost.waitForScene("CharSelectScene", 10));
		Hub.tap("CharCard");
		assertTrue(GameHost.waitForScene("VillageScene", 10));
		// Nothing can be polled for while waiting for a line that should never come, so time is
		// advanced and the count is read afterwards.
		GameHost.advance(2);
		assertEquals("one scan", 2, scans().size());
	}

	private static List<String> scans() {
		// Only lines with one of the two report markers count, so other audit lines never change
		// the totals.
		return ServerStandIn.getLog("audit").stream().filter(l -> l.contains(" l!") || l.contains(" o!")).collect(Collectors.toList());
	}
}
