// Stand-in for the GLES1 AndEngine type SmoothCamera, written for this project (headless).
package org.anddev.andengine.engine.camera;

/** setCenter sets a target that onUpdate approaches at the maximum velocity; setCenterDirect jumps. */
public class SmoothCamera extends Camera {
    private final float mMaxVelocityX, mMaxVelocityY, mMaxZoomFactorChange;
    private float mTargetCenterX, mTargetCenterY;

    public SmoothCamera(final float pX, final float pY, final float pWidth, final float pHeight, final float pMaxVelocityX, final float pMaxVelocityY, final float pMaxZoomFactorChange) {
        super(pX, pY, pWidth, pHeight);
        mMaxVelocityX = pMaxVelocityX;
        mMaxVelocityY = pMaxVelocityY;
        // Stored only: this stub has no zoom, so the zoom-change limit of AndEngine's SmoothCamera
        // has no effect here.
        mMaxZoomFactorChange = pMaxZoomFactorChange;
        mTargetCenterX = getCenterX();
        mTargetCenterY = getCenterY();
    }

    @Override
    public void setCenter(final float pCenterX, final float pCenterY) {
        mTargetCenterX = pCenterX;
        mTargetCenterY = pCenterY;
    }

    public void setCenterDirect(final float pCenterX, final float pCenterY) {
        super.setCenter(pCenterX, pCenterY);
        mTargetCenterX = pCenterX;
        mTargetCenterY = pCenterY;
    }

    @Override
    public void onUpdate(final float pSecondsElapsed) {
        super.onUpdate(pSecondsElapsed);
        final float maxX = mMaxVelocityX * pSecondsElapsed, maxY = mMaxVelocityY * pSecondsElapsed;
        final float dx = Math.max(-maxX, Math.min(maxX, mTargetCenterX - getCenterX()));
        final float dy = Math.max(-maxY, Math.min(maxY, mTargetCenterY - getCenterY()));
        super.setCenter(getCenterX() + dx, getCenterY() + dy);
    }
}
