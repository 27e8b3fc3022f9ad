// Stand-in for the GLES1 AndEngine type StrokeFont, written for this project (headless).
package org.anddev.andengine.opengl.font;

import android.graphics.Typeface;

import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;

public class StrokeFont extends Font {
    /**
     * Stored only; AndEngine draws the glyph outlines with them.
     */
    private final float mStrokeWidth;
    private final int mStrokeColor;

    public StrokeFont(final BitmapTextureAtlas pTexture, final Typeface pTypeface, final float pSize, final boolean pAntiAlias, final int pColor, final float pStrokeWidth, final int pStrokeColor) {
        super(pTexture, pTypeface, pSize, pAntiAlias, pColor);
        mStrokeWidth = pStrokeWidth;
        mStrokeColor = pStrokeColor;
    }
}
