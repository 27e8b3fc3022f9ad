/*
 * Runs a battle until its three monsters are on the field, then shows that the back and menu keys
 * leave it in GameScene. The activity is paused for 5 and resumed. The battle survives 2.5 of that
 * and has ended 1 later. Then the monsters are gone, the battle HUD is hidden and the
 * disconnection message shows.
 */
package com.welmelor.bigRpg2.battle;

import static org.junit.Assert.*;

import android.view.KeyEvent;

import com.welmelor.bigRpg2.GameHost;
import com.welmelor.bigRpg2.character.monster.MonsterMgr;
import com.welmelor.bigRpg2.hud.GameHud;
import com.welmelor.lib.YoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;

/** Back and menu do nothing in battle; coming back from the background ends the battle 3 s later. */
@RunWith(RobolectricTestRunner.class)
public class PauseTest {
	@Test
	public void aBattleLeftForTheBackgroundEndsOnReturn() throws Exception {
		Play.toVillage(Play.WARRIOR);
		Play.toBattle("翠綠森林", 0);
		// Four seconds lets the monsters arrive before they are counted.
		GameHost.advance(4);
		final YoActivity activity = YoActivity.mBaseActivity;
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		// The half second lets the key events take effect before the scene is checked.
		GameHost.advance(0.5);
		assertEquals("GameScene", activity.getCurrentScene().mName);
		assertEquals(3, MonsterMgr.getInstance().mMonsterList.size());

		ShadowInstrumentation.getInstrumentation().callActivityOnPause(activity);
		GameHost.advance(5);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(activity);
		// 2.5 and then 1 more bracket the end of the battle between the two checks.
		GameHost.advance(2.5);
		assertEquals(3, MonsterMgr.getInstance().mMonsterList.size());
		GameHost.advance(1);
		assertTrue(MonsterMgr.getInstance().mMonsterList.isEmpty());
		assertFalse(GameHud.getInstance().isVisible());
		assertTrue(Play.shows("與伺服器連線中斷"));
	}
}
