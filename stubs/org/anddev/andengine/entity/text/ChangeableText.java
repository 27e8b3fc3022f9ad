// Stand-in for the GLES1 AndEngine type ChangeableText, written for this project (headless).
package org.anddev.andengine.entity.text;

import org.anddev.andengine.opengl.font.Font;

/** Texts longer than the initial maximum are accepted. */
public class ChangeableText extends Text {
    public ChangeableText(final float pX, final float pY, final Font pFont, final String pText) {
        super(pX, pY, pFont, pText);
    }

    public ChangeableText(final float pX, final float pY, final Font pFont, final String pText, final int pCharactersMaximum) {
        super(pX, pY, pFont, pText, pCharactersMaximum);
    }

    public void setText(final String pText) {
        applyText(pText);
    }
}
