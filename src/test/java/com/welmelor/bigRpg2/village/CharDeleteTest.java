/*
 * Creates a warrior, taps CloseBtn on its card and confirms, then types into the delete window
 * twice. A wrong text brings the 輸入錯誤 notice and keeps the card. The expected text returns to a
 * select screen with no character card.
 */
package com.welmelor.bigRpg2.village;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.welmelor.bigRpg2.GameHost;
import com.welmelor.bigRpg2.SaveKeyMgr;
import com.welmelor.bigRpg2.hud.DeleteCharWindow;
import com.welmelor.bigRpg2.hud.OkWindow;
import com.welmelor.bigRpg2.hud.YesNoWindow;
import com.welmelor.lib.util.save.YoSaveFile;
import com.welmelor.lib.util.save.YoSaveManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Deleting a character takes the typed confirmation; a wrong text is refused. */
@RunWith(RobolectricTestRunner.class)
public class CharDeleteTest {
	@Test
	public void onlyTheShownTextDeletesTheCharacter() throws Exception {
		Hub.start();
		Hub.createCharacter();
		Hub.tap("CloseBtn");
		Hub.tapText(YesNoWindow.getInstance(), "確認");

		GameHost.tapText("點擊輸入");
		Hub.type("sample studio");
		Hub.tapText(DeleteCharWindow.getInstance(), "確認");
		assertNotNull(GameHost.findText("輸入錯誤"));
		Hub.tapText(OkWindow.getInstance(), "確認");
		assertNotNull("the character stays", Hub.shape("CharCard"));

		// The input field now shows the last typed text with its space dropped, so it is tapped by
		// that text to open the input again.
		GameHost.tapText("samplestudio");
		Hub.type("sample-studio.example");
		Hub.tapText(DeleteCharWindow.getInstance(), "確認");
		GameHost.advance(1);
		assertTrue(GameHost.waitForScene("CharSelectScene", 5));
		assertEquals(null, Hub.shape("CharCard"));
		// Deleting cleared the info of both saves and wrote a key one above the master key.
		final int key = SaveKeyMgr.getInstance().getMaterKey() + 1;
		for (final String file : new String[] { "player0", "ava0" }) {
			final YoSaveFile save = YoSaveManager.getInstance().getSaveFile(file);
			assertEquals(file, "", save.getString("info", ""));
			assertEquals(file, key, save.getInt("key", 0));
		}
	}
}
