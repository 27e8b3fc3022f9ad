// Stand-in for the GLES1 AndEngine type Camera, written for this project (headless).
package org.anddev.andengine.engine.camera;

import org.anddev.andengine.engine.camera.hud.HUD;
import org.anddev.andengine.entity.IEntity;

public class Camera {
    private float mMinX, mMinY;
    private final float mWidth, mHeight;
    private HUD mHUD;
    private IEntity mChaseEntity;

    public Camera(final float pX, final float pY, final float pWidth, final float pHeight) {
        mMinX = pX;
        mMinY = pY;
        mWidth = pWidth;
        mHeight = pHeight;
    }

    public float getWidth() {
        return mWidth;
    }

    public float getHeight() {
        return mHeight;
    }

    public float getMinX() {
        return mMinX;
    }

    public float getMinY() {
        return mMinY;
    }

    public float getMaxX() {
        return mMinX + mWidth;
    }

    public float getMaxY() {
        return mMinY + mHeight;
    }

    public float getCenterX() {
        return mMinX + mWidth / 2;
    }

    public float getCenterY() {
        return mMinY + mHeight / 2;
    }

    public void setCenter(final float pCenterX, final float pCenterY) {
        mMinX = pCenterX - mWidth / 2;
        mMinY = pCenterY - mHeight / 2;
    }

    public HUD getHUD() {
        return mHUD;
    }

    public void setHUD(final HUD pHUD) {
        mHUD = pHUD;
    }

    public boolean hasHUD() {
        return mHUD != null;
    }

    public void setChaseEntity(final IEntity pChaseEntity) {
        mChaseEntity = pChaseEntity;
    }

    /** Centres on the chase entity's scene position. */
    public void onUpdate(final float pSecondsElapsed) {
        if (mChaseEntity != null) {
            // AndEngine's Camera centres on the chase entity's getSceneCenterCoordinates(), which
            // for a shape is its middle; this stub uses the entity's local origin (0, 0) instead.
            final float[] center = mChaseEntity.convertLocalToSceneCoordinates(0, 0);
            setCenter(center[0], center[1]);
        }
    }
}
