package com.welmelor.bigRpg2.bag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welmelor.bigRpg2.GameHost;
import com.welmelor.bigRpg2.character.player.MainPlayer;
import com.welmelor.bigRpg2.character.player.PlayerData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Spending ability points on CharScene, and the reset when more were spent than the level allows. */
@RunWith(RobolectricTestRunner.class)
public class AbilityTest {
	@Test
	public void spendPointsAndTheSanityReset() throws Exception {
		Hand.intoVillage();
		final MainPlayer player = MainPlayer.getInstance();
		final PlayerData data = player.mPlayerData;
		data.addExp(data.getMaxExp()); // a won battle's level up: level 2, 3 points
		Hand.openCharScene();
		// Attribute 0 before spending, to measure the +10 that one point adds.
		final int hp = data.getAttribute(0);

		GameHost.tapText("能力");
		Hand.tapPicture("PluaBtn", 1); // the first ability's (the diamond bar's comes first)
		assertTrue(Hand.onHud("能力分配"));
		GameHost.tapText("確認");
		// One of the three points is spent.
		assertEquals(2, player.getAbilityPoint());
		assertEquals("2", Hand.number("AbilityBar"));
		assertEquals(hp + 10, data.getAttribute(0));
		assertTrue(GameHost.texts().toString(), GameHost.findText("(+1)") != null);
		// The spent point is saved under ap0 at once.
		assertEquals(1, player.mSaveFile.getInt("ap0", 0));

		player.mAbilitys.get(5)._generateCheckValue(9); // edited past 3 points a level
		Hand.tapPicture("PluaBtn", 1);
		GameHost.tapText("確認");
		// After the reset every ability is back to 0 and attribute 0 is at its start, yet the
		// count stands at 1, not 3.
		assertEquals(0, player.mAbilitys.get(0)._getOriginalValue().intValue());
		assertEquals(0, player.mAbilitys.get(5)._getOriginalValue().intValue());
		assertEquals(hp, data.getAttribute(0));
		assertEquals(1, player.getAbilityPoint());
	}
}
