// Stand-in for the GLES1 AndEngine type Line, written for this project (headless).
package org.anddev.andengine.entity.primitive;

import org.anddev.andengine.entity.shape.Shape;

/** Positioned at its first point; the second point and the width are only stored. */
public class Line extends Shape {
    private final float mX2, mY2, mLineWidth;

    public Line(final float pX1, final float pY1, final float pX2, final float pY2, final float pLineWidth) {
        super(pX1, pY1);
        mX2 = pX2;
        mY2 = pY2;
        mLineWidth = pLineWidth;
    }
}
