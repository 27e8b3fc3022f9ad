// Stand-in for the GLES1 AndEngine type ColorBackground, written for this project (headless).
package org.anddev.andengine.entity.scene.background;

public class ColorBackground implements IBackground {
    private float mRed, mGreen, mBlue;

    public ColorBackground(final float pRed, final float pGreen, final float pBlue) {
        setColor(pRed, pGreen, pBlue);
    }

    @Override
    public void setColor(final float pRed, final float pGreen, final float pBlue) {
        mRed = pRed;
        mGreen = pGreen;
        mBlue = pBlue;
    }
}
