// Stand-in for the GLES1 AndEngine type TiledSprite, written for this project (headless).
package org.anddev.andengine.entity.sprite;

import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

public class TiledSprite extends BaseSprite {
    private int mCurrentTileIndex;

    public TiledSprite(final float pX, final float pY, final TiledTextureRegion pTiledTextureRegion) {
        super(pX, pY, pTiledTextureRegion.getTileWidth(), pTiledTextureRegion.getTileHeight(), pTiledTextureRegion);
    }

    public TiledSprite(final float pX, final float pY, final float pWidth, final float pHeight, final TiledTextureRegion pTiledTextureRegion) {
        super(pX, pY, pWidth, pHeight, pTiledTextureRegion);
    }

    public int getCurrentTileIndex() {
        return mCurrentTileIndex;
    }

    /**
     * Only stores the index here; AndEngine hands it to the tiled region, which picks the tile
     * drawn.
     */
    public void setCurrentTileIndex(final int pTileIndex) {
        mCurrentTileIndex = pTileIndex;
    }
}
