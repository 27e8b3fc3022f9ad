/*
 * Base for game scenes. It enables multi-touch while the scene is active, disables it on exit, and
 * sends a back key press to the title scene.
 */
package com.welmelor.bigRpg2.scene;

import android.view.KeyEvent;

import com.welmelor.lib.YoScene;

public abstract class BaseGameScene extends YoScene {
	@Override
	public void loadScene() {

	}

	@Override
	public void onEnterScene() {
		mBaseActivity.setMultiTouchEnabled(true);
	}

	@Override
	public void onExitScene() {
		mBaseActivity.setMultiTouchEnabled(false);
	}

	@Override
	public boolean onKeyDown(int pKeyCode, KeyEvent pEvent) {
		boolean isHandled = false;
		switch (pKeyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Only the down action is consumed. Other actions and keys return false.
			if (pEvent.getAction() == KeyEvent.ACTION_DOWN) {
				toScene("TitleScene");
				isHandled = true;
			}
			break;
		}
		return isHandled;
	}
}
