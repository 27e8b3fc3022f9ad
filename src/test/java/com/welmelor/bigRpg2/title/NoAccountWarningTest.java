/*
 * Launches a phone with no account at 80 % battery, lets the title run three seconds, then checks
 * that the account warning shows and that no key was stored.
 */
package com.welmelor.bigRpg2.title;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.welmelor.bigRpg2.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.ServerStandIn;

/** A phone without a Google account is warned and does not log in. */
@RunWith(RobolectricTestRunner.class)
public class NoAccountWarningTest {
	@Test
	public void theTitleAsksForAnAccountAndNoKeyIsExchanged() throws Exception {
		Phone.start(null, 80);
		GameHost.advance(3);
		assertNotNull(GameHost.texts().toString(), GameHost.findText("請先登入手機Goolge帳號"));
		// A key of 0 under "null" shows that no exchange stored a key for the missing account.
		assertEquals(0, ServerStandIn.getKey("null"));
	}
}
