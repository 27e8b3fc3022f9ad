/*
 * Pool factory that builds each new RockDrop and attaches it under the scene's getSceneEntity1
 * entity.
 */
package com.welmelor.bigRpg2.drop;

import com.welmelor.bigRpg2.scene.GameScene;
import com.welmelor.lib.util.YoPool;

public final class RockDropPool extends YoPool<RockDrop> {

	@Override
	public final RockDrop onCreateNewObject() {
		final RockDrop drop = new RockDrop();
		GameScene.getInstance().getSceneEntity1().attachChild(drop);
		return drop;
	}

}
