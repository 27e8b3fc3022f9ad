package com.welmelor.bigRpg2.title;

import static org.junit.Assert.assertTrue;

import com.welmelor.bigRpg2.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.ServerStandIn;

/**
 * The connection at the title: the server's lock list holds this device id, so the program
 * ends (the version gate holds the login, which would end it too).
 */
@RunWith(RobolectricTestRunner.class)
public class ImeiLockTest {
	@Test
	public void aLockedDeviceIdEndsTheProgram() throws Exception {
		GameHost.startServers();
		ServerStandIn.setMinVersion("bigRpg2", 2);
		ServerStandIn.lockImei(Phone.IMEI);
		Phone.start(GameHost.ACCOUNT, 80);
		assertTrue(GameHost.waitFor(Phone::ended, 30));
	}
}
