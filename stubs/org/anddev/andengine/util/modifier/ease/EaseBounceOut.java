// Stand-in for the GLES1 AndEngine type EaseBounceOut, written for this project (headless).
package org.anddev.andengine.util.modifier.ease;

public class EaseBounceOut implements IEaseFunction {
    private static EaseBounceOut INSTANCE;

    public static EaseBounceOut getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new EaseBounceOut();
        }
        return INSTANCE;
    }

    @Override
    public float getPercentage(final float pSecondsElapsed, final float pDuration) {
        final float p = pSecondsElapsed / pDuration;
        if (p < 1 / 2.75f) {
            return 7.5625f * p * p;
        } else if (p < 2 / 2.75f) {
            final float q = p - 1.5f / 2.75f;
            return 7.5625f * q * q + 0.75f;
        } else if (p < 2.5f / 2.75f) {
            final float q = p - 2.25f / 2.75f;
            return 7.5625f * q * q + 0.9375f;
        }
        final float q = p - 2.625f / 2.75f;
        return 7.5625f * q * q + 0.984375f;
    }
}
