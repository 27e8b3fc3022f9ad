/*
 * Text entity that can wrap lines to a character budget, recenter itself horizontally after each
 * change, reveal its characters over time as a typing effect, and record touch press and release
 * points. setText is the hub: it applies the wrap, restores the transform, then reapplies the
 * stored auto-align width. onManagedUpdate advances the count of visible characters, and
 * drawVertices draws only those while the effect runs. Touch areas are registered with mScene only
 * through setVisible, and only while the text is visible and mEnabled is true.
 */
package com.welmelor.lib.util.widget;

import com.welmelor.lib.YoActivity;
import com.welmelor.lib.util.YoVector2;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.entity.primitive.BaseRectangle;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.font.Font;

public final class YoText extends ChangeableText implements YoIText
{
	/**
	 * Maximum line width in character units for wrapping; zero or below, such as the default -1,
	 * turns wrapping off.
	 */
	int						mWordWrapLength;
	boolean					mIsTypeText, mReverse;
	/**
	 * Typing effect timing: seconds into the effect, clamped to 0..mDuration, times characters per
	 * second gives mCharactersVisible.
	 */
	float					mSecondsElapsed, mDuration, mCharactersPerSecond;
	int						mCharactersVisible;

	// !!! | TOUCH | !!!
	Scene					mScene = null;
	boolean					mIsTouchAreaEnabled = false;
	boolean					mEnabled = false, mIsPressed = false, mIsDragOut = false, mIsDragIn = false;
	protected YoVector2		mPressed = new YoVector2(), mReleased = new YoVector2();

	// !!! | AUTO-ALIGN | !!!
	int						mAutoAlignWidth	= -1;

	/* CONSTRUCTOR */
	public YoText(float pX, float pY, String fontName, int pCharactersMaximum)
	{
		// starts with a placeholder text
		super(pX, pY, YoActivity.mBaseActivity.getFont(fontName), ".", pCharactersMaximum);
		mWordWrapLength = -1;
		mCharactersVisible = 0;
		mSecondsElapsed = 0;
		mReverse = false;
		mIsTypeText = false;
	}

	public YoText(BaseRectangle base, String fontName, String pText)
	{
		super(0, 0, YoActivity.mBaseActivity.getFont(fontName), pText);
		mWordWrapLength = -1;
		mCharactersVisible = 0;
		mSecondsElapsed = 0;
		mReverse = false;
		mIsTypeText = false;
		// Attaching first makes the text a child of base, so the centered position computed next
		// is relative to base.
		base.attachChild(this);
		setAlignCenter(base);
	}

	public YoText(BaseRectangle base, String fontName, String pText, int pCharactersMaximum)
	{
		// Delegates to the (x, y, font name, text, maximum) constructor, then attaches and centers
		// the same way as the constructor above.
		this(0, 0, fontName, pText, pCharactersMaximum);
		base.attachChild(this);
		setAlignCenter(base);
	}

	public YoText(float pX, float pY, String fontName, String pText, int pCharactersMaximum)
	{
		super(pX, pY, YoActivity.mBaseActivity.getFont(fontName), pText, pCharactersMaximum);
		mWordWrapLength = -1;
		mCharactersVisible = 0;
		mSecondsElapsed = 0;
		mReverse = false;
		mIsTypeText = false;
	}

	public YoText(float pX, float pY, String fontName, String pText)
	{
		super(pX, pY, YoActivity.mBaseActivity.getFont(fontName), pText);
		mWordWrapLength = -1;
		mCharactersVisible = 0;
		mSecondsElapsed = 0;
		mReverse = false;
		mIsTypeText = false;
	}

	public YoText(float pX, float pY, Font pFont, String pText, int pCharactersMaximum)
	{
		super(pX, pY, pFont, pText, pCharactersMaximum);
		mWordWrapLength = -1;
		mCharactersVisible = 0;
		mSecondsElapsed = 0;
		mReverse = false;
		mIsTypeText = false;
	}

	public YoText(Font pFont, String pText)
	{
		super(0, 0, pFont, pText);
		mWordWrapLength = -1;
		mCharactersVisible = 0;
		mSecondsElapsed = 0;
		mReverse = false;
		mIsTypeText = false;
	}

	/* AUTO WORD-WRAP */
	public final void setWordWrapLength(int length)
	{
		mWordWrapLength = length;
		// Re-sets the current text so the new length takes effect at once; text already wrapped
		// keeps its inserted line breaks, which the wrap then treats as manual breaks.
		setText(getText());
	}

	/* AUTO-ALIGN */
	public final void setAutoAlignHorizontalCenter(int width)
	{
		mAutoAlignWidth = width;
		setAlignHorizontalCenter(mAutoAlignWidth);
	}

	public final void setAutoAlignHorizontalCenter(BaseRectangle base)
	{
		setAutoAlignHorizontalCenter((int) base.getWidth());
	}

	/* TEXT */
	@Override
	public final void setText(String pText)
	{
		// preparing for preservation
		final float scale = getScaleX();
		final float rotation = getRotation();

		final float scaleCenterX = getScaleCenterX();
		final float scaleCenterY = getScaleCenterY();
		final float rotationCenterX = getRotationCenterX();
		final float rotationCenterY = getRotationCenterY();

		// set
		if (mWordWrapLength > 0) super.setText(_wordWrap(pText));
		else super.setText(pText);

		// position preserve
		setScaleCenter(scaleCenterX, scaleCenterY);
		// Only the X scale was captured, and setScale applies it to both axes, so a text scaled
		// differently on each axis comes back uniformly scaled.
		setScale(scale);
		setRotationCenter(rotationCenterX, rotationCenterY);
		setRotation(rotation);

		// auto-align
		if (mAutoAlignWidth > 0)
		{
			// Recentering after the new text is set uses the new scaled width; y is left as is.
			setAlignHorizontalCenter(mAutoAlignWidth);
		}
	}

	/* ALIGNMENT */
	public final void setAlignHorizontalCenter(BaseRectangle base)
	{
		setAlignHorizontalCenter(base.getWidth());
	}

	public final void setAlignHorizontalCenter(float width)
	{
		// Example: width 100 and a scaled text width of 40 give x = 30; a text wider than width
		// gets a negative x.
		setPosition((width - getWidthScaled()) / 2, getY());
	}

	public final void setAlignCenter(BaseRectangle base)
	{
		setAlignCenter(base.getWidth(), base.getHeight());
	}

	public final void setAlignCenter(float width, float height)
	{
		setPosition((width - getWidthScaled()) / 2, (height - getHeightScaled()) / 2);
	}

	/* WORD-WRAP */
	// characters beyond '~' count as double width
	private String _wordWrap(String original)
	{
		// Scans one line at a time, then recurses on the rest: a manual break keeps the '\n' and
		// continues after it, and an overflow inserts a '\n' before the overflowing character.
		// Example with length 3: "abcde" stops at 'd' (count 4), giving "abc\n" plus the wrap of
		// "de", which fits, so the result is "abc\nde".
		int pos = 0;
		int length = 0;
		boolean manualBreak = false;
		while (pos < original.length())
		{
			char c = original.charAt(pos);
			if (c > '~')
			{
				// Two units per such character, so with length 3 two of them never share a line.
				length += 2;
			}
			else if (c == '\n')
			{
				pos++;
				manualBreak = true;
				break;
			}
			else
			{
				length++;
			}
			// The character that overflows is not consumed, so it starts the next line. The first
			// character of a line is always consumed, so each line holds at least one character.
			if (length > mWordWrapLength && pos > 0)
			{
				break;
			}
			pos++;
		}

		if (manualBreak) original = original.substring(0, pos) + _wordWrap(original.substring(pos));
		else if (length >= mWordWrapLength) original = original.substring(0, pos) + "\n" + _wordWrap(original.substring(pos));

		return original;
	}

	/* OPACITY */
	@Override
	public final void setAlpha(float pAlpha)
	{
		// Switches to source-alpha blending before setting the alpha so the value blends the text
		// with what is behind it.
		super.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		super.setAlpha(pAlpha);
	}

	/* TOUCH */
	@Override
	public final boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY)
	{
		// Nothing is recorded unless mEnabled is set; positions are in the text's local
		// coordinates.
		if (mEnabled)
		{
			switch (pSceneTouchEvent.getAction())
			{
				case TouchEvent.ACTION_DOWN:
					mIsPressed = true;
					mIsDragOut = false;
					mIsDragIn = false;
					mPressed.x = pTouchAreaLocalX;
					mPressed.y = pTouchAreaLocalY;
					break;
				case TouchEvent.ACTION_UP:
					mReleased.x = pTouchAreaLocalX;
					mReleased.y = pTouchAreaLocalY;
					final boolean pressedWithinButton = mIsPressed;
					mIsPressed = false;
					mIsDragOut = false;
					mIsDragIn = false;
					break;
			}
		}
		return true; // always true to detect ACTION_DOWN
	}

	/* VISIBILITY */
	@Override
	public final void setVisible(boolean visible)
	{
		// Acts only on a real change, so repeated calls with the same value leave the touch
		// registration alone.
		if (mVisible != visible)
		{
			super.setVisible(visible);

			// From here visible means visible and enabled; with no mScene nothing is registered or
			// unregistered.
			visible = (visible && mEnabled);
			if (mScene != null)
			{
				if (visible)
				{
					if (!mIsTouchAreaEnabled)
					{
						// mIsTouchAreaEnabled keeps register and unregister paired so the scene
						// never holds this text twice.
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
	}

	/* LETTER TYPING EFFECT */
	@Override
	protected final void onManagedUpdate(float pSecondsElapsed)
	{
		super.onManagedUpdate(pSecondsElapsed);
		if (mIsTypeText)
		{
			if (mReverse)
			{
				// The effect ends once mCharactersVisible reaches mCharactersMaximum.
				if (mCharactersVisible < mCharactersMaximum)
				{
					// Runs the clock backwards, clamped at zero, so characters disappear at the
					// rate they appeared.
					mSecondsElapsed = Math.max(0, mSecondsElapsed - pSecondsElapsed);
					mCharactersVisible = (int) (mSecondsElapsed * this.mCharactersPerSecond);
				}
				else mIsTypeText = false;
			}
			else
			{
				if (mCharactersVisible < mCharactersMaximum)
				{
					mSecondsElapsed = Math.min(mDuration, mSecondsElapsed + pSecondsElapsed);
					// Example: 10 characters per second and 0.25 s elapsed give 2 visible
					// characters; the int cast truncates.
					mCharactersVisible = (int) (mSecondsElapsed * this.mCharactersPerSecond);
				}
				else mIsTypeText = false;
			}
		}
	}

	/* COLOR */
	public final void setColor(float value)
	{
		// Equal red, green and blue give a grey level, from black at 0 to white at 1.
		setColor(value, value, value);
	}

	@Override
	protected final void drawVertices(GL10 pGL, Camera pCamera)
	{
		// Draws the vertex range from index 0, so characters appear in text order.
		if (mIsTypeText)
		{
			// 6 vertices per visible character
			pGL.glDrawArrays(GL10.GL_TRIANGLES, 0, 6 * mCharactersVisible);
		}
		else super.drawVertices(pGL, pCamera);
	}
}
