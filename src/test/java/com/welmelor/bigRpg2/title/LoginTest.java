package com.welmelor.bigRpg2.title;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welmelor.bigRpg2.CopyDir;
import com.welmelor.bigRpg2.GameHost;
import com.welmelor.bigRpg2.item.Warehouse;
import com.welmelor.lib.util.save.YoSaveFile;
import com.welmelor.lib.util.save.YoSaveManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.ServerStandIn;

/**
 * Behind the signature check: saves that do not match the server's key
 * are reported, the local backup is put back, the key rotates, the login succeeds and the player
 * enters the character select scene.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	@Test
	public void aMismatchRestoresTheLocalBackupAndLogsIn() throws Exception {
		Phone.start(GameHost.ACCOUNT, 80);
		final YoSaveFile ware = YoSaveManager.getInstance().getSaveFile("ware");
		assertTrue(GameHost.waitFor(() -> ware.getInt("key", 0) == 1, 30));
		CopyDir.getInstance().copySave(); // the backup an earlier 雲端備份 left
		ware.setInt("gold", 999999);
		ware.save();
		GameHost.tapText("OK");

		Phone.loginBehindSignatureCheck(5);
		assertTrue(GameHost.waitFor(() -> GameHost.findText("登入成功") != null, 60));
		assertTrue(ServerStandIn.getLog("audit").get(0).contains(" n!" + GameHost.ACCOUNT + ":5,1:"));
		assertEquals(0, ware.getInt("gold", 0));
		assertTrue(GameHost.waitFor(() -> ServerStandIn.getKey(GameHost.ACCOUNT) == 7, 30));

		Phone.tapButton("進入遊戲");
		assertTrue(GameHost.waitForScene("CharSelectScene", 10));
		assertEquals(0, Warehouse.getInstance().getGold());
	}
}
