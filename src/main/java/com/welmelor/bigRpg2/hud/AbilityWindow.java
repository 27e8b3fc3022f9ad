/*
 * Singleton confirm dialog built on Window from the HudInfo.AbilityWindow config. The constructor
 * shrinks the window, moves it and adds cancel and confirm buttons. Each button plays a click and
 * then passes the window to the AYesNoWindowEvent handler that the latest show(event) stored.
 */
package com.welmelor.bigRpg2.hud;

import com.welmelor.lib.util.widget.YoButton;
import com.welmelor.lib.util.widget.YoText;

public final class AbilityWindow extends Window {

	static AbilityWindow instance;
	public static AbilityWindow getInstance() {
		if (instance == null) instance = new AbilityWindow();
		return instance;
	}

	AbilityWindow() {
		// config first
		super(HudInfo.AbilityWindow);
		mUseBlockHud = true;
		mIsAutoHide = true;

		// set window size
		mWindow.setWidth(mWindow.getWidth() * 0.8f);
		mWindow.setHeight(mWindow.getHeight() * 0.8f);
		// Only x is fixed at 400; the configured y is kept.
		mWindow.setPosition(400, mWindow.getY());
		
		// set description
		mDescText.setPosition(mDescText.getX(), mDescText.getY()-30);
		
		// create No button
		mNoBtn = new YoButton(mScene, 60, 180, getTexture("Button")) {
			
			@Override
			public final void init() {
				YoText noText = new YoText(0, 0, "White20", "取消");
				this.attachChild(noText);
				noText.setAlignCenter(this.getWidth(), this.getHeight());
				noText.setColor(0f, 0f, 0f);
			}
			
			@Override
			public final void onClickedEvent() {
				AbilityWindow.this.playSound("Click");
				// mEvent is only set in show(event), so show(event) has to run before either
				// button can be clicked.
				mEvent.onNoClicked(AbilityWindow.this);
			}
			
		};
		mWindow.attachChild(mNoBtn);
		
		// create YES button
		mYesBtn = new YoButton(mScene, 220, 180, getTexture("Button")) {
			
			@Override
			public final void init() {
				YoText noText = new YoText(0, 0, "White20", "確認");
				this.attachChild(noText);
				noText.setAlignCenter(this.getWidth(), this.getHeight());
				noText.setColor(0f, 0f, 0f);
			}
			
			@Override
			public final void onClickedEvent() {
				AbilityWindow.this.playSound("Click");
				mEvent.onYesClicked(AbilityWindow.this);
			}
			
		};
		mWindow.attachChild(mYesBtn);
		
		mBlockBg.setTouchAreaEnabled(false);
		mBlockBg.setTouchAreaEnabled(true);
	}

	YoButton mNoBtn, mYesBtn;

	// event handling
	AYesNoWindowEvent mEvent;
	/**
	 * Each call replaces the handler, so clicks always reach the handler from the most recent
	 * show.
	 */
	public final void show(AYesNoWindowEvent event) {
		// keep the event link
		mEvent = event;
		// call parent show()
		super.show();
	}
	
	public static interface AYesNoWindowEvent {
		void onNoClicked(Window window);

		void onYesClicked(Window window);
	}
}
