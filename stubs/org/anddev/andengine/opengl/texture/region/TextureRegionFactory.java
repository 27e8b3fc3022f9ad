// Stand-in for the GLES1 AndEngine type TextureRegionFactory, written for this project (headless).
package org.anddev.andengine.opengl.texture.region;

import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;

public class TextureRegionFactory {
    /**
     * Ignores pCreateBuffersManaged and adds no source to the atlas, unlike AndEngine.
     */
    public static TextureRegion createFromSource(final BitmapTextureAtlas pBitmapTextureAtlas, final IBitmapTextureAtlasSource pSource, final int pTexturePositionX, final int pTexturePositionY, final boolean pCreateBuffersManaged) {
        return new TextureRegion(pBitmapTextureAtlas, pTexturePositionX, pTexturePositionY, pSource.getWidth(), pSource.getHeight());
    }
}
