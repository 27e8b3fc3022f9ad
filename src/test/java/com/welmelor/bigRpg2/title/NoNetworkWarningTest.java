/*
 * Removes the active network before the launch, lets the title run three seconds, then checks for
 * the network warning, a finishing activity and an empty imei log on the server.
 */
package com.welmelor.bigRpg2.title;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;

import com.welmelor.bigRpg2.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.ServerStandIn;

/** Without a network the save-key manager ends the program and the title warns. */
@RunWith(RobolectricTestRunner.class)
public class NoNetworkWarningTest {
	@Test
	public void theTitleWarnsOfTheNetworkAndTheProgramEnds() throws Exception {
		// Done before Phone.start so the check at launch already finds no network.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		Phone.start(GameHost.ACCOUNT, 80);
		GameHost.advance(3);
		assertNotNull(GameHost.texts().toString(), GameHost.findText("沒有連接網路"));
		assertTrue(Phone.ended());
		// An empty imei log shows that the device id was never sent to the server.
		assertEquals(0, ServerStandIn.getLog("imei").size());
	}
}
