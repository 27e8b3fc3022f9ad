package com.welmelor.bigRpg2.title;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.welmelor.bigRpg2.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.ServerStandIn;

/** At 10 % battery the title warns (its OK ends the process: not tapped) and does not log in. */
@RunWith(RobolectricTestRunner.class)
public class LowBatteryWarningTest {
	@Test
	public void theTitleWarnsOfTheBatteryAndNoKeyIsExchanged() throws Exception {
		Phone.start(GameHost.ACCOUNT, 10);
		GameHost.advance(3);
		assertNotNull(GameHost.texts().toString(), GameHost.findText("警告 電量不足10%"));
		assertNotNull(GameHost.findText("確認"));
		assertEquals(0, ServerStandIn.getKey(GameHost.ACCOUNT));
	}
}
