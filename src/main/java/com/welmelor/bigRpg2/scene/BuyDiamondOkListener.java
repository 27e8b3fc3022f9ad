/*
 * On OK, closes the OK window and opens the diamond-purchase HUD for the character scene.
 */
package com.welmelor.bigRpg2.scene;

import com.welmelor.bigRpg2.hud.BuyDiamondHud;
import com.welmelor.bigRpg2.hud.OkWindow;

final class BuyDiamondOkListener implements OkWindow.IOkWindowEvent {
	final CharScene mScene;

	BuyDiamondOkListener(CharScene scene) {
		mScene = scene;
	}

	@Override
	public void onOkClicked() {
		mScene.playSound("Click");
		OkWindow.getInstance().hide();

		// Set before show, so hiding the HUD brings back the scene's consume notice.
		BuyDiamondHud.getInstance().setHideHandler(new BuyDiamondHideListener(this));
		BuyDiamondHud.getInstance().show();
	}
}
