// Stand-in for the GLES1 AndEngine type Text, written for this project (headless).
package org.anddev.andengine.entity.text;

import org.anddev.andengine.entity.shape.RectangularShape;
import org.anddev.andengine.opengl.font.Font;

/** Size comes from the font: widest line by Font.getStringWidth, height = lines x line height. */
public class Text extends RectangularShape {
    protected final Font mFont;
    protected String mText;
    protected int mCharactersMaximum;

    public Text(final float pX, final float pY, final Font pFont, final String pText) {
        this(pX, pY, pFont, pText, pText.length());
    }

    protected Text(final float pX, final float pY, final Font pFont, final String pText, final int pCharactersMaximum) {
        super(pX, pY, 0, 0);
        mFont = pFont;
        mCharactersMaximum = pCharactersMaximum;
        applyText(pText);
    }

    public String getText() {
        return mText;
    }

    /** Stores the text and resizes; the rotation and scale centres move to the new middle. */
    void applyText(final String pText) {
        mText = pText;
        final String[] lines = pText.split("\n", -1);
        float width = 0;
        for (final String line : lines) {
            width = Math.max(width, mFont.getStringWidth(line));
        }
        mWidth = width;
        mHeight = lines.length * mFont.getLineHeight();
        mRotationCenterX = mScaleCenterX = mWidth / 2;
        mRotationCenterY = mScaleCenterY = mHeight / 2;
    }
}
