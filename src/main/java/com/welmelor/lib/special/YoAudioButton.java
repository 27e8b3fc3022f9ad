/*
 * Makes a tiled button at (470, 203) that flips the activity's audio setting on each click and
 * shows the matching tile. It reads the state back from the activity instead of keeping its own,
 * so it matches the saved choice when built.
 */
package com.welmelor.lib.special;

import com.welmelor.lib.YoActivity;
import com.welmelor.lib.YoScene;
import com.welmelor.lib.util.widget.YoTiledButton;

import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

/**
 * Turns sound and music on and off; tile 0 shows on, tile 1 off.
 */
public class YoAudioButton extends YoTiledButton {
	String mClickSound;

	public YoAudioButton(final YoScene scene, final TiledTextureRegion pTiledTextureRegion) {
		super(scene, 470, 203, pTiledTextureRegion);
		setCurrentTileIndex(YoActivity.getBaseActivity().isAudioOn() ? 0 : 1);
	}

	public final void setClickSound(final String soundName) {
		mClickSound = soundName;
	}

	@Override
	public void onClickedEvent() {
		final YoActivity base = YoActivity.getBaseActivity();
		// The click sound plays after the toggle, so turning audio off is silent and turning it on
		// plays it.
		base.setAudioOn(!base.isAudioOn());
		if (mClickSound != null) {
			base.playSound(mClickSound);
		}
		setCurrentTileIndex(base.isAudioOn() ? 0 : 1);
	}
}
