package com.welmelor.bigRpg2.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.analytics.tracking.android.Tracker;
import com.welmelor.bigRpg2.GameHost;
import com.welmelor.lib.YoActivity;
import com.welmelor.lib.hud.YoAdHud;
import com.welmelor.lib.hud.YoBannerAd;

import java.util.Arrays;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.shape.RectangularShape;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Back in the character select scene shows the studio's other games, read from the
 * info file; their links go to the market; back hides them; Exit leaves the game.
 */
@RunWith(RobolectricTestRunner.class)
public class ExitPromoTest {
	@Test
	public void backShowsTheStudiosGamesWithMarketLinksAndExit() throws Exception {
		GameHost.enterBehindSignatureCheck();
		AdHost.back(); // closes the no-character warning
		// The promo window opens only once its content is loaded, so the back below waits for it,
		// up to 20.
		assertTrue(GameHost.waitFor(() -> YoAdHud.getInstance().isYoAdReady(), 20));

		assertTrue(AdHost.back());
		// Lets the window's opening run before its visibility is read.
		GameHost.advance(1.5);
		assertTrue(YoAdHud.getInstance().isVisible());
		assertFalse(YoBannerAd.getInstance().isVisible());

		// the window: title, bottom bar (download, exit), the big picture, six icons
		final IEntity window = YoAdHud.getInstance().getChild(1);
		// Cleared so the hit list checked below holds only this tap's hit.
		Tracker.transactions.clear();
		// Child 2 is the big picture in the order above; tapping it opens the first game's market
		// page.
		GameHost.tap((RectangularShape) window.getChild(2));
		assertEquals("market://details?id=com.welmelor.standIn1",
				shadowOf(YoActivity.mBaseActivity).getNextStartedActivity().getDataString());
		assertEquals(Arrays.asList("YoAdClick UA-00000000-1 standIn1 Click"), AdHost.gaHits());

		// The second back closes the window and brings the banner back.
		assertTrue(AdHost.back());
		assertFalse(YoAdHud.getInstance().isVisible());
		assertTrue(YoBannerAd.getInstance().isVisible());

		// Opens the window again, since the exit button lives in it.
		AdHost.back();
		GameHost.advance(1.5);
		// Child 1 is the bottom bar, and its child 1 is the exit button.
		GameHost.tap((RectangularShape) window.getChild(1).getChild(1));
		assertTrue(YoActivity.mBaseActivity.isFinishing());
	}
}
