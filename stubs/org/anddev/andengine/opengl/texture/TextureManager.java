// Stand-in for the GLES1 AndEngine type TextureManager, written for this project (headless).
package org.anddev.andengine.opengl.texture;

import java.util.HashSet;

/** Only records which textures are loaded. */
public class TextureManager {
    private final HashSet<ITexture> mTexturesLoaded = new HashSet<ITexture>();

    public synchronized boolean loadTexture(final ITexture pTexture) {
        return mTexturesLoaded.add(pTexture);
    }

    public void loadTextures(final ITexture... pTextures) {
        for (final ITexture texture : pTextures) {
            loadTexture(texture);
        }
    }

    public synchronized boolean unloadTexture(final ITexture pTexture) {
        return mTexturesLoaded.remove(pTexture);
    }

    public synchronized boolean isTextureLoaded(final ITexture pTexture) {
        return mTexturesLoaded.contains(pTexture);
    }
}
