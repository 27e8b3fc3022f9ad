package com.welmelor.bigRpg2.bag;

import com.welmelor.bigRpg2.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExploreTest {
	@Test
	public void explore() throws Exception {
		Hand.intoCharScene();
		System.out.println("SCENE " + com.welmelor.lib.YoActivity.mBaseActivity.getCurrentScene().mName);
		System.out.println("TEXTS " + GameHost.texts());
	}
}
