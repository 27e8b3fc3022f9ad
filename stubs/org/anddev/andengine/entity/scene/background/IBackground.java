// Stand-in for the GLES1 AndEngine type IBackground, written for this project (headless).
package org.anddev.andengine.entity.scene.background;

public interface IBackground {
    void setColor(float pRed, float pGreen, float pBlue);
}
