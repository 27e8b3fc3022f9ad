/*
 * A blocking window with no buttons of its own: it uses the NoBtnWindow HUD info, turns on the
 * block layer and only delegates show() to Window.
 */
package com.welmelor.bigRpg2.hud;

public final class NoBtnWindow extends Window
{
	static NoBtnWindow instance;
	public static NoBtnWindow getInstance()
	{
		if (instance == null) instance = new NoBtnWindow();
		return instance;
	}
	
	NoBtnWindow()
	{
		super(HudInfo.NoBtnWindow);
		mUseBlockHud = true;

		mBlockBg.setTouchAreaEnabled(false);
		mBlockBg.setTouchAreaEnabled(true);
	}

	@Override
	public void show()
	{
		super.show();
	}
}
