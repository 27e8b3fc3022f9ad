package com.welmelor.bigRpg2;

import com.welmelor.lib.YoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the program: the host gives the device an account, a battery and a network, launches the
 * main activity and prints the scenes it shows with their texts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
	@Test
	public void start() throws Exception {
		GameHost.startServers();
		GameHost.device(GameHost.ACCOUNT, 80);
		GameHost.launch();
		// Right after launch the current scene is the logo scene.
		System.out.println("Scene: " + YoActivity.mBaseActivity.getCurrentScene().getClass().getSuperclass().getSimpleName());
		System.out.println("Texts: " + GameHost.texts());
		GameHost.waitForScene("TitleScene", 30);
		System.out.println("Scene: " + YoActivity.mBaseActivity.getCurrentScene().mName);
		// Three game seconds let the title scene fill in its texts.
		GameHost.advance(3);
		for (final String text : GameHost.texts()) {
			System.out.println("  " + text);
		}
	}
}
