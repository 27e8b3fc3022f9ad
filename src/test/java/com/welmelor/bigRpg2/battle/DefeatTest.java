/*
 * A new warrior enters the first stage and gives no input until it dies, waiting up to 120. The
 * test then checks the scene's game-over flag, the lose flag, that no battle is marked and that
 * stage progress stays at 0. After that come the HP text and the result screen's rank.
 */
package com.welmelor.bigRpg2.battle;

import static org.junit.Assert.*;

import com.welmelor.bigRpg2.GameHost;
import com.welmelor.bigRpg2.character.player.MainPlayer;
import com.welmelor.bigRpg2.character.player.PlayerEntity;
import com.welmelor.bigRpg2.hud.ResultHud;
import com.welmelor.bigRpg2.scene.GameScene;
import com.welmelor.bigRpg2.scene.VillageScene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A new character that only stands there is beaten: Lose, no progress, rank 4 on the result screen. */
@RunWith(RobolectricTestRunner.class)
public class DefeatTest {
	@Test
	public void aPlayerWhoDiesLosesTheStageWithTheLowestRank() throws Exception {
		Play.toVillage(Play.WARRIOR);
		final MainPlayer main = MainPlayer.getInstance();
		Play.toBattle("翠綠森林", 0);
		final PlayerEntity player = main.mPlayerCtrl.mPlayerEntity;

		assertTrue(GameHost.waitFor(player::getIsDie, 120));
		assertTrue(GameScene.getInstance().mIsGameOver);
		// The lose flag is read by reflection.
		assertTrue((Boolean) Play.field(VillageScene.getInstance(), "mPlayerLose"));
		assertFalse(main.mIsHaveBattle);
		assertEquals(0, main.getStageProgress());
		// The HP text shows zero over the maximum.
		assertTrue(GameHost.texts().contains("0/" + player.getMaxHp()));

		assertTrue(GameHost.waitFor(() -> ResultHud.getInstance().isVisible(), 10));
		// Rank 4 is one past the 0 to 3 that a cleared stage earns by HP left.
		assertEquals(4, Play.rank());
	}
}
