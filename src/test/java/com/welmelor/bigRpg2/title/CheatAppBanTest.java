package com.welmelor.bigRpg2.title;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;

import com.welmelor.bigRpg2.GameHost;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.ServerStandIn;

/**
 * A running cheat tool bans the account on 4125, the title does not connect, and OK ends the
 * program; a process the code does not name passes.
 */
@RunWith(RobolectricTestRunner.class)
public class CheatAppBanTest {
	@Test
	public void aRunningCheatToolBansTheAccount() throws Exception {
		final RunningAppProcessInfo mine = new RunningAppProcessInfo("com.welmelor.bigRpg2", 1, null);
		final RunningAppProcessInfo market = new RunningAppProcessInfo("com.muzhiwan.market", 2, null);
		final RunningAppProcessInfo cheat = new RunningAppProcessInfo("net.d2dynoaqua.gg", 3, null);
		// The process list is set on the shadow ActivityManager before Phone.start, so the program
		// can read it from the first launch.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class))
				.setProcesses(Arrays.asList(mine, market, cheat));
		Phone.start(GameHost.ACCOUNT, 80);
		assertTrue(GameHost.waitFor(() -> ServerStandIn.getKey(GameHost.ACCOUNT) == -2, 30));
		// The message argument prints every text on screen if the warning is missing.
		assertNotNull(GameHost.texts().toString(), GameHost.findText("偵測到GameGuardian"));
		assertNull(GameHost.findText("連接伺服器"));
		GameHost.tapText("確認");
		assertTrue(Phone.ended());
	}
}
