/*
 * Pool factory that builds each new EquipDrop and attaches it under the scene's getSceneEntity1
 * entity.
 */
package com.welmelor.bigRpg2.drop;

import com.welmelor.bigRpg2.scene.GameScene;
import com.welmelor.lib.util.YoPool;

public final class EquipDropPool extends YoPool<EquipDrop> {

	@Override
	public final EquipDrop onCreateNewObject() {
		final EquipDrop drop = new EquipDrop();
		GameScene.getInstance().getSceneEntity1().attachChild(drop);
		return drop;
	}

}
