/*
 * Makes a button at (390, 203) that plays its optional click sound, then opens FAN_PAGE through
 * the activity, which logs rather than throws when nothing can open the link.
 */
package com.welmelor.lib.special;

import com.welmelor.lib.YoActivity;
import com.welmelor.lib.YoScene;
import com.welmelor.lib.util.widget.YoButton;

import org.anddev.andengine.opengl.texture.region.TextureRegion;

/**
 * Opens the studio's fan page.
 */
public class YoFBButton extends YoButton {
	public static final String FAN_PAGE = "http://fanpage.example/studio";

	/**
	 * With no click sound set, a click only opens the link.
	 */
	String mClickSound;

	public YoFBButton(final YoScene scene, final TextureRegion pTextureRegion) {
		super(scene, 390, 203, pTextureRegion);
	}

	public final void setClickSound(final String soundName) {
		mClickSound = soundName;
	}

	@Override
	public void onClickedEvent() {
		if (mClickSound != null) {
			YoActivity.getBaseActivity().playSound(mClickSound);
		}
		YoActivity.getBaseActivity().showLink(FAN_PAGE);
	}
}
