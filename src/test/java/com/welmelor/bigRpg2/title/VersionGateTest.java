/*
 * Sets a minimum version of 2 on the server, launches, closes the first OK and waits for the
 * install prompt. The key stays 0 and the program keeps running until 更新 is tapped, which starts
 * the store intent and finishes the activity.
 */
package com.welmelor.bigRpg2.title;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.welmelor.bigRpg2.GameHost;
import com.welmelor.lib.YoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.ServerStandIn;

/** A minimum version above the app's stops the login; 更新 opens the store and ends the program. */
@RunWith(RobolectricTestRunner.class)
public class VersionGateTest {
	@Test
	public void aNewerMinimumVersionAsksForTheUpdate() throws Exception {
		GameHost.startServers();
		// Set before the launch so that the title's first version check already sees 2.
		ServerStandIn.setMinVersion("bigRpg2", 2);
		Phone.start(GameHost.ACCOUNT, 80);
		GameHost.advance(1);
		GameHost.tapText("OK");
		assertTrue(GameHost.waitFor(() -> GameHost.findText("請先安裝新版本 : 2") != null, 30));
		GameHost.advance(1);
		assertEquals(0, ServerStandIn.getKey(GameHost.ACCOUNT));
		assertFalse(Phone.ended());

		Phone.tapButton("更新");
		assertEquals("market://details?id=com.welmelor.bigRpg2",
				shadowOf(YoActivity.mBaseActivity).getNextStartedActivity().getDataString());
		assertTrue(Phone.ended());
	}
}
