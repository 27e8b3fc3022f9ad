/*
 * A one-button blocking message window whose button calls an optional IOkWindowEvent listener and
 * then hides the window. Each show overload sets the listener: show(listener) stores it, while
 * show(String) clears the title, sets the text and stores null. The plain show() also clears it,
 * so a listener from an earlier call is not reused.
 */
package com.welmelor.bigRpg2.hud;

import com.welmelor.lib.util.widget.YoButton;
import com.welmelor.lib.util.widget.YoText;

public final class OkWindow extends Window
{
	public static interface IOkWindowEvent
	{
		public void onOkClicked();
	}

	static OkWindow instance;
	public static OkWindow getInstance()
	{
		if (instance == null) instance = new OkWindow();
		return instance;
	}

	YoButton mOkBtn;

	IOkWindowEvent mEvent;

	OkWindow()
	{
		super(HudInfo.OkWindow);
		mUseBlockHud = true;
		mIsAutoHide = true;

		mOkBtn = new YoButton(mScene, 170, 250, getTexture("Button"))
		{
			@Override
			public void init()
			{
				YoText txt = new YoText(this, "White20", "\u78ba\u8a8d");
				txt.setColor(0);
			}

			@Override
			public void onClickedEvent()
			{
				OkWindow.this.playSound("Click");
				// The listener runs before hide(); it is null after show(String) or show(), which
				// is why it is checked.
				if (mEvent != null) mEvent.onOkClicked();
				OkWindow.this.hide();
			}
		};
		mWindow.attachChild(mOkBtn);
		mOkBtn.setAlignHorizontalCenter(mWindow);

		mBlockBg.setTouchAreaEnabled(false);
		mBlockBg.setTouchAreaEnabled(true);
	}

	public void show(IOkWindowEvent aEvent)
	{
		mEvent = aEvent;
		super.show();
	}

	public void show(String aDesc)
	{
		this.setTitleText("");
		this.setDescText(aDesc);
		this.show((IOkWindowEvent) null);//same as show()
	}

	@Override
	public void show()
	{
		mEvent = null;
		super.show();
	}
}
