/*
 * Builds a menu scene from Param settings and shows it as the child scene of one host scene at a
 * time. show first detaches from any current host, and hide clears the host's child scene and
 * forgets the host.
 */
package com.welmelor.lib.util.widget;

import com.welmelor.lib.YoActivity;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.scene.menu.MenuScene;
import org.anddev.andengine.entity.sprite.Sprite;

public final class YoMenuScene extends MenuScene {

	// ==================================

	Scene mScene;

	// ==================================
	public YoMenuScene() {
		this(new Param());
	}

	public YoMenuScene(Param param) {
		super(YoActivity.CAMERA);

		mParam = param;

		setBackgroundEnabled(param.mBackgroundEnabled);

		// A custom background takes priority; the dimming sprite is built only without one and
		// spans 2000 by 2000 from (-1000,-1000).
		if (mParam.mUseBlackBg && mParam.mBackground == null) {
			Sprite bgSprite = new Sprite(-1000, -1000, 2000, 2000, YoActivity.getBaseActivity().getTexture("_black"));
			bgSprite.setAlpha(mParam.mBlackBgAlpha);
			attachChild(bgSprite);
		} else if (mParam.mBackground != null) {
			attachChild(mParam.mBackground);
		}
	}

	public final void show(Scene scene) {
		if (mScene != null) {
			hide();
		}

		mScene = scene;
		// The three flags are passed as the host's modal draw, update and touch settings; by
		// default only touch is modal.
		mScene.setChildScene(this, mParam.mModelDraw, mParam.mModalUpdate, mParam.mModalTouch);
	}

	public final void hide() {
		mScene.clearChildScene();
		mScene = null;
	}

	// ==================================
	Param mParam;

	// ==================================

	static public final class Param {
		public boolean mBackgroundEnabled = false;

		public boolean mUseBlackBg = true;
		public boolean mModelDraw = false;
		public boolean mModalUpdate = false;
		public boolean mModalTouch = true;
		public Entity mBackground = null;
		public float mBlackBgAlpha = 0.8f;
	}
}
