/*
 * Presents a singleton confirm/cancel dialog built on Window, with the cancel button on the left
 * and confirm on the right. show(event) stores the listener and shows the window. Each button
 * plays a click sound and passes this window to the listener's matching method, so the listener
 * can hide or reuse it. The interface is also the callback type TradeHud uses for its own confirm
 * and cancel buttons.
 */
package com.welmelor.bigRpg2.hud;

import com.welmelor.lib.util.widget.YoButton;
import com.welmelor.lib.util.widget.YoText;

public final class YesNoWindow extends Window {
	public interface IYesNoWindowEvent {
		public void onYesClicked(Window windowReference);

		public void onNoClicked(Window windowReference);
	}

	public static YesNoWindow getInstance() {
		if (instance == null)
			instance = new YesNoWindow();
		return instance;
	}

	IYesNoWindowEvent mEvent;

	static YesNoWindow instance;

	YoButton mYesBtn, mNoBtn;

	YesNoWindow() {
		super(HudInfo.YesNoWindow);

		mUseBlockHud = true;
		mIsAutoHide = true;

		// 取消
		mNoBtn = new YoButton(mScene, 90, 220, getTexture("Button")) {
			@Override
			public void init() {
				YoText tText = new YoText(0, 0, "White20", "取消");
				attachChild(tText);
				tText.setAlignCenter(getWidth(), getHeight());
				tText.setColor(0.0f, 0.0f, 0.0f);
			}

			@Override
			public void onClickedEvent() {
				playSound("Click");
				// The listener receives the dialog itself, so one listener can serve several
				// windows.
				mEvent.onNoClicked(YesNoWindow.this);
			}
		};
		mWindow.attachChild(mNoBtn);

		// 確認
		mYesBtn = new YoButton(mScene, 280, 220, getTexture("Button")) {
			@Override
			public void init() {
				YoText tText = new YoText(0, 0, "White20", "確認");
				attachChild(tText);
				tText.setAlignCenter(getWidth(), getHeight());
				tText.setColor(0.0f, 0.0f, 0.0f);
			}

			@Override
			public void onClickedEvent() {
				playSound("Click");
				mEvent.onYesClicked(YesNoWindow.this);
			}
		};
		mWindow.attachChild(mYesBtn);

		mBlockBg.setTouchAreaEnabled(false);
		mBlockBg.setTouchAreaEnabled(true);

	}

	/**
	 * The listener has to be supplied here, since both button handlers call it directly.
	 */
	public void show(IYesNoWindowEvent event) {
		mEvent = event;
		super.show();
	}
}
