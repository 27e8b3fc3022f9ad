// Stand-in for the GLES1 AndEngine type EaseElasticIn, written for this project (headless).
package org.anddev.andengine.util.modifier.ease;

public class EaseElasticIn implements IEaseFunction {
    private static EaseElasticIn INSTANCE;

    public static EaseElasticIn getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new EaseElasticIn();
        }
        return INSTANCE;
    }

    @Override
    public float getPercentage(final float pSecondsElapsed, final float pDuration) {
        final float p = pSecondsElapsed / pDuration;
        if (p <= 0 || p >= 1) {
            return p;
        }
        return (float) (-Math.pow(2, 10 * (p - 1)) * Math.sin((p - 1.075) * 2 * Math.PI / 0.3));
    }
}
