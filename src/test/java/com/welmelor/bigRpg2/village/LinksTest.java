/*
 * Boots the app step by step through GameHost instead of Hub.enterVillage, so the title scene's
 * buttons can be tapped before the village is reached. Each tap must start a VIEW intent, which
 * assertLink takes from Robolectric's record of started activities. The same two pages are checked
 * from the title and then from the village.
 */
package com.welmelor.bigRpg2.village;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.welmelor.bigRpg2.GameHost;
import com.welmelor.bigRpg2.scene.TitleScene;
import com.welmelor.lib.YoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The title's and the village's fan-page and forum buttons open their pages. */
@RunWith(RobolectricTestRunner.class)
public class LinksTest {
	static final String FAN_PAGE = "http://fanpage.example/studio";
	static final String FORUM = "http://forum.gamer.com.tw/B.php?bsn=23626";

	@Test
	public void theButtonsOpenTheFanPageAndTheForum() throws Exception {
		Hub.androidId();
		GameHost.startServers();
		GameHost.device(GameHost.ACCOUNT, 80);
		GameHost.launch();
		assertTrue(GameHost.waitForScene("TitleScene", 30));
		GameHost.advance(12); // the small ad banner over the top-right buttons retracts
		GameHost.tapText("OK");
		GameHost.tapText("FB客服");
		assertLink(FAN_PAGE);
		GameHost.tapText("討論版");
		assertLink(FORUM);

		// Behind the signature check as GameHost.enterBehindSignatureCheck goes, then to the village.
		YoActivity.mBaseActivity.runOnUpdateThread(() -> TitleScene.getInstance().createEnterBtn());
		GameHost.advance(0.5);
		GameHost.tapText("進入遊戲");
		assertTrue(GameHost.waitForScene("CharSelectScene", 10));
		Hub.createCharacter();
		Hub.playCharacter();
		Hub.tap("FbBtn");
		assertLink(FAN_PAGE);
		Hub.tap("BahaBtn");
		assertLink(FORUM);
	}

	private static void assertLink(final String pUrl) {
		// getNextStartedActivity consumes the recorded intent, so each check sees only the
		// activity started by the tap just before it; with none recorded it returns null and
		// getAction fails.
		final Intent link = shadowOf(YoActivity.mBaseActivity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals(pUrl, link.getDataString());
	}
}
