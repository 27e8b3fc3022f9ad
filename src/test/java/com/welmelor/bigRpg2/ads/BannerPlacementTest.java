/*
 * Checks where the banner sits on the title screen. It then goes back, makes a warrior, enters the
 * village and checks the banner's place there.
 */
package com.welmelor.bigRpg2.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welmelor.bigRpg2.GameHost;
import com.welmelor.lib.hud.YoBannerAd;

import org.anddev.andengine.entity.IEntity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The banner is placed where the title (bottom centre) and the village (top left) ask. */
@RunWith(RobolectricTestRunner.class)
public class BannerPlacementTest {
	@Test
	public void theBannerSitsBottomCentreOnTheTitleAndTopLeftInTheVillage() throws Exception {
		GameHost.enterBehindSignatureCheck();
		// Child 0 is the banner itself; the test keeps this one reference and reads it again after
		// the scene change.
		final IEntity banner = YoBannerAd.getInstance().getChild(0);
		assertTrue(YoBannerAd.getInstance().isVisible());
		// 480x80 on an 800x480 camera
		assertEquals(160, banner.getX(), 0);
		// Centred: (800 − 480) / 2 = 160 across; at the bottom: 480 − 80 = 400 down.
		assertEquals(400, banner.getY(), 0);

		AdHost.back();
		AdHost.createWarriorAndEnterVillage();
		// The village is already showing, so a one-second wait is enough.
		assertTrue(GameHost.waitForScene("VillageScene", 1));
		assertTrue(YoBannerAd.getInstance().isVisible());
		assertEquals(0, banner.getX(), 0);
		assertEquals(0, banner.getY(), 0);
	}
}
