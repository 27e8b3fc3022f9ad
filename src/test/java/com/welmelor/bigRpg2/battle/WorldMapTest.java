package com.welmelor.bigRpg2.battle;

import static com.welmelor.bigRpg2.GameHost.advance;
import static com.welmelor.bigRpg2.GameHost.findText;
import static org.junit.Assert.*;

import android.view.KeyEvent;

import com.welmelor.bigRpg2.GameHost;
import com.welmelor.bigRpg2.character.player.MainPlayer;
import com.welmelor.lib.YoActivity;
import com.welmelor.lib.YoLoadingScene;

import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.input.touch.TouchEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The loading scene; the world map (spin, drag, pins up to the saved area, close) and an area's stage list, also in party mode. */
@RunWith(RobolectricTestRunner.class)
public class WorldMapTest {
	@Test
	public void theMapSpinsShowsThePinsReachedAndListsTheStagesOfAnArea() throws Exception {
		Play.toVillage(Play.WARRIOR);
		// With a saved area of 12, three area pins show and the fourth does not.
		MainPlayer.getInstance().mSaveFile.setInt("area", 12);
		MainPlayer.getInstance().mSaveFile.setInt("stage", 3);
		// The loading scene shows while the scene is switched, and swallows the back key.
		Play.touch(400, 360, TouchEvent.ACTION_DOWN);
		Play.touch(400, 360, TouchEvent.ACTION_UP);
		assertSame(YoLoadingScene.getInstance().mScene, YoActivity.ENGINE.getScene());
		// The back key during the switch must not stop it from reaching the stage scene.
		YoActivity.mBaseActivity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(GameHost.waitForScene("StageScene", 5));

		assertNotNull(findText("翠綠森林"));
		assertNotNull(findText("幽暗洞窟"));
		assertNotNull(findText("烈焰火山"));
		assertNull(findText("黃沙沙漠"));

		// Idle, the tag moves less than 10 px in 0.5 s.
		assertTrue("idle spin", moved("翠綠森林", 0.5) < 10);
		// Far from the pins, which circle the map's centre (402, 632) within about 430 px.
		Play.touch(20, 60, TouchEvent.ACTION_DOWN);
		Play.touch(50, 60, TouchEvent.ACTION_MOVE);
		assertTrue("dragged spin", moved("翠綠森林", 0.5) > 50);
		Play.touch(50, 60, TouchEvent.ACTION_UP);
		advance(9);
		// After 9 s the spin has slowed back to under 10 px per 0.5 s.
		assertTrue("slowed down", moved("翠綠森林", 0.5) < 10);

		GameHost.tapText("烈焰火山");
		// Saved stage 3 of the frontier area lists stages 1 to 4 only.
		assertTrue(Play.shows("烈焰火山 4"));
		assertFalse(Play.shows("烈焰火山 5"));
		Play.tapAt(767, 33);
		// (767, 33) closes the stage list.
		assertFalse(Play.shows("烈焰火山 1"));
		GameHost.tapText("幽暗洞窟");
		// An area before the frontier lists all ten stages.
		assertTrue(Play.shows("幽暗洞窟 10"));
		Play.tapAt(767, 33);

		// A second tap on (767, 33) closes the map itself.
		Play.tapAt(767, 33);
		assertTrue(GameHost.waitForScene("VillageScene", 5));

		// Party mode: the stage button leads to the room with its AI party. (Past area 10 the
		// village first asks for a rating.)
		GameHost.tapText("確認");
		Play.tapAt(400, 460);
		Play.toWorldMap();
		Play.tapStage("翠綠森林", 0);
		assertTrue(GameHost.waitForScene("RoomScene", 5));
	}

	/**
	 * How far the tag's origin moves in scene coordinates over the given seconds.
	 */
	private static float moved(final String pWords, final double pSeconds) {
		final Text tag = findText(pWords);
		final float[] a = tag.convertLocalToSceneCoordinates(0, 0);
		advance(pSeconds);
		final float[] b = tag.convertLocalToSceneCoordinates(0, 0);
		return (float) Math.hypot(b[0] - a[0], b[1] - a[1]);
	}
}
