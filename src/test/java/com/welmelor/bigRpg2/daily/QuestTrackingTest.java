package com.welmelor.bigRpg2.daily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.welmelor.bigRpg2.GameHost;
import com.welmelor.bigRpg2.character.player.MainPlayer;
import com.welmelor.lib.YoActivity;

import org.anddev.andengine.input.touch.TouchEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A battle's kills count for the daily hunt and a won stage for the progress quest; a
 * quest finished that way puts "New" on the village's quest button until the quest scene opens.
 */
@RunWith(RobolectricTestRunner.class)
public class QuestTrackingTest {
	@Test
	public void aBattleFeedsTheQuestsAndMarksThemNew() throws Exception {
		Daily.createCharacter();
		Daily.playerSave().setString("daily", "5,0,19,20,0");                                 // one green slime to go
		Daily.playerSave().setString("prog", "0,0,0,5,1!1,0,0,20,1!2,0,0,100,1!3,0,19,20,1"); // 19 stages won
		Daily.playerSave().save();
		Daily.selectCharacter();
		Daily.redeemDailyBonus();
		// Nothing is finished before the battle, so no New mark yet.
		assertFalse(Daily.showsPicture("New"));

		Daily.tapPicture("StartBtn");
		GameHost.waitForScene("StageScene", 10);
		Daily.tapPicture("RedPoint");       // the forest
		Daily.tapPicture("StageBtn");       // its first stage: green slimes
		assertTrue(GameHost.waitForScene("GameScene", 10));
		float direction = 1;
		// At most 60 rounds of a step and attacks, ending early once the result button shows.
		for (int i = 0; i < 60 && !Daily.showsPicture("ResultBtn"); i++) {
			final float x = MainPlayer.getInstance().mPlayerCtrl.mPlayerEntity.getX();
			// Turns around past x 1500 or below x 100, so the player keeps walking across the
			// stage.
			direction = x > 1500 ? -1 : x < 100 ? 1 : direction;
			hold(direction > 0 ? 220 : 75, 420, 0.5); // a step
			hold(650, 420, 2.5);                      // attacks
		}
		// The battle may be lost, so the win check below uses 19 + won rather than 20.
		final int won = MainPlayer.getInstance().getStageProgress(); // 1 when the stage was won
		Daily.tapPicture("ResultBtn");
		assertTrue(GameHost.waitForScene("VillageScene", 10));
		GameHost.advance(1);
		if (Daily.findText("取消") != null) {
			Daily.tapText("取消");          // the shop tip after a lost battle
		}
		// The one slime still needed finishes the daily hunt, which is asserted to mark New
		// whether the stage was won or lost.
		assertTrue("New", Daily.showsPicture("New"));

		Daily.tapPicture("QuestBtn");
		GameHost.waitForScene("QuestScene", 10);
		GameHost.advance(1);
		assertNotNull(Daily.findText("(20 / 20)"));
		assertNotNull(Daily.findText("領取獎勵"));
		Daily.tapText("進度任務");
		GameHost.advance(1);
		// A lost battle leaves the stage count at 19.
		assertNotNull("the wins", Daily.findText((19 + won) + " / 20"));
		assertEquals("3,0," + (19 + won) + ",20,1", Daily.playerSave().getString("prog", "").split("!")[3]);
		Daily.tapPicture("CloseBtn");
		GameHost.waitForScene("VillageScene", 10);
		GameHost.advance(1);
		// Opening the quest scene clears New even though no reward was claimed.
		assertFalse("seen", Daily.showsPicture("New"));
	}

	/** A finger held on the screen for the given game seconds. */
	private static void hold(final float pX, final float pY, final double pSeconds) {
		// Down and up at the same point, with game time advancing between them.
		YoActivity.ENGINE.onTouchEvent(TouchEvent.obtain(pX, pY, TouchEvent.ACTION_DOWN));
		GameHost.advance(pSeconds);
		YoActivity.ENGINE.onTouchEvent(TouchEvent.obtain(pX, pY, TouchEvent.ACTION_UP));
	}
}
