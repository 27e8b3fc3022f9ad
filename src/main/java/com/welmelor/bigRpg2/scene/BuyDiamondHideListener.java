/*
 * When the diamond-purchase HUD hides, asks the owning listener's character scene to show its
 * consume notice.
 */
package com.welmelor.bigRpg2.scene;

import com.welmelor.bigRpg2.hud.BuyDiamondHud;

final class BuyDiamondHideListener implements BuyDiamondHud.IBuyDiamondHudHandler {
	final BuyDiamondOkListener mOwner;

	BuyDiamondHideListener(BuyDiamondOkListener owner) {
		mOwner = owner;
	}

	@Override
	public void onHideEvent() {
		mOwner.mScene.showConsumeNotify();
	}
}
