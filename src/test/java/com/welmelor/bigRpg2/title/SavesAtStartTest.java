package com.welmelor.bigRpg2.title;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.welmelor.bigRpg2.GameHost;
import com.welmelor.lib.util.save.YoSaveFile;
import com.welmelor.lib.util.save.YoSaveManager;
import com.welmelor.lib.util.tool.YoEncoder;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.ServerStandIn;

/**
 * Saves left on the SD card are read when the phone has none inside; a save
 * without the "ne" flag (an old version's) wipes every save of the key chain; a save another phone
 * encoded is reloaded five times, then reported as Er05 on 4999.
 */
@RunWith(RobolectricTestRunner.class)
public class SavesAtStartTest {
	@Test
	public void leftoverSavesAreReadWipedOrReported() throws Exception {
		final File sd = new File(Environment.getExternalStorageDirectory(), "Android/data/com.welmelor/bigRpg2/player01");
		sd.mkdirs();
		write(new File(sd, "id.sav"), "0:hero:s", "init:true:b");
		write(new File(sd, "ware.sav"), encode("_enc:true", Phone.ANDROID_ID), encode("init:true:b", Phone.ANDROID_ID),
				encode("gold:5000:i", Phone.ANDROID_ID));
		write(new File(sd, "tut.sav"), encode("_enc:true", "0123456789abcdef"));

		Phone.start(GameHost.ACCOUNT, 80);
		assertEquals("hero", YoSaveManager.getInstance().getSaveFile("id").getString("0", ""));
		final YoSaveFile ware = YoSaveManager.getInstance().getSaveFile("ware");
		assertEquals(0, ware.getInt("gold", 0));
		assertTrue(ware.getBool("ne", false));
		assertTrue(GameHost.waitFor(() -> ServerStandIn.getLog("save-errors").toString()
				.contains("bigRpg2!" + GameHost.ACCOUNT + "!tut.sav!" + Phone.ANDROID_ID + "!Ver "), 30));
		assertTrue(ServerStandIn.getLog("save-errors").get(0).contains(" Er05: size = "));
	}

	private static String encode(final String pEntry, final String pKey) {
		return YoEncoder.encodeXOR(pEntry, pKey);
	}

	private static void write(final File pFile, final String... pLines) throws Exception {
		Files.write(pFile.toPath(), (String.join("\n", pLines) + "\n").getBytes("UTF-8"));
	}
}
