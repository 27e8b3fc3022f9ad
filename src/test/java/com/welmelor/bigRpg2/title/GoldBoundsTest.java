package com.welmelor.bigRpg2.title;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;

import com.welmelor.bigRpg2.GameHost;
import com.welmelor.bigRpg2.item.Bag;
import com.welmelor.bigRpg2.item.Warehouse;
import com.welmelor.lib.YoActivity;
import com.welmelor.lib.util.save.YoSaveFile;
import com.welmelor.lib.util.save.YoSaveManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.ServerStandIn;

/**
 * The watchdog outside the game and village scenes: gold over the cap is
 * refused and logged, a gain of a million rotates the key and is logged, 250 k within five minutes
 * is reported, a window older than five minutes rotates the key, a lost network sends the player
 * to the title, diamonds over the cap are refused, and negative gold deletes the saves.
 */
@RunWith(RobolectricTestRunner.class)
public class GoldBoundsTest {
	static final String ME = GameHost.ACCOUNT;

	@Test
	public void goldAndDiamondsStayWithinTheirBounds() throws Exception {
		Phone.enterWithNewCharacter();
		assertTrue(GameHost.waitForScene("CharSelectScene", 10));
		final Bag bag = Bag.getInstance();

		assertFalse(bag.modifyGold(10000001));
		assertNotNull(GameHost.findText("金幣太多拿不動了"));
		GameHost.tapText("確認");
		assertTrue(bag.modifyGold(1000000));
		assertTrue(GameHost.waitFor(() -> ServerStandIn.getKey(ME) == 2, 30));
		assertTrue(bag.modifyGold(250000));
		GameHost.advance(1);
		final String audit = ServerStandIn.getLog("audit").toString();
		assertTrue(audit, audit.contains("i!" + ME + "!0!0!maxMoney10000001!CharSelectScene"));
		assertTrue(audit, audit.contains("i!" + ME + "!0!0!1000000!CharSelectScene"));
		assertTrue(audit, audit.contains("r!" + ME + ",lv:1,p:5!0!1250000!0,key:") && audit.contains(",addGold:250000:CharSelectScene,"));

		final YoSaveFile daily = YoSaveManager.getInstance().getSaveFile("daily");
		daily.setString("ct", new SimpleDateFormat("yyyy-MM-dd HH;mm;ss").format(new Date(System.currentTimeMillis() - 360000)));
		assertTrue(GameHost.waitFor(() -> ServerStandIn.getKey(ME) == 3, 30));
		shadowOf(YoActivity.mBaseActivity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		assertTrue(GameHost.waitForScene("TitleScene", 30));
		GameHost.tapText("OK");
		GameHost.tapText("確認");

		assertFalse(Warehouse.getInstance().modifyDiamond(1101));
		assertNotNull(GameHost.findText("鑽石太多拿不動了"));
		final File ware = new File(YoActivity.mBaseActivity.getFilesDir(), "player01/ware.sav");
		assertTrue(ware.exists());
		assertFalse(bag.modifyGold(-1250001));
		assertFalse(ware.exists());
		assertEquals(0, YoSaveManager.getInstance().getSaveFile("ware").getInt("key", 0));
	}
}
