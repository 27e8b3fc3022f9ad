/*
 * Counts a shown number up from a start value to a target on each onTimePassed call of a YoTimer.
 * Each value is written to a YoIText, and every value plus the finish are reported to an optional
 * listener.
 */
package com.welmelor.lib.util.widget;

import com.welmelor.lib.util.tool.YoTimer;

/**
 * <p>製造數字依序往上跳的效果</p>
 * 
 */
final public class YoJumpNumber {

	// ==================================
	YoIText mText;
	// ==================================

	boolean mOver;
	int mIncrement;
	int mCurrentNumber;
	YoTimer mTimer;

	public YoJumpNumber(YoIText text) {
		this.setText(text);
	}

	/**
	 * 設定你想要設置到的Text物件<p>
	 * 需要實作YoIText介面，Text才可以接受
	 * 
	 * @param text
	 */
	final public void setText(YoIText text) {
		mText = text;
		mText.setText("0");
	}

	/**
	 * 往上跳的效果，給予起始與結束數字即可
	 * 
	 * @param from 開始數字
	 * @param to 結束數字
	 */
	final public void toNumber(int from, final int to, final IJumpNumberListener listener) {
		// Reset per call; an earlier timer still running is stopped first.
		if (mTimer != null) {
			mTimer.stop();
		}
		// The step starts at 10 and grows each tick as (step + 4) * 1.2, truncated by the compound
		// assignment: 10, 16, 24, 33, 44, so counting from 0 the text shows 10, 26, 50, 83.
		mIncrement = 10;
		mCurrentNumber = from;

		mOver = false;

		mTimer = new YoTimer(0.04f) {
			@Override
			public void onTimePassed() {
				// Once the value is at or above to, the next tick sets it to exactly to and ends
				// the run; if from already reaches to, the first tick does this.
				if (mCurrentNumber < to) {
					mCurrentNumber += mIncrement;
					mText.setText(mCurrentNumber + "");
				} else {
					mCurrentNumber = to;
					mText.setText(mCurrentNumber + "");
					mOver = true;
				}

				mIncrement += 4;
				mIncrement *= 1.2;

				if (listener != null) {
					listener.onTextChanged(mCurrentNumber);
				}

				if (mOver) {
					this.stop();
					if (listener != null) {
						listener.onFinished();
					}
				}
			}
		};
		mTimer.start();
	}

	public static interface IJumpNumberListener {
		public void onTextChanged(int number);

		public void onFinished();
	}
}
