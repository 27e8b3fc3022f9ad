// Stand-in for the GLES1 AndEngine type MathUtils, written for this project (headless).
package org.anddev.andengine.util;

import java.util.Random;

public class MathUtils {
    private static final Random RANDOM = new Random();

    /** Inclusive of both bounds. */
    public static int random(final int pMin, final int pMax) {
        return pMin + RANDOM.nextInt(pMax - pMin + 1);
    }

    public static float random(final float pMin, final float pMax) {
        return pMin + RANDOM.nextFloat() * (pMax - pMin);
    }

    public static float distance(final float pX1, final float pY1, final float pX2, final float pY2) {
        final float dx = pX2 - pX1, dy = pY2 - pY1;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}
