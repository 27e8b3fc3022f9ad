// Stand-in for the GLES1 AndEngine type BaseSprite, written for this project (headless).
package org.anddev.andengine.entity.sprite;

import org.anddev.andengine.entity.primitive.BaseRectangle;
import org.anddev.andengine.opengl.texture.region.BaseTextureRegion;

public abstract class BaseSprite extends BaseRectangle {
    protected final BaseTextureRegion mTextureRegion;
    private boolean mFlippedHorizontal;

    public BaseSprite(final float pX, final float pY, final float pWidth, final float pHeight, final BaseTextureRegion pTextureRegion) {
        super(pX, pY, pWidth, pHeight);
        mTextureRegion = pTextureRegion;
    }

    public void setFlippedHorizontal(final boolean pFlippedHorizontal) {
        // This is only stored here, whereas AndEngine mirrors the drawn texture.
        mFlippedHorizontal = pFlippedHorizontal;
    }
}
