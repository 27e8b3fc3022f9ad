/*
 * Levels a new character to 2, gives a reset stone, spends one point on the first ability and
 * removes the other two by hand, then uses the stone. The stone must bring the points back to 3,
 * zero the first ability, undo its HP bonus and be used up. The saved ap and ap0 values and the
 * ability page's (+1) mark must follow the reset.
 */
package com.welmelor.bigRpg2.bag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welmelor.bigRpg2.GameHost;
import com.welmelor.bigRpg2.character.player.MainPlayer;
import com.welmelor.bigRpg2.character.player.PlayerData;
import com.welmelor.bigRpg2.item.AbilityResetStone;
import com.welmelor.bigRpg2.item.Bag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The ability reset stone gives back 3 points a level past the first and zeroes the abilities. */
@RunWith(RobolectricTestRunner.class)
public class ResetStoneTest {
	@Test
	public void theStoneGivesThePointsBack() throws Exception {
		Hand.intoVillage();
		final MainPlayer player = MainPlayer.getInstance();
		final PlayerData data = player.mPlayerData;
		// Filling the experience bar takes the level from 1 to 2, which brings 3 ability points.
		data.addExp(data.getMaxExp()); // level 2
		final AbilityResetStone stone = new AbilityResetStone();
		Hand.give(stone);
		Hand.openCharScene();
		final int hp = data.getAttribute(0);
		GameHost.tapText("能力");
		// Index 1, because the diamond bar's plus button comes first on the page.
		Hand.tapPicture("PluaBtn", 1);
		GameHost.tapText("確認");
		// Points now stand at 0, so the 3 after the reset can only come from the stone.
		player.modifyAbilityPoint(-2); // the other two spent elsewhere
		// One point in the first ability adds 10 to attribute 0.
		assertEquals(hp + 10, data.getAttribute(0));

		GameHost.tapText("裝備"); // back to the bag's first page beside the equipment
		Hand.tapPicture(stone.getIconName());
		GameHost.tapText("使用");
		// The stone gives 3 points for each level past the first: level 2 gives 3, whatever was
		// spent or removed.
		assertEquals(3, player.getAbilityPoint());
		assertEquals("3", Hand.number("AbilityBar"));
		assertEquals(0, player.mAbilitys.get(0)._getOriginalValue().intValue());
		assertEquals(hp, data.getAttribute(0));
		assertEquals(0, Bag.getInstance().getItemAmountByID(60005));
		GameHost.advance(0.5);
		assertEquals("the reset is saved with the stone's use", 3, player.mSaveFile.getInt("ap", -1));
		assertEquals(0, player.mSaveFile.getInt("ap0", -1));
		GameHost.tapText("能力");
		// Reopening the ability page, the first ability shows no (+1) any more.
		assertTrue(GameHost.findText("(+1)") == null);
	}
}
