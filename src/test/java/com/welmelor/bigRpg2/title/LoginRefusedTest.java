package com.welmelor.bigRpg2.title;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.welmelor.bigRpg2.GameHost;
import com.welmelor.lib.util.save.YoSaveFile;
import com.welmelor.lib.util.save.YoSaveManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.ServerStandIn;

/**
 * Behind the signature check: the keys -3 and -2 refuse the login with their reasons, a
 * key that does not match the saves (once the backup was tried) is refused, and -4 wipes the saves
 * and resets the key to 1.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginRefusedTest {
	@Test
	public void refusedKeysShowTheirReasonAndMinusFourWipes() throws Exception {
		Phone.start(GameHost.ACCOUNT, 80);
		final YoSaveFile ware = YoSaveManager.getInstance().getSaveFile("ware");
		assertTrue(GameHost.waitFor(() -> ware.getInt("key", 0) == 1, 30));
		GameHost.tapText("OK");

		Phone.loginBehindSignatureCheck(-3);
		assertTrue(GameHost.waitFor(() -> GameHost.findText("此帳號因為使用遊戲漏洞") != null, 60));
		Phone.loginBehindSignatureCheck(-2);
		assertTrue(GameHost.waitFor(() -> GameHost.findText("此帳號因使用修改或加速器") != null, 30));
		assertEquals(-2, ServerStandIn.getKey(GameHost.ACCOUNT));
		Phone.loginBehindSignatureCheck(7);
		assertTrue(GameHost.waitFor(() -> GameHost.findText("此帳號驗證失敗") != null, 30));

		ware.setInt("gold", 500);
		Phone.loginBehindSignatureCheck(-4);
		assertTrue(GameHost.waitFor(() -> GameHost.findText("登入成功") != null, 60));
		assertTrue(GameHost.waitFor(() -> ServerStandIn.getKey(GameHost.ACCOUNT) == 1 && ware.getInt("key", 0) == 1, 30));
		assertEquals(0, ware.getInt("gold", 0));
		assertNotNull(GameHost.findText("進入遊戲"));
	}
}
