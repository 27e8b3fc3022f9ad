package com.welmelor.bigRpg2.title;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welmelor.bigRpg2.GameHost;
import com.welmelor.lib.YoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.ServerStandIn;

/** A device id of all zeros is an emulator: the program ends before the title connects. */
@RunWith(RobolectricTestRunner.class)
public class EmulatorCheckTest {
	@Test
	public void anAllZeroDeviceIdEndsTheProgram() throws Exception {
		GameHost.startServers();
		GameHost.device(GameHost.ACCOUNT, 80);
		Phone.identity("000000000000000");
		GameHost.launch();
		// The result of this wait is not asserted, so a slow title only delays the test; the
		// checks below decide whether it passes.
		GameHost.waitFor(() -> "TitleScene".equals(YoActivity.mBaseActivity.getCurrentScene().mName), 30);
		GameHost.advance(3);
		assertTrue(Phone.ended());
		assertNull(GameHost.findText("連接伺服器"));
		assertEquals(0, ServerStandIn.getKey(GameHost.ACCOUNT));
	}
}
