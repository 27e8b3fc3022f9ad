// Stand-in for the GLES1 AndEngine type TiledTextureRegion, written for this project (headless).
package org.anddev.andengine.opengl.texture.region;

import org.anddev.andengine.opengl.texture.ITexture;

/** The region spans all tiles; a tile is width / columns by height / rows. */
public class TiledTextureRegion extends BaseTextureRegion {
    private final int mTileColumns, mTileRows;

    public TiledTextureRegion(final ITexture pTexture, final int pX, final int pY, final int pWidth, final int pHeight, final int pTileColumns, final int pTileRows) {
        super(pTexture, pX, pY, pWidth, pHeight);
        mTileColumns = pTileColumns;
        mTileRows = pTileRows;
    }

    public int getTileWidth() {
        return getWidth() / mTileColumns;
    }

    public int getTileHeight() {
        return getHeight() / mTileRows;
    }

    public int getTileCount() {
        return mTileColumns * mTileRows;
    }

    public int getTileColumns() {
        return mTileColumns;
    }

    public int getTileRows() {
        return mTileRows;
    }

    public TiledTextureRegion deepCopy() {
        return new TiledTextureRegion(mTexture, getX(), getY(), getWidth(), getHeight(), mTileColumns, mTileRows);
    }
}
