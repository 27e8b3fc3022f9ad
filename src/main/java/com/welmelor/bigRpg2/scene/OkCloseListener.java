/*
 * OK-window handler for a character scene that plays a click and closes the window.
 */
package com.welmelor.bigRpg2.scene;

import com.welmelor.bigRpg2.hud.OkWindow;

final class OkCloseListener implements OkWindow.IOkWindowEvent {
	final CharScene mScene;

	OkCloseListener(CharScene scene) {
		mScene = scene;
	}

	@Override
	public void onOkClicked() {
		mScene.playSound("Click");
		OkWindow.getInstance().hide();
	}
}
