/*
 * Animated sprite that acts as a button: it registers itself as a touch area on construction,
 * records where a touch went down and up, and calls the overridable onPressedEvent and
 * onClickedEvent hooks. A click needs a press followed by a release less than 25 units from the
 * press point on each axis. An optional hold timer resumes while pressed and pauses on release.
 * Visibility and enablement together decide whether the scene keeps it registered.
 */
package com.welmelor.lib.util.widget;

import com.welmelor.lib.YoScene;
import com.welmelor.lib.util.YoVector2;
import com.welmelor.lib.util.tool.YoTimer;

import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

public class YoTiledButton extends AnimatedSprite
{
	Scene				mScene;

	protected boolean	mIsTouchAreaEnabled	= false;
	protected boolean	mEnabled			= true;
	protected boolean	mIsPressed			= false, mIsDragOut = false, mIsDragIn = false;
	protected YoVector2	mPressed			= new YoVector2(), mReleased = new YoVector2();
	/**
	 * May stay null; every use checks for it.
	 */
	protected YoTimer	mHoldTimer;

	/* CONSTRUCTOR */
	public YoTiledButton(YoScene scene, float pX, float pY, TiledTextureRegion pTiledTextureRegion)
	{
		super(pX, pY, pTiledTextureRegion);
		mScene = scene.mScene;
		// mScene must be assigned before this call, which registers the button with it.
		setTouchAreaEnabled(true);
		init();
	}

	public YoTiledButton(Scene scene, float pX, float pY, TiledTextureRegion pTiledTextureRegion)
	{
		super(pX, pY, pTiledTextureRegion);
		mScene = scene;
		setTouchAreaEnabled(true);
		init();
	}

	public YoTiledButton(Scene scene, float pX, float pY, float pWidth, float pHeight, TiledTextureRegion pTiledTextureRegion)
	{
		super(pX, pY, pWidth, pHeight, pTiledTextureRegion);
		mScene = scene;
		setTouchAreaEnabled(true);
		init();
	}

	/* INITIALIZE */
	public void init()
	{
		// Runs during construction, so an override of customVariableSetup runs before the
		// subclass's own field initializers.
		customVariableSetup();
	}

	/* INITIALIZE METHOD */
	public void customVariableSetup()
	{

	}

	/* TOUCH */
	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY)
	{
		if (mEnabled)
		{
			switch (pSceneTouchEvent.getAction())
			{
				case TouchEvent.ACTION_DOWN:
					mIsPressed = true;
					if (mHoldTimer != null) mHoldTimer.resume();
					mPressed.x = pTouchAreaLocalX;
					mPressed.y = pTouchAreaLocalY;
					onPressedEvent();
					break;
				case TouchEvent.ACTION_UP:
					mReleased.x = pTouchAreaLocalX;
					mReleased.y = pTouchAreaLocalY;
					// Example: press at (10, 10), release at (30, 12) moves 20 and 2, a click;
					// release at (40, 10) moves 30 on x, no click.
					if (mIsPressed && Math.abs(mPressed.x - mReleased.x) < 25 && Math.abs(mPressed.y - mReleased.y) < 25)
					{
						onClickedEvent();
					}

					mIsPressed = false;
					if (mHoldTimer != null) mHoldTimer.pause();
					break;
				case TouchEvent.ACTION_MOVE:
					mReleased.x = pTouchAreaLocalX;
					mReleased.y = pTouchAreaLocalY;
					// A move marks the button pressed, so a later release can still count as a
					// click.
					if (!mIsPressed)
					{
						mIsPressed = true;
					}
					break;
			}
		}
		return true; // always true to detect ACTION_DOWN
	}

	/* VISIBILITY */
	@Override
	public void setVisible(boolean visible)
	{
		if (mVisible != visible)
		{
			super.setVisible(visible);
			setTouchAreaEnabled(visible && mEnabled);
		}
	}

	/* USER DEFINED EVENTS */
	public void onPressedEvent()
	{

	}

	public void onClickedEvent()
	{

	}

	/* TOUCH AREA */
	public final void setTouchAreaEnabled(boolean enable)
	{
		if (enable)
		{
			if (!mIsTouchAreaEnabled)
			{
				mIsTouchAreaEnabled = true;
				mScene.registerTouchArea(this);
			}
		}
		else
		{
			if (mIsTouchAreaEnabled)
			{
				mIsTouchAreaEnabled = false;
				mScene.unregisterTouchArea(this);
			}
		}
	}
}
