// Stand-in for the GLES1 AndEngine type FontManager, written for this project (headless).
package org.anddev.andengine.opengl.font;

import java.util.ArrayList;

/** Only records the fonts it was given. */
public class FontManager {
    private final ArrayList<Font> mFontsManaged = new ArrayList<Font>();

    public synchronized void loadFont(final Font pFont) {
        mFontsManaged.add(pFont);
    }

    public void loadFonts(final Font... pFonts) {
        for (final Font font : pFonts) {
            loadFont(font);
        }
    }
}
