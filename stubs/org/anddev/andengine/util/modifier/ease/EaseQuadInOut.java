// Stand-in for the GLES1 AndEngine type EaseQuadInOut, written for this project (headless).
package org.anddev.andengine.util.modifier.ease;

public class EaseQuadInOut implements IEaseFunction {
    private static EaseQuadInOut INSTANCE;

    public static EaseQuadInOut getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new EaseQuadInOut();
        }
        return INSTANCE;
    }

    @Override
    public float getPercentage(final float pSecondsElapsed, final float pDuration) {
        final float p = pSecondsElapsed / pDuration;
        return p < 0.5f ? 2 * p * p : 1 - 2 * (1 - p) * (1 - p);
    }
}
