package com.welmelor.bigRpg2.title;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.welmelor.bigRpg2.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.ServerStandIn;

/** A backup app on the phone (here KoBackup alone) bans the account on 4125; OK ends the program. */
@RunWith(RobolectricTestRunner.class)
public class BackupAppBanTest {
	@Test
	public void aBackupAppBansTheAccount() throws Exception {
		final PackageInfo backup = new PackageInfo();
		backup.packageName = "com.huawei.KoBackup";
		// Installed before Phone.start, so the package is on the phone from the first launch.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(backup);
		Phone.start(GameHost.ACCOUNT, 80);
		assertTrue(GameHost.waitFor(() -> ServerStandIn.getKey(GameHost.ACCOUNT) == -2, 30));
		assertNotNull(GameHost.texts().toString(), GameHost.findText("偵測到全備份"));
		assertFalse(Phone.ended());

		GameHost.tapText("確認");
		assertTrue(Phone.ended());
		assertEquals(-2, ServerStandIn.getKey(GameHost.ACCOUNT));
	}
}
