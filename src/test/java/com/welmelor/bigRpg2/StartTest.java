package com.welmelor.bigRpg2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.gameanalytics.android.GameAnalytics;
import com.welmelor.bigRpg2.trade.TradeMgr;
import com.welmelor.lib.YoActivity;
import com.welmelor.lib.YoLogoScene;
import com.welmelor.lib.util.tool.YoTimer;

import java.util.concurrent.atomic.AtomicInteger;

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
		assertTrue(YoActivity.mBaseActivity.getCurrentScene() instanceof YoLogoScene);
		assertTrue(GameHost.texts().contains("Loading..."));

		assertTrue(GameHost.waitForScene("TitleScene", 30));
		GameHost.advance(1);
		assertTrue(GameHost.texts().toString(), GameHost.findText(GameHost.ACCOUNT) != null);
		assertEquals(YoActivity.mBaseActivity.getYoScene("TitleScene"), YoActivity.mBaseActivity.getCurrentScene());
		// The scene switch is the first design event recorded, so index 0 holds it.
		assertEquals("ToScene : [ TitleScene ]", GameAnalytics.designEvents.get(0).eventId);

		assertTrue(GameHost.texts().contains("公告"));
		GameHost.tapText("OK");
		assertFalse(GameHost.texts().contains("公告"));
		// The stock arrives asynchronously, so it is polled for up to 5 seconds rather than read
		// at once.
		assertTrue(GameHost.waitFor(() -> TradeMgr.getInstance().mItemStockList.get(40000) != null, 5));
		assertEquals(ServerStandIn.DEFAULT_STOCK, (int) TradeMgr.getInstance().mItemStockList.get(40000));

		// A timer stopped from another thread and started again before the removal reaches the update thread.
		final AtomicInteger fired = new AtomicInteger();
		final YoTimer timer = new YoTimer(0.5f) {
			@Override
			public void onTimePassed() {
				fired.incrementAndGet();
			}
		};
		timer.start();
		final Thread stopper = new Thread(timer::stop);
		stopper.start();
		// Joining fixes the order, so the stop has run before the restart.
		stopper.join();
		timer.restart();
		GameHost.advance(1.2);
		// A 0.5 s period over 1.2 s fires at 0.5 and 1.0, giving 2; the restarted timer must
		// survive the earlier stop.
		assertEquals(2, fired.get());
	}
}
