/*
 * Shows a fill level by scaling the sprite's width from its left edge to current divided by max.
 * setValue jumps straight to that scale; the other setters go through _updateDisplay, which
 * animates with a ScaleModifier and calls the listener when the animation ends. modifyCurrentValue
 * adds to the value and, once full, wraps around and carries the excess into the next fill.
 */
package com.welmelor.lib.util.widget;

import com.welmelor.lib.util.tool.YoTimer;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.ScaleModifier;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.util.modifier.IModifier;

/**
 * <p>有動畫的條狀物件<p>
 * 進度改變速度由 mSpeed 決定<p>
 * 
 */
final public class YoProgressSprite extends Sprite {

	// ==================================
	int mCurrent;
	float mMax;
	float mPercent;
	float mSpeed = 2f;

	int mOverflowValue;

	IProgressListener mListener;
	boolean mAutoReset = false;

	// ==================================
	ScaleModifier mScaleModifier;

	// ==================================
	public YoProgressSprite(float pX, float pY, TextureRegion pTextureRegion) {
		super(pX, pY, pTextureRegion);
	}

	public YoProgressSprite(float y, TextureRegion pTextureRegion) {
		// Fixed layout: x 80, 292 by 20.
		super(80, y, 292, 20, pTextureRegion);
	}

	final public void setListener(IProgressListener listener) {
		mListener = listener;
	}

	/**
	 * 近度條用值來設定其百分比<p>
	 * <p>
	 * setValue(current, max) <p>
	 * e.g. setValue(80, 100) 80%
	 * 
	 * @param current 目前值
	 * @param max 最大值
	 */
	final public void setValue(int current, int max) {
		mCurrent = current;
		mMax = max;

		// Values above max are clamped here, but values below zero are not clamped on this path.
		if (current >= max) {
			mCurrent = max;
		}

		// Drops any running animation so it cannot overwrite the scale set here.
		clearEntityModifiers();
		mPercent = mCurrent / mMax;
		// 由左至右
		setScaleCenterX(0);
		setScaleX(mPercent);
	}

	/**
	 * <p>
	 * 目前值與最大值有變會有移動動畫效果
	 * 
	 * @param current 目前值
	 * @param max 最大值
	 */
	final public void setValueSmooth(int current, int max) {
		// Turns off wrap-around so that reaching full here does not reset the bar.
		mAutoReset = false;
		mCurrent = current;
		mMax = max;

		if (current >= max) {
			mCurrent = max;
		}

		_updateDisplay();
	}

	/**
	 * <p>
	 * 有動畫效果
	 * 
	 * @param max 最大值
	 */
	final public void setMax(float max) {
		mAutoReset = false;
		this.mMax = max;

		if (mCurrent > mMax) {
			mCurrent = (int) mMax;
		}

		_updateDisplay();
	}

	/**
	 * <p>
	 * 在目前值上增加修改值<p>
	 * 有動畫效果，也有溢出值(overflowValue)效果，會自動Reset
	 * 
	 * @param value 修改值
	 */
	final public void modifyCurrentValue(int value) {
		mCurrent += value;
		mAutoReset = true;

		// With max 100 and current 90, adding 30 gives 120, so the overflow is 20 and current
		// becomes 100.
		if (mCurrent > mMax) {
			mOverflowValue = mCurrent - (int) mMax;
			mCurrent = (int) mMax;
		} else {
			mOverflowValue = 0;
		}

		_updateDisplay();
	}

	final public int getPercent() {
		// Truncates: 0.666 gives 66.
		return (int) (mPercent * 100);
	}

	final private void _updateDisplay() {
		if (mCurrent < 0) {
			mCurrent = 0;
		}

		mPercent = mCurrent / mMax;

		// With no change in scale, nothing animates and the listener is not called.
		float scaleOffset = Math.abs(mPercent - getScaleX());
		if (scaleOffset <= 0) {
			return;
		}

		setScaleCenterX(0);

		if (mScaleModifier != null) unregisterEntityModifier(mScaleModifier);
		float displayPercent = mPercent;
		if (displayPercent > 1) {
			displayPercent = 1;
		}

		// Duration scales with distance: with mSpeed 2, going from 0.25 to 0.75 takes 2 * 0.5 = 1;
		// height stays at 1.
		mScaleModifier = new ScaleModifier(mSpeed * scaleOffset, getScaleX(), displayPercent, 1, 1, new IEntityModifier.IEntityModifierListener() {
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pEntityModifier, IEntity pEntity) {
				// When a wrapped fill completes, the bar empties and a YoTimer adds the stored
				// overflow back and stops itself, which can wrap again; in the example above, 20
				// of 100 refills to 0.2.
				if (mAutoReset && mPercent >= 1) {
					setScaleX(0);
					mCurrent = 0;

					new YoTimer(0.15f, false) {
						@Override
						public void onTimePassed() {
							modifyCurrentValue(mOverflowValue);
							this.stop();
						}
					}.start();
				}

				if (mListener != null) {
					mListener.onProgressFinished(mPercent);
				}
			};
		});

		registerEntityModifier(mScaleModifier);
	}

	static public interface IProgressListener {
		public void onProgressFinished(float percent);
	}
}
