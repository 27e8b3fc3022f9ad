package com.welmelor.bigRpg2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.gameanalytics.android.GameAnalytics;
import com.welmelor.bigRpg2.trade.TradeMgr;
import com.welmelor.lib.YoActivity;
import com.welmelor.lib.YoLogoScene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.ServerStandIn;

/**
 * Launch, logo and loading, the switch to the title scene, its texts and its notice
 * window, and the exchange stock the title fetches.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void theLogoRunsIntoTheTitleScene() throws Exception {
		GameHost.startServers();
		GameHost.device(GameHost.ACCOUNT, 80);
		GameHost.launch();
		// Straight after launch the logo scene shows its loading text.
		assertTrue(YoActivity.mBaseActivity.getCurrentScene() instanceof YoLogoScene);
		assertTrue(GameHost.texts().contains("Loading..."));

		assertTrue(GameHost.waitForScene("TitleScene", 30));
		GameHost.advance(1);
		// The message lists the screen's texts if the account does not appear.
		assertTrue(GameHost.texts().toString(), GameHost.findText(GameHost.ACCOUNT) != null);
		assertEquals(YoActivity.mBaseActivity.getYoScene("TitleScene"), YoActivity.mBaseActivity.getCurrentScene());
		// The first design event is the switch to the title, so the logo sends none before it.
		assertEquals("ToScene : [ TitleScene ]", GameAnalytics.designEvents.get(0).eventId);

		// The notice window opens with the title scene, and its OK closes it.
		assertTrue(GameHost.texts().contains("公告"));
		GameHost.tapText("OK");
		assertFalse(GameHost.texts().contains("公告"));
		// The title scene's stock answer comes from another thread, so the test waits up to 5
		// seconds for it.
		assertTrue(GameHost.waitFor(() -> TradeMgr.getInstance().mItemStockList.get(40000) != null, 5));
		assertEquals(ServerStandIn.DEFAULT_STOCK, (int) TradeMgr.getInstance().mItemStockList.get(40000));
	}
}
