// Stand-in for the GLES1 AndEngine type EaseExponentialOut, written for this project (headless).
package org.anddev.andengine.util.modifier.ease;

public class EaseExponentialOut implements IEaseFunction {
    private static EaseExponentialOut INSTANCE;

    public static EaseExponentialOut getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new EaseExponentialOut();
        }
        return INSTANCE;
    }

    @Override
    public float getPercentage(final float pSecondsElapsed, final float pDuration) {
        final float p = pSecondsElapsed / pDuration;
        return p >= 1 ? 1 : 1 - (float) Math.pow(2, -10 * p);
    }
}
