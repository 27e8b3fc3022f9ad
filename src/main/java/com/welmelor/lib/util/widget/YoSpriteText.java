/*
 * Draws a string as one sprite per character, looking up each texture by prefix plus the
 * character, with an optional glow sprite under it that uses the same name plus a trailing
 * underscore. setText stores the string at once but rebuilds the sprites inside a Runnable passed
 * to runOnUpdateThread, and mReady stays false and the listener waits until that Runnable
 * finishes. A space only advances the column, and a slash starts a new line.
 */
package com.welmelor.lib.util.widget;

import com.welmelor.lib.YoActivity;

import java.util.ArrayList;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.sprite.Sprite;

/**
 * <p>顯示文字的物件<p>
 * 只能Draw，不能Touch, 也幾乎沒有用到Android的API
 * 
 * 
 */
public final class YoSpriteText extends Entity implements YoIText {
	protected float mR = 1, mG = 1, mB = 1;
	protected float mSize = 40;
	protected ArrayList<Sprite> mTextSprites = new ArrayList<Sprite>();
	protected ArrayList<Sprite> mGlowTextSprites = new ArrayList<Sprite>();

	// ==================================
	protected boolean mReady = false;
	protected boolean mGlow = false;
	protected String mTextString = "";

	protected int mSpacing = 0;
	protected String mTexturePrefix = "";

	// ==================================
	public YoSpriteText(float x, float y, String texturePrefix, int charWidth, String string) {
		super(x, y);
		mSize = charWidth;
		mTexturePrefix = texturePrefix;

		// An empty string builds no sprites, so mTextString stays empty.
		if (!string.equals("")) {
			setText(string);
		}
	}

	public YoSpriteText(float x, float y, String texturePrefix, int charWidth) {
		super(x, y);
		mSize = charWidth;
		mTexturePrefix = texturePrefix;
	}

	// ==================================
	final public void setColor(float r, float g, float b) {
		mR = r;
		mG = g;
		mB = b;

		// Only the main character sprites take the color; glow sprites keep theirs, and the stored
		// values also color sprites built by later setText calls.
		for (Sprite s : mTextSprites) {
			s.setColor(r, g, b);
		}
	}

	final public void setText(final String text) {
		this.setText(text, null);
	}

	final public void setText(final String text, final ISetTextListener listener) {
		mReady = false;
		mTextString = text;

		// The Runnable reads mTextString when it runs, not the argument, so two quick calls both
		// build the later string.
		YoActivity.getBaseActivity().runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				// 刪除舊的物件
				{
					for (Sprite s : mTextSprites) {
						s.reset();
						s.setPosition(-10000, -10000);
						s.setVisible(false);
						s.clearEntityModifiers();
						s.detachSelf();
					}
					mTextSprites.clear();
				}

				int lineCount = 0;
				int charCountInLine = 0;

				// 把每個字都當成精靈新增上去
				for (int i = 0; i < mTextString.length(); i++) {
					char c = mTextString.charAt(i);
					if (c == ' ') {
						// 空白把位移增加就好
						charCountInLine++;
						continue;
					} else if (c == '/') {
						// 斜線就是移到下一行
						lineCount++;
						charCountInLine = 0;
						continue;
					}
					float widthRatio = 3f / 4f;
					// Glow sprites are attached before their character, so they draw underneath
					// it.
					if (mGlow) {
						Sprite glowSprite = new Sprite(mSize * charCountInLine * widthRatio + mSpacing * charCountInLine, mSize * lineCount, YoActivity.getBaseActivity().getTexture(mTexturePrefix + c + "_"));
						float scale = mSize / glowSprite.getHeight();
						glowSprite.setHeight(mSize);
						glowSprite.setWidth(glowSprite.getWidth() * scale);
						mGlowTextSprites.add(glowSprite);

						attachChild(glowSprite);
					}

					// Column 3 with size 40 and spacing 2 lands at x = 40*3*0.75 + 2*3 = 96, and y
					// is 40 times the line index.
					Sprite sprite = new Sprite(mSize * charCountInLine * widthRatio + mSpacing * charCountInLine, mSize * lineCount, YoActivity.getBaseActivity().getTexture(mTexturePrefix + c));

					// Scales the texture to height mSize and keeps its aspect ratio: a 20 by 32
					// texture at size 40 becomes 25 by 40.
					float scale = mSize / sprite.getHeight();
					sprite.setHeight(mSize);
					sprite.setWidth(sprite.getWidth() * scale);
					mTextSprites.add(sprite);

					sprite.setColor(mR, mG, mB);
					attachChild(sprite);

					charCountInLine++;
				}

				mReady = true;

				if (listener != null) {
					listener.onSetTextFinish(YoSpriteText.this);
				}
			}
		});
	}

	final public String getText() {
		return mTextString;
	}

	final public float getWidth() {
		// Counts every character, spaces and slashes included, at three quarters of mSize each:
		// "12" at size 40 with no spacing gives 60.
		return mSize * mTextString.length() * 3f / 4f + (mTextString.length() - 1) * mSpacing;
	}

	final public float getHeight() {
		return mSize;
	}

	@Override
	final public void setAlpha(float alpha) {
		for (Sprite s : mTextSprites) {
			s.setAlpha(alpha);
		}

		for (Sprite s : mGlowTextSprites) {
			s.setAlpha(alpha);
		}
	}

	static public interface ISetTextListener {
		public void onSetTextFinish(YoSpriteText yoText);
	}
}
