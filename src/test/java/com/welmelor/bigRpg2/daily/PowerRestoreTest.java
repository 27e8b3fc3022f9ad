package com.welmelor.bigRpg2.daily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.welmelor.bigRpg2.GameHost;
import com.welmelor.bigRpg2.character.player.MainPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Power comes back by the server time since the saved PowerTime (+1 a full 30 minutes),
 * the rest of the half hour carries into the village's timer, which adds one more.
 */
@RunWith(RobolectricTestRunner.class)
public class PowerRestoreTest {
	@Test
	public void powerComesBackByServerTimeThenInTheVillage() throws Exception {
		Daily.createCharacter();
		Daily.playerSave().setInt("Power", 1);
		// 119 minutes: three full half hours give +3 (1 to 4), and the 29 minutes left carry into
		// the village timer with one minute to go.
		Daily.playerSave().setString("PowerTime", Daily.serverTime(-119 * 60 * 1000L)); // 3 x 30 min + 29 min ago
		Daily.playerSave().save();
		Daily.selectCharacter();

		assertEquals(4, MainPlayer.getInstance().getPower());
		assertEquals(5, MainPlayer.getInstance().getMaxPower());
		// 00:40 to 00:59 allows for the seconds that pass between saving and reading.
		assertNotNull("one minute left of the half hour", Daily.shows(t -> t.getText().matches("00:[45]\\d")));
		// 61 s covers the remaining minute with slack; the fifth point fills power and is saved.
		GameHost.advance(61);
		assertEquals(5, MainPlayer.getInstance().getPower());
		assertEquals(5, Daily.playerSave().getInt("Power", -1));
		assertNull("full: the timer hides", Daily.shows(t -> t.getText().matches("00:\\d\\d")));
	}
}
