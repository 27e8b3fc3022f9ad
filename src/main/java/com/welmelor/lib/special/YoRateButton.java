/*
 * Makes a button at (310, 203) that plays its optional click sound, then opens the market page
 * named by this app's own package, so each game links to itself.
 */
package com.welmelor.lib.special;

import com.welmelor.lib.YoActivity;
import com.welmelor.lib.YoScene;
import com.welmelor.lib.util.widget.YoButton;

import org.anddev.andengine.opengl.texture.region.TextureRegion;

/**
 * Opens this game's market page so the player can rate it.
 */
public class YoRateButton extends YoButton {
	String mClickSound;

	public YoRateButton(final YoScene scene, final TextureRegion pTextureRegion) {
		super(scene, 310, 203, pTextureRegion);
	}

	public final void setClickSound(final String soundName) {
		mClickSound = soundName;
	}

	/**
	 * The sound is asked for before the view starts, and playSound skips it when audio is off.
	 */
	@Override
	public void onClickedEvent() {
		if (mClickSound != null) {
			YoActivity.getBaseActivity().playSound(mClickSound);
		}
		YoActivity.getBaseActivity().showMarketLink();
	}
}
