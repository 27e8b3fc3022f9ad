// Stand-in for the GLES1 AndEngine type Shape, written for this project (headless).
package org.anddev.andengine.entity.shape;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.input.touch.TouchEvent;

public abstract class Shape extends Entity implements Scene.ITouchArea {
    private int mSourceBlendFunction, mDestinationBlendFunction;

    public Shape(final float pX, final float pY) {
        super(pX, pY);
    }

    public void setBlendFunction(final int pSourceBlendFunction, final int pDestinationBlendFunction) {
        mSourceBlendFunction = pSourceBlendFunction;
        mDestinationBlendFunction = pDestinationBlendFunction;
    }

    @Override
    public boolean contains(final float pX, final float pY) {
        return false;
    }

    @Override
    public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
        return false;
    }

    /** Overlap of the scene-space axis-aligned bounding boxes. */
    public boolean collidesWith(final Shape pOtherShape) {
        // AndEngine tests the rotated rectangles themselves, so rotated shapes can collide here
        // where they would not there.
        final float[] a = getSceneBounds(), b = pOtherShape.getSceneBounds();
        return a[0] < b[2] && b[0] < a[2] && a[1] < b[3] && b[1] < a[3];
    }

    /** {minX, minY, maxX, maxY} in scene coordinates; a point for shapes without an area. */
    protected float[] getSceneBounds() {
        final float[] p = convertLocalToSceneCoordinates(0, 0);
        return new float[] { p[0], p[1], p[0], p[1] };
    }

    /** No rendering in the stand-in. */
    protected void drawVertices(final GL10 pGL, final Camera pCamera) {
    }
}
