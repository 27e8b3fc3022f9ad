package com.welmelor.bigRpg2.title;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welmelor.bigRpg2.GameHost;
import com.welmelor.lib.util.save.YoSaveManager;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The download of every save (a login with the key -1): its handler, which starts the
 * warehouse's load, is called once, when the last cloud save has answered (the saves with no
 * server must not call it again, nor the count lose or double answers that come together).
 */
@RunWith(RobolectricTestRunner.class)
public class CloudDownloadOnceTest {
	@Test
	public void theDownloadOfEverySaveEndsOnce() throws Exception {
		Phone.start(GameHost.ACCOUNT, 80);
		final AtomicInteger ends = new AtomicInteger();
		YoSaveManager.getInstance().loadAllFromServer(ends::incrementAndGet);
		// The first end may take up to 60 s while every save answers.
		assertTrue(GameHost.waitFor(() -> ends.get() > 0, 60));
		// waitFor gives false after 20 more seconds with no second call, proving the handler ran
		// only once.
		assertFalse(GameHost.waitFor(() -> ends.get() > 1, 20));
		assertEquals(1, ends.get());
	}
}
