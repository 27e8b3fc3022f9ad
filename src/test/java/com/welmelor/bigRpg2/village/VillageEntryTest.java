/*
 * Starts the game, creates a character and plays it by tapping its card, then checks what entering
 * the village does. It confirms that character id 0 is current and that the village music from the
 * activity's music map is playing. It also checks that the trade client's socket is closed, that a
 * PlayerEntity is in the scene, and that the account's server key rises by one and is saved under
 * key. Finally it checks that the daily bonus window appears with power at 5 of 5. Private fields
 * are read by name through Hub.field.
 */
package com.welmelor.bigRpg2.village;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welmelor.bigRpg2.GameHost;
import com.welmelor.bigRpg2.character.player.MainPlayer;
import com.welmelor.bigRpg2.character.player.PlayerEntity;
import com.welmelor.bigRpg2.hud.DailyBonusWindow;
import com.welmelor.bigRpg2.scene.VillageScene;
import com.welmelor.bigRpg2.trade.TradeMgr;
import com.welmelor.lib.YoActivity;
import com.welmelor.lib.util.save.YoSaveManager;

import java.util.Map;

import org.anddev.andengine.audio.music.Music;
import org.anddev.andengine.entity.scene.Scene;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.ServerStandIn;

/** Playing a character enters the village, which sets itself up and rotates the save key. */
@RunWith(RobolectricTestRunner.class)
public class VillageEntryTest {
	@Test
	public void playingACharacterEntersTheVillage() throws Exception {
		Hub.start();
		Hub.createCharacter();
		// The client is fetched before the tap so its connection flag can be compared before and
		// after entry.
		final Object exchange = Hub.field(TradeMgr.getInstance(), "mClient");
		assertTrue("the title opened the exchange socket", (Boolean) Hub.field(exchange, "mIsConnected"));
		// Taking the key before entry makes key + 1 mean exactly one rotation.
		final int key = ServerStandIn.getKey(GameHost.ACCOUNT);

		Hub.tap("CharCard");
		assertTrue(GameHost.waitForScene("VillageScene", 10));
		assertEquals(0, MainPlayer.getInstance().getCharID());
		final Map<?, ?> music = (Map<?, ?>) Hub.field(YoActivity.mBaseActivity, "mMusicMap");
		final Music playing = (Music) Hub.field(YoActivity.mBaseActivity, "mCurrentMusic");
		assertTrue(playing == music.get("VillageBgm") && playing.isPlaying());
		assertFalse("the village closed it", (Boolean) Hub.field(exchange, "mIsConnected"));
		boolean avatar = false;
		final Scene scene = VillageScene.getInstance().mScene;
		for (int i = 0; i < scene.getChildCount(); i++) {
			// The OR keeps one match anywhere among the children enough.
			avatar |= scene.getChild(i) instanceof PlayerEntity;
		}
		assertTrue(avatar);
		// The rotation reaches the server asynchronously, so it is polled.
		assertTrue(GameHost.waitFor(() -> ServerStandIn.getKey(GameHost.ACCOUNT) == key + 1, 5));
		assertEquals(key + 1, YoSaveManager.getInstance().getSaveFile("player0").getInt("key", 0));
		// The pattern finds any audit line carrying the l! or o! report markers that
		// WealthScanTest looks for; a new character must produce neither.
		assertFalse("a new player's wealth is not reported", ServerStandIn.getLog("audit").toString().matches(".* [lo]!.*"));

		assertTrue(GameHost.waitFor(() -> DailyBonusWindow.getInstance().isVisible(), 5));
		assertEquals("5\\5", Hub.bar("mPowerBar"));
	}
}
