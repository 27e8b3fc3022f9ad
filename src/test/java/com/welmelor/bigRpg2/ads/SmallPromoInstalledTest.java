/*
 * Marks the main promo's game as installed in Robolectric's package manager, then starts the
 * servers, the device with the test account and the game, and runs to the title scene. It checks
 * that the promo info still names that game while the small promo HUD stays hidden and no
 * small-show hit is recorded.
 */
package com.welmelor.bigRpg2.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.welmelor.bigRpg2.GameHost;
import com.welmelor.lib.hud.YoSmallAdHud;
import com.welmelor.lib.network.YoInfoGrabber;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The main promo's rule: a promo whose game is installed is not shown. */
@RunWith(RobolectricTestRunner.class)
public class SmallPromoInstalledTest {
	@Test
	public void anInstalledMainPromoIsNotShown() throws Exception {
		final PackageInfo installed = new PackageInfo();
		installed.packageName = "com.welmelor.standIn1";
		// Installed before startServers and launch, so the package is present for the whole run.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
		GameHost.startServers();
		GameHost.device(GameHost.ACCOUNT, 80);
		GameHost.launch();
		assertTrue(GameHost.waitForScene("TitleScene", 30));
		// the small promo comes 1.5 s after the logo
		GameHost.advance(3);
		// The promo name is checked first, so the hidden HUD below comes from the installed
		// package and not from promo info that never arrived.
		assertEquals("standIn1", YoInfoGrabber.getInstance().getMainAdName());
		assertFalse(YoSmallAdHud.getInstance().isVisible());
		// The hit list is turned into one string, so any recorded hit holding ShowSmall fails this
		// check, whatever its tracker or promo name.
		assertFalse(AdHost.gaHits().toString().contains("ShowSmall"));
	}
}
