// Stand-in for the GLES1 AndEngine type Font, written for this project (headless).
package org.anddev.andengine.opengl.font;

import android.graphics.Typeface;

import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;

/** Deterministic metrics: CJK/wide characters advance by the font size, others by 0.6 x size. */
public class Font {
    private final BitmapTextureAtlas mTexture;
    private final Typeface mTypeface;
    private final float mSize;
    private final boolean mAntiAlias;
    private final int mColor;

    public Font(final BitmapTextureAtlas pTexture, final Typeface pTypeface, final float pSize, final boolean pAntiAlias, final int pColor) {
        mTexture = pTexture;
        mTypeface = pTypeface;
        mSize = pSize;
        mAntiAlias = pAntiAlias;
        mColor = pColor;
    }

    public BitmapTextureAtlas getTexture() {
        return mTexture;
    }

    public float getSize() {
        return mSize;
    }

    public int getLineHeight() {
        return (int) Math.ceil(mSize);
    }

    /**
     * The typeface is ignored, whereas AndEngine measures the real glyphs.
     */
    public int getStringWidth(final String pText) {
        float width = 0;
        for (int i = 0; i < pText.length(); i++) {
            width += pText.charAt(i) >= 0x2E80 ? mSize : mSize * 0.6f;
        }
        return Math.round(width);
    }
}
