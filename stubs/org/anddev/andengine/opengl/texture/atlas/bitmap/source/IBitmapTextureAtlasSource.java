// Stand-in for the GLES1 AndEngine type IBitmapTextureAtlasSource, written for this project (headless).
package org.anddev.andengine.opengl.texture.atlas.bitmap.source;

public interface IBitmapTextureAtlasSource {
    int getWidth();

    int getHeight();
}
