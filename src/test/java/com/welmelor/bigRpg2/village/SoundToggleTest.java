/*
 * Enters the village and taps the voice button twice. After each tap it checks the activity's
 * audio flag, whether the current music plays, and the button's tile. After the first tap it also
 * checks the On value in the YoAudio save. Tile 0 goes with sound on and tile 1 with sound off.
 */
package com.welmelor.bigRpg2.village;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welmelor.lib.YoActivity;
import com.welmelor.lib.special.YoAudioButton;
import com.welmelor.lib.util.save.YoSaveManager;

import org.anddev.andengine.audio.music.Music;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The voice button turns sound and music off and on, shows the state and keeps it. */
@RunWith(RobolectricTestRunner.class)
public class SoundToggleTest {
	@Test
	public void theVoiceButtonTogglesTheAudio() throws Exception {
		Hub.enterVillage();
		final YoAudioButton button = (YoAudioButton) Hub.shape("VoiceBtn");
		// The same Music object is checked after both taps, so the second tap must resume this
		// track rather than start another.
		final Music music = (Music) Hub.field(YoActivity.mBaseActivity, "mCurrentMusic");
		assertTrue(music.isPlaying());
		assertEquals(0, button.getCurrentTileIndex());

		Hub.tap("VoiceBtn");
		assertFalse(YoActivity.mBaseActivity.isAudioOn());
		assertFalse(music.isPlaying());
		assertEquals(1, button.getCurrentTileIndex());
		// The default passed is true, so reading false proves the off state was actually written.
		assertFalse(YoSaveManager.getInstance().getSaveFile("YoAudio").getBool("On", true));

		Hub.tap("VoiceBtn");
		assertTrue(YoActivity.mBaseActivity.isAudioOn());
		assertTrue(music.isPlaying());
		assertEquals(0, button.getCurrentTileIndex());
	}
}
