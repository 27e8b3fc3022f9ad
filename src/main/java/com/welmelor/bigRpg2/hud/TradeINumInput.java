/*
 * Shows a singleton number pad window for entering a trade quantity from 0 to 99. The pad's digit
 * buttons build the value one digit at a time, and the first press replaces the default of 1
 * instead of appending to it. reset returns the value to 1 and re-arms that first-press rule, and
 * both show methods call it before showing the window. OK and Cancel notify the listener given to
 * show, if there is one, and then hide the window; callers read the result with getInputValue.
 */
package com.welmelor.bigRpg2.hud;

import com.welmelor.bigRpg2.R;
import com.welmelor.lib.YoActivity;
import com.welmelor.lib.util.YoInt;
import com.welmelor.lib.util.widget.YoButton;
import com.welmelor.lib.util.widget.YoSpriteText;
import com.welmelor.lib.util.widget.YoText;

import org.anddev.andengine.entity.Entity;

public final class TradeINumInput extends Window {
	public static TradeINumInput getInstance() {
		if (instance == null)
			instance = new TradeINumInput();
		return instance;
	}

	static TradeINumInput instance;

	public TradeINumInput() {
		super(HudInfo.TadeNumInput);
		mUseBlockHud = true;
		mIsAutoHide = true;

		// Window is made 20% taller and then centered on an 800x480 screen.
		mWindow.setHeight(mWindow.getHeight() * 1.2f);
		mWindow.setPosition((800 - mWindow.getWidth()) / 2, (480 - mWindow.getHeight()) / 2);
		mPadEntity = new Entity();
		mWindow.attachChild(mPadEntity);

		setTitleText(getRString(R.string.InputTransactionNumber));

		// 數值輸入
		mInputText = new YoSpriteText(0, 115, "n", 30);
		mWindow.attachChild(mInputText);
		mInputText.setText("0");
		mInputText.setPosition((mWindow.getWidth() - mInputText.getWidth()) / 2, mInputText.getY());

		// 數字鍵盤
		for (int a = 0; a < 9; a += 1) {
			final int index = a;
			// Lays out keys 1 to 5 in the first row and 6 to 9 in the second, 66 pixels apart; key
			// 0 sits in the fifth slot of the second row, at x = 66 × 4 = 264.
			YoButton tPadBtn = new YoButton(mScene, 66 * (a % 5) + 0, 60 * (a / 5), getTexture("NumBtn" + (a + 1))) {

				@Override
				public void onClickedEvent() {
					playSound("Click");
					// The first key press after reset discards the default 1, so pressing 7 gives
					// 7 rather than 17.
					if (mIsFirst) {
						mIsFirst = false;
						mInputValue._generateCheckValue(0);
					}

					// Appends the digit and caps the value at 99: 9 then 5 gives 95, and a further
					// 3 gives 953, which is clamped to 99.
					mInputValue._generateCheckValue(mInputValue._getOriginalValue() * 10 + index + 1);

					if (mInputValue._getOriginalValue() > 99) {
						mInputValue._generateCheckValue(99);
					}

					mInputText.setText("" + mInputValue);

					// Re-centers the text because its width changes with the number of digits.
					mInputText.setPosition((mWindow.getWidth() - mInputText.getWidth()) / 2, mInputText.getY());
				}
			};

			mPadEntity.attachChild(tPadBtn);
		}

		// 處理0
		YoButton tZeroBtn = new YoButton(mScene, 264, 60, getTexture("NumBtn" + 0)) {

			@Override
			public void onClickedEvent() {
				playSound("Click");
				if (mIsFirst) {
					mIsFirst = false;
					mInputValue._generateCheckValue(0);
				}
				// Appending zero multiplies by ten: 5 becomes 50, while 0 stays 0.
				mInputValue._generateCheckValue(mInputValue._getOriginalValue() * 10 + 0);

				if (mInputValue._getOriginalValue() > 99) {
					mInputValue._generateCheckValue(99);
				}

				mInputText.setText("" + mInputValue);

				mInputText.setPosition((mWindow.getWidth() - mInputText.getWidth()) / 2, mInputText.getY());
			}

		};

		mPadEntity.attachChild(tZeroBtn);

		mPadEntity.setPosition(90, 150);

		// Ok / Cancel
		mOkBtn = new YoButton(mScene, 280, 290, getTexture("Button")) {
			@Override
			public void init() {
				YoText tText = new YoText(this, "White20", YoActivity.mBaseActivity.getRString(R.string.btnText_Confirm));
				tText.setColor(0.0f, 0.0f, 0.0f);
			}

			@Override
			public void onClickedEvent() {
				// The listener is optional; the window hides either way.
				if (mEvent != null) {
					mEvent.onOkClicked();
				}
				hide();
			}
		};
		mWindow.attachChild(mOkBtn);

		mCancelBtn = new YoButton(mScene, 90, 290, getTexture("Button")) {
			@Override
			public void init() {
				YoText tText = new YoText(this, "White20", YoActivity.mBaseActivity.getRString(R.string.btnText_Cancel));
				tText.setColor(0.0f, 0.0f, 0.0f);
			}

			@Override
			public void onClickedEvent() {
				if (mEvent != null) {
					mEvent.onCancelClicked();
				}
				hide();
			}
		};
		mWindow.attachChild(mCancelBtn);

		mBlockBg.setTouchAreaEnabled(false);
		mBlockBg.setTouchAreaEnabled(true);
	}

	public interface IOkWindowEvent {
		public void onOkClicked();

		public void onCancelClicked();
	}

	IOkWindowEvent mEvent;

	Entity mPadEntity;

	boolean mIsFirst;
	YoInt mInputValue = new YoInt(1);
	YoSpriteText mInputText;

	YoButton mOkBtn, mCancelBtn;

	public int getInputValue() {
		return mInputValue._getOriginalValue();
	}

	@Override
	public void reset() {
		// Restores the default of 1 and makes the next digit replace it.
		mIsFirst = true;
		mInputValue._generateCheckValue(1);
		mInputText.setText("" + mInputValue);
		mInputText.setPosition((mWindow.getWidth() - mInputText.getWidth()) / 2, mInputText.getY());
	}

	@Override
	public void show() {
		// Keeps whatever listener an earlier show(event) set.
		reset();
		super.show();
	}

	public void show(IOkWindowEvent event) {
		mEvent = event;
		reset();
		super.show();
	}
}
