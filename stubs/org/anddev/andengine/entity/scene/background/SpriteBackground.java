// Stand-in for the GLES1 AndEngine type SpriteBackground, written for this project (headless).
package org.anddev.andengine.entity.scene.background;

import org.anddev.andengine.entity.sprite.BaseSprite;

public class SpriteBackground extends ColorBackground {
    private final BaseSprite mSprite;

    public SpriteBackground(final BaseSprite pSprite) {
        super(0, 0, 0);
        mSprite = pSprite;
    }
}
