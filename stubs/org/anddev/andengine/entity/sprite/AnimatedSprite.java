// Stand-in for the GLES1 AndEngine type AnimatedSprite, written for this project (headless).
package org.anddev.andengine.entity.sprite;

import java.util.Arrays;

import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

/** Cycles tiles firstTile..lastTile with per-frame durations in milliseconds. */
public class AnimatedSprite extends TiledSprite {
    private long[] mFrameDurations;
    private int mFirstTile;
    private boolean mLoop, mRunning;
    private float mSecondsElapsed;

    public AnimatedSprite(final float pX, final float pY, final TiledTextureRegion pTiledTextureRegion) {
        super(pX, pY, pTiledTextureRegion);
    }

    public AnimatedSprite(final float pX, final float pY, final float pWidth, final float pHeight, final TiledTextureRegion pTiledTextureRegion) {
        super(pX, pY, pWidth, pHeight, pTiledTextureRegion);
    }

    public AnimatedSprite animate(final long pFrameDurationEach) {
        return animate(pFrameDurationEach, true);
    }

    public AnimatedSprite animate(final long pFrameDurationEach, final boolean pLoop) {
        final long[] durations = new long[((TiledTextureRegion) mTextureRegion).getTileCount()];
        Arrays.fill(durations, pFrameDurationEach);
        return animate(durations, 0, durations.length - 1, pLoop);
    }

    public AnimatedSprite animate(final long[] pFrameDurations, final int pFirstTileIndex, final int pLastTileIndex, final boolean pLoop) {
        mFrameDurations = Arrays.copyOf(pFrameDurations, pLastTileIndex - pFirstTileIndex + 1);
        mFirstTile = pFirstTileIndex;
        mLoop = pLoop;
        mSecondsElapsed = 0;
        mRunning = true;
        setCurrentTileIndex(pFirstTileIndex);
        return this;
    }

    public AnimatedSprite stopAnimation() {
        mRunning = false;
        return this;
    }

    @Override
    protected void onManagedUpdate(final float pSecondsElapsed) {
        super.onManagedUpdate(pSecondsElapsed);
        if (!mRunning) {
            return;
        }
        long total = 0;
        for (final long duration : mFrameDurations) {
            total += duration;
        }
        mSecondsElapsed += pSecondsElapsed;
        long ms = (long) (mSecondsElapsed * 1000);
        if (total <= 0 || (!mLoop && ms >= total)) {
            mRunning = false;
            setCurrentTileIndex(mFirstTile + mFrameDurations.length - 1);
            return;
        }
        ms %= total;
        int frame = 0;
        while (ms >= mFrameDurations[frame]) {
            ms -= mFrameDurations[frame++];
        }
        setCurrentTileIndex(mFirstTile + frame);
    }
}
