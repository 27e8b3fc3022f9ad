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

/** Job 8: a running cheat tool bans the account on 4125 and the title does not connect. */
@RunWith(RobolectricTestRunner.class)
public class CheatAppBanTest {
	@Test
	public void aRunningCheatToolBansTheAccount() throws Exception {
		final RunningAppProcessInfo mine = new RunningAppProcessInfo("com.welmelor.bigRpg2", 1, null);
		final RunningAppProcessInfo cheat = new RunningAppProcessInfo("org.sbtools.gamehack", 2, null);
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class))
				.setProcesses(Arrays.asList(mine, cheat));
		Phone.start(GameHost.ACCOUNT, 80);
		assertTrue(GameHost.waitFor(() -> ServerStandIn.getKey(GameHost.ACCOUNT) == -2, 30));
		assertNotNull(GameHost.texts().toString(), GameHost.findText("偵測到燒餅作弊程式"));
		assertNull(GameHost.findText("連接伺服器"));
	}
}
