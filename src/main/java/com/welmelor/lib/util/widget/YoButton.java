/*
 * Turns a sprite into a button that registers itself with its scene as a touch area and maps down,
 * move and up actions onto the onPressedEvent, onClickedEvent and onReleasedEvent hooks for
 * subclasses to override. Registration changes only through setTouchAreaEnabled, and setVisible,
 * setEnabled and destroy all route through it. If a subclass assigns mHoldTimer, it is resumed on
 * press and paused on release.
 */
package com.welmelor.lib.util.widget;

import com.welmelor.lib.YoScene;
import com.welmelor.lib.util.YoVector2;
import com.welmelor.lib.util.tool.YoTimer;

import org.anddev.andengine.entity.primitive.BaseRectangle;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

public class YoButton extends Sprite {

	/**
	 * <p>
	 * 繼承這個類別，可得到一個簡單的Button (有簡單Touch事件)
	 * </p>
	 */

	// ==================================
	boolean mIsTouchAreaEnabled = false;
	boolean mEnabled = true;
	protected boolean mIsPressed = false;

	boolean mIsDragOut = false;
	boolean mIsDragIn = false;

	protected YoTimer mHoldTimer;

	/**
	 * Local touch coordinates of the last down and of the latest move or up; the click test
	 * compares the two.
	 */
	protected YoVector2 mPressed = new YoVector2();
	protected YoVector2 mReleased = new YoVector2();
	// ==================================

	// ==================================
	Scene mScene;
	// ==================================

	public YoButton(Scene scene, float pX, float pY, float pWidth, float pHeight, TextureRegion pTextureRegion) {
		super(pX, pY, pWidth, pHeight, pTextureRegion);

		// The scene must be stored before setTouchAreaEnabled, because that call registers with
		// it.
		mScene = scene;
		setTouchAreaEnabled(true);

		this.init();
	}

	public YoButton(Scene scene, float pX, float pY, TextureRegion pTextureRegion) {
		super(pX, pY, pTextureRegion);

		mScene = scene;
		setTouchAreaEnabled(true);

		this.init();
	}

	public YoButton(YoScene scene, float pX, float pY, TextureRegion pTextureRegion) {
		this(scene.mScene, pX, pY, pTextureRegion);
	}

	public YoButton(YoScene scene, float pX, float pY, float pWidth, float pHeight, TextureRegion pTextureRegion) {
		this(scene.mScene, pX, pY, pWidth, pHeight, pTextureRegion);
	}

	/**
	 * Runs from each constructor before a subclass's own field initializers have run, so
	 * customVariableSetup overrides must not rely on them.
	 */
	public void init() {
		customVariableSetup();
	}

	// ==================================
	// Override 區
	// ==================================

	public void customVariableSetup() {
	}

	/**
	 * Gates event handling and never unregisters the touch area, so touches are still consumed.
	 * Enabling a visible button registers its touch area.
	 */
	public final void setEnabled(boolean enabled) {
		mEnabled = enabled;
		if (enabled && mVisible) {
			setTouchAreaEnabled(true);
		}
	}

	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {

		// 有enabled就處理事件
		if (mEnabled) {
			switch (pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_DOWN:
					// 按下去，並計時
					mIsPressed = true;
					if (mHoldTimer != null) {
						mHoldTimer.resume();
					}

					mPressed.x = pTouchAreaLocalX;
					mPressed.y = pTouchAreaLocalY;

					onPressedEvent();
					break;
				case TouchEvent.ACTION_MOVE:
					mReleased.x = pTouchAreaLocalX;
					mReleased.y = pTouchAreaLocalY;

					// A move marks the button pressed even with no down on it, so a drag that
					// enters it is measured against the last stored press point.
					if (!mIsPressed) {
						mIsPressed = true;
					}

					break;
				case TouchEvent.ACTION_UP:
					mReleased.x = pTouchAreaLocalX;
					mReleased.y = pTouchAreaLocalY;

					// 按下放開在按鈕區內，才會執行onClick
					if (mIsPressed && Math.abs(mPressed.x - mReleased.x) < 25 && Math.abs(mPressed.y - mReleased.y) < 25) {
						onClickedEvent();
					}
					mIsPressed = false;

					if (mHoldTimer != null) {
						mHoldTimer.pause();
					}
					onReleasedEvent();

					break;
			}
		}

		// The touch is reported as handled even while disabled, so it does not pass to areas
		// beneath.
		return true;
	}

	// 把按鈕精靈改成不可見會取消觸碰事件
	@Override
	public void setVisible(boolean visible) {
		// Acts only on a real change, and registers the area only when becoming visible while
		// enabled.
		if (mVisible != visible) {
			super.setVisible(visible);
			setTouchAreaEnabled(visible && mEnabled);
		}
	}

	// ==================================
	// Click 事件
	// ==================================

	public void onPressedEvent() {
	}

	/**
	 * Click事件<p>
	 * 按下放開都要在按鈕區域內，才會執行該事件
	 */
	public void onClickedEvent() {
	}

	public void onReleasedEvent() {
	}

	// ==================================
	// Touch事件
	// ==================================

	final public void setTouchAreaEnabled(boolean enable) {
		if (enable) {
			if (!mIsTouchAreaEnabled) {
				mIsTouchAreaEnabled = true;
				mScene.registerTouchArea(this);
			}
		} else {
			if (mIsTouchAreaEnabled) {
				mIsTouchAreaEnabled = false;
				mScene.unregisterTouchArea(this);
			}
		}
	}

	// ==================================
	// 自定邊界
	// ==================================

	final public void setAlignHorizontalCenter(BaseRectangle base) {
		// Centers within the base's width and keeps y: a base 800 wide and a scaled width of 200
		// give x = 300.
		setPosition((base.getWidth() - getWidthScaled()) / 2, getY());
	}

	// ==================================
	// 生命週期
	// ==================================

	public void destroy() {
		// Unregisters before detaching and hiding, so the later setVisible(false) finds the area
		// already off.
		setTouchAreaEnabled(false);

		this.detachSelf();
		this.setVisible(false);

		// Parks the sprite far from normal coordinates.
		this.setPosition(-100000, -100000);
	}
}
