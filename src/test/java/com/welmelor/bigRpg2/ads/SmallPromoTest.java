/*
 * Starts the servers, a device with the test account and the game, and waits until the small show
 * of the main promo is recorded. It then taps the promo picture and checks the market intent for
 * its game and that exactly one click hit was recorded. Last, it checks that the HUD is hidden
 * after a further 1.5 s.
 */
package com.welmelor.bigRpg2.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.analytics.tracking.android.Tracker;
import com.welmelor.bigRpg2.GameHost;
import com.welmelor.lib.YoActivity;
import com.welmelor.lib.hud.YoSmallAdHud;

import java.util.Arrays;

import org.anddev.andengine.entity.shape.RectangularShape;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** After the logo the main promo, not installed here, drops in; a tap opens its market page. */
@RunWith(RobolectricTestRunner.class)
public class SmallPromoTest {
	@Test
	public void theMainPromoDropsInAfterTheLogoAndLinksToItsGame() throws Exception {
		GameHost.startServers();
		GameHost.device(GameHost.ACCOUNT, 80);
		GameHost.launch();
		// Waiting on the show hit, not on a fixed time, ties the check to the moment the promo is
		// shown.
		assertTrue(GameHost.waitFor(() -> AdHost.gaHits().contains("YoAdShow UA-00000000-0 standIn1 ShowSmall"), 30));
		final YoSmallAdHud hud = YoSmallAdHud.getInstance();
		assertTrue(hud.isVisible());

		// Lets a second pass before the tap while the promo drops in.
		GameHost.advance(1);
		// Clears the recorded transactions so the earlier show hit cannot mix into the exact
		// one-hit list compared below.
		Tracker.transactions.clear();
		// Child 0 of the small HUD is the picture that takes the tap and opens the market page.
		GameHost.tap((RectangularShape) hud.getChild(0));
		assertEquals("market://details?id=com.welmelor.standIn1",
				shadowOf(YoActivity.mBaseActivity).getNextStartedActivity().getDataString());
		assertEquals(Arrays.asList("YoAdClick UA-00000000-0 standIn1 ClickSmall"), AdHost.gaHits());
		GameHost.advance(1.5);
		assertFalse(hud.isVisible());
	}
}
