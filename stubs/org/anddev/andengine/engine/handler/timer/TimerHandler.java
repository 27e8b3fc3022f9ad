// Stand-in for the GLES1 AndEngine type TimerHandler, written for this project (headless).
package org.anddev.andengine.engine.handler.timer;

import org.anddev.andengine.engine.handler.IUpdateHandler;

public class TimerHandler implements IUpdateHandler {
    private final float mTimerSeconds;
    private final boolean mAutoReset;
    private final ITimerCallback mCallback;
    private float mElapsed;
    private boolean mTriggered;

    public TimerHandler(final float pTimerSeconds, final boolean pAutoReset, final ITimerCallback pCallback) {
        mTimerSeconds = pTimerSeconds;
        mAutoReset = pAutoReset;
        mCallback = pCallback;
    }

    @Override
    public void onUpdate(final float pSecondsElapsed) {
        if (mAutoReset) {
            mElapsed += pSecondsElapsed;
            while (mElapsed >= mTimerSeconds) {
                mElapsed -= mTimerSeconds;
                mCallback.onTimePassed(this);
            }
        } else if (!mTriggered) {
            mElapsed += pSecondsElapsed;
            if (mElapsed >= mTimerSeconds) {
                mTriggered = true;
                mCallback.onTimePassed(this);
            }
        }
    }

    @Override
    public void reset() {
        mElapsed = 0;
        mTriggered = false;
    }
}
