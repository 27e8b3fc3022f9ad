// Stand-in for the GLES1 AndEngine type TextureRegion, written for this project (headless).
package org.anddev.andengine.opengl.texture.region;

import org.anddev.andengine.opengl.texture.ITexture;

public class TextureRegion extends BaseTextureRegion {
    public TextureRegion(final ITexture pTexture, final int pX, final int pY, final int pWidth, final int pHeight) {
        super(pTexture, pX, pY, pWidth, pHeight);
    }

    public TextureRegion deepCopy() {
        return new TextureRegion(mTexture, getX(), getY(), getWidth(), getHeight());
    }
}
