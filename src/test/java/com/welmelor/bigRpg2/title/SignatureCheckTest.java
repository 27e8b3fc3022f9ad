package com.welmelor.bigRpg2.title;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welmelor.bigRpg2.GameHost;
import com.welmelor.lib.util.save.YoSaveManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.ServerStandIn;

/**
 * The save-key manager reports the IMEI, a new account's login
 * rotates the key into every save, and the signature, which is not the studio's, ends the program.
 */
@RunWith(RobolectricTestRunner.class)
public class SignatureCheckTest {
	@Test
	public void aForeignSignatureEndsTheProgramAfterTheLogin() throws Exception {
		Phone.start(GameHost.ACCOUNT, 80);
		assertFalse(Phone.ended());
		assertTrue(GameHost.waitFor(Phone::ended, 30));

		assertTrue(GameHost.waitFor(() -> ServerStandIn.getKey(GameHost.ACCOUNT) == 1, 30));
		GameHost.waitFor(() -> YoSaveManager.getInstance().getSaveFile("daily").getInt("key", 0) == 1, 30);
		for (final String file : new String[] { "player0", "ava2", "ware", "daily" }) {
			assertEquals(file, 1, YoSaveManager.getInstance().getSaveFile(file).getInt("key", 0));
			assertTrue(file, YoSaveManager.getInstance().getSaveFile(file).getString("tk", "").matches("\\d\\d-\\d\\d \\d\\d;\\d\\d"));
		}
		assertTrue(ServerStandIn.getLog("imei").get(0).endsWith(" s!" + GameHost.ACCOUNT + "!" + Phone.IMEI));
	}
}
