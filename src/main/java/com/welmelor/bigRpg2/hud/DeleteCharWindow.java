/*
 * A blocking confirmation window for deleting a character: the player must type the exact string
 * shown as the description before the caller hears whether it was right. show(listener) stores the
 * listener and displays the window. Tapping the white input bar launches the YoInputWindow
 * activity, whose text listener compares the typed text and reports to that stored listener. The
 * cancel-side button only hides the window, while the confirm-side button passes the window to
 * onYesClicked and leaves closing it to the caller.
 */
package com.welmelor.bigRpg2.hud;

import android.content.Intent;

import com.welmelor.lib.input.YoInputWindow;
import com.welmelor.lib.input.YoTextInputListener;
import com.welmelor.lib.util.widget.YoButton;
import com.welmelor.lib.util.widget.YoText;

public final class DeleteCharWindow extends Window
{
	/**
	 * Callbacks are supplied through show(IDeleteCharWindowEvent); the window does not hide itself
	 * after calling any of them.
	 */
	public static interface IDeleteCharWindowEvent
	{
		public void onCorrectEvent();

		public void onIncorrectEvent();
		
		public void onYesClicked(Window aWin);
	}

	static DeleteCharWindow instance;

	public static DeleteCharWindow getInstance()
	{
		if (instance == null) instance = new DeleteCharWindow();
		return instance;
	}

	YoButton mYesBtn, mNoBtn;

	IDeleteCharWindowEvent mEvent;

	DeleteCharWindow()
	{
		super(HudInfo.DeleteCharWindow);
		mUseBlockHud = true;
		mIsAutoHide = true;

		float xStartPos = 90;
		mNoBtn = new YoButton(mScene, xStartPos, 220, getTexture("Button"))
		{
			@Override
			public void init()
			{
				YoText txt = new YoText(0, 0, "White20", "\u53d6\u6d88");
				this.attachChild(txt);
				txt.setAlignCenter(getWidth(), getHeight());
				txt.setColor(0, 0, 0);
			}

			@Override
			public void onClickedEvent()
			{
				DeleteCharWindow.this.playSound("Click");
				DeleteCharWindow.this.hide();
			}
		};
		mWindow.attachChild(mNoBtn);

		xStartPos = 280;
		mYesBtn = new YoButton(mScene, xStartPos, 220, getTexture("Button"))
		{
			@Override
			public void init()
			{
				YoText txt = new YoText(0, 0, "White20", "\u78ba\u8a8d");
				this.attachChild(txt);
				txt.setAlignCenter(getWidth(), getHeight());
				txt.setColor(0, 0, 0);
			}

			@Override
			public void onClickedEvent()
			{
				DeleteCharWindow.this.playSound("Click");
				mEvent.onYesClicked(DeleteCharWindow.this);
			}
		};
		mWindow.attachChild(mYesBtn);

		mTitleText.setVisible(true);
		mDescText.setVisible(true);
		mTitleText.setText("\u522a\u9664\u89d2\u8272\u8acb\u8f38\u5165\u4e0b\u9762\u5b57\u4e32");
		mDescText.setText("sample-studio.example");

		final float w2 = 300, h2 = 40;
		YoButton delBar = new YoButton(mScene, 50, 170, w2, h2, getTexture("White"))
		{
			YoText mText;

			@Override
			public void init()
			{
				mText = new YoText(this, "White20", "\u9ede\u64ca\u8f38\u5165", 21);
				mText.setColor(0);
				mText.setAutoAlignHorizontalCenter(this);
			}

			@Override
			public void onClickedEvent()
			{
				Intent intent = new Intent();
				// The label, hint, length and listener are all set before startActivity below, so
				// they are in place when the input activity opens.
				YoInputWindow.setInputDetail("sample-studio.example", mText);
				YoInputWindow.setTextboxDetail("\u8f38\u5165\u4e0a\u9762\u5b57\u4e32", 21);
				YoInputWindow.setInputListener(new YoTextInputListener()
				{
					@Override
					public void onTextInput(String aText)
					{
						// Exact, case-sensitive match against the same string used as the
						// description, so a stray space or different letter case goes to
						// onIncorrectEvent.
						if (aText.equals("sample-studio.example")) mEvent.onCorrectEvent();
						else mEvent.onIncorrectEvent();
					}
				});
				intent.setClass(DeleteCharWindow.this.mBase, YoInputWindow.class);
				DeleteCharWindow.this.mBase.startActivity(intent);
			}
		};
		mWindow.attachChild(delBar);
		// Centres the 300-wide bar horizontally and keeps its y of 170; for a window 400 wide, x
		// becomes (400 - 300) / 2 = 50.
		delBar.setPosition((mWindow.getWidth() - delBar.getWidth()) / 2, delBar.getY());

		mBlockBg.setTouchAreaEnabled(false);
		mBlockBg.setTouchAreaEnabled(true);
	}

	public void show(IDeleteCharWindowEvent aListener)
	{
		// Title and description are set again on every show, so any text other code put there in
		// between is replaced.
		setTitleText("\u522a\u9664\u89d2\u8272\u8acb\u8f38\u5165\u4e0b\u9762\u5b57\u4e32");
		setDescText("sample-studio.example");
		mEvent = aListener;
		super.show();
	}
}
