/*
 * Adds centering helpers to a sprite that starts at x 0; setAlignCenter centers it in a fixed 800
 * by 480 area using its scaled size.
 */
package com.welmelor.lib.util.widget;

import org.anddev.andengine.entity.primitive.BaseRectangle;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

/**
 * <p>包裝完的Sprite，增加一些輔助函式</p>
 */
public final class YoSprite extends Sprite {

	public YoSprite(float pY, TextureRegion pTextureRegion) {
		super(0, pY, pTextureRegion);
	}

	final public void setAlignHorizontalCenter(float width) {
		// Width 800 and a scaled width of 200 give x 300; y is kept.
		setPosition((width - getWidthScaled()) / 2, getY());
	}

	final public void setAlignHorizontalCenter(BaseRectangle base) {
		setAlignHorizontalCenter(base.getWidth());
	}

	final public void setAlignCenter() {
		setPosition((800 - getWidthScaled()) / 2, (480 - getHeightScaled()) / 2);
	}
}
