// Stand-in for the GLES1 AndEngine type RectangularShape, written for this project (headless).
package org.anddev.andengine.entity.shape;

public abstract class RectangularShape extends Shape {
    protected float mWidth, mHeight;

    public RectangularShape(final float pX, final float pY, final float pWidth, final float pHeight) {
        super(pX, pY);
        mWidth = pWidth;
        mHeight = pHeight;
        mRotationCenterX = mScaleCenterX = pWidth / 2;
        mRotationCenterY = mScaleCenterY = pHeight / 2;
    }

    public float getWidth() {
        return mWidth;
    }

    public float getHeight() {
        return mHeight;
    }

    public void setWidth(final float pWidth) {
        mWidth = pWidth;
    }

    public void setHeight(final float pHeight) {
        mHeight = pHeight;
    }

    public float getWidthScaled() {
        return mWidth * mScaleX;
    }

    public float getHeightScaled() {
        return mHeight * mScaleY;
    }

    @Override
    public boolean contains(final float pX, final float pY) {
        final float[] local = convertSceneToLocalCoordinates(pX, pY);
        return local[0] >= 0 && local[0] <= mWidth && local[1] >= 0 && local[1] <= mHeight;
    }

    /**
     * collidesWith tests only this box around the transformed corners, so rotated rectangles can
     * collide whenever their boxes overlap; AndEngine tests the rotated outlines themselves.
     */
    @Override
    protected float[] getSceneBounds() {
        final float[] bounds = { Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE };
        final float[][] corners = { { 0, 0 }, { mWidth, 0 }, { 0, mHeight }, { mWidth, mHeight } };
        for (final float[] corner : corners) {
            final float[] p = convertLocalToSceneCoordinates(corner[0], corner[1]);
            bounds[0] = Math.min(bounds[0], p[0]);
            bounds[1] = Math.min(bounds[1], p[1]);
            bounds[2] = Math.max(bounds[2], p[0]);
            bounds[3] = Math.max(bounds[3], p[1]);
        }
        return bounds;
    }
}
