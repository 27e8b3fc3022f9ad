// Stand-in for the GLES1 AndEngine type ITexture, written for this project (headless).
package org.anddev.andengine.opengl.texture;

public interface ITexture {
    int getWidth();

    int getHeight();
}
