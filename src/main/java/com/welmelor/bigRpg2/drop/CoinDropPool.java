/*
 * Pool factory that builds each new CoinDrop and attaches it under the scene's getSceneEntity1
 * entity.
 */
package com.welmelor.bigRpg2.drop;

import com.welmelor.bigRpg2.scene.GameScene;
import com.welmelor.lib.util.YoPool;

public final class CoinDropPool extends YoPool<CoinDrop> {

	@Override
	public final CoinDrop onCreateNewObject() {
		final CoinDrop drop = new CoinDrop();
		GameScene.getInstance().getSceneEntity1().attachChild(drop);
		return drop;
	}

}
