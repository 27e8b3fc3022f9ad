package com.welmelor.bigRpg2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welmelor.lib.YoActivity;
import com.welmelor.lib.YoLogoScene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 1-5: launch, logo and loading, the switch to the title scene and its texts. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void theLogoRunsIntoTheTitleScene() throws Exception {
		GameHost.startServers();
		GameHost.device(GameHost.ACCOUNT, 80);
		GameHost.launch();
		assertTrue(YoActivity.mBaseActivity.getCurrentScene() instanceof YoLogoScene);
		assertTrue(GameHost.texts().contains("Loading..."));

		assertTrue(GameHost.waitForScene("TitleScene", 30));
		GameHost.advance(1);
		assertTrue(GameHost.texts().toString(), GameHost.findText(GameHost.ACCOUNT) != null);
		assertEquals(YoActivity.mBaseActivity.getYoScene("TitleScene"), YoActivity.mBaseActivity.getCurrentScene());
	}
}
