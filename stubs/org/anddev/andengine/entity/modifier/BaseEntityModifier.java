// Stand-in for the GLES1 AndEngine type BaseEntityModifier, written for this project (headless).
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.util.modifier.ease.IEaseFunction;

/** A modifier over a fixed duration: applies its from value on start and its exact to value on finish. */
public abstract class BaseEntityModifier implements IEntityModifier {
    private final float mDuration;
    private final IEntityModifierListener mListener;
    private final IEaseFunction mEaseFunction;
    private float mSecondsElapsed;
    private boolean mStarted, mFinished;

    protected BaseEntityModifier(final float pDuration, final IEntityModifierListener pListener, final IEaseFunction pEaseFunction) {
        mDuration = pDuration;
        mListener = pListener;
        mEaseFunction = pEaseFunction;
    }

    /** Applies the value at pPercent (0 = from, 1 = to) through the entity's public setters. */
    protected abstract void onApply(IEntity pEntity, float pPercent);

    protected static float lerp(final float pFrom, final float pTo, final float pPercent) {
        return pFrom + (pTo - pFrom) * pPercent;
    }

    @Override
    public float onUpdate(final float pSecondsElapsed, final IEntity pEntity) {
        if (mFinished) {
            return 0;
        }
        if (!mStarted) {
            mStarted = true;
            onApply(pEntity, 0);
            if (mListener != null) {
                mListener.onModifierStarted(this, pEntity);
            }
        }
        final float remaining = mDuration - mSecondsElapsed;
        if (pSecondsElapsed >= remaining) {
            mSecondsElapsed = mDuration;
            mFinished = true;
            onApply(pEntity, 1);
            if (mListener != null) {
                mListener.onModifierFinished(this, pEntity);
            }
            return Math.max(remaining, 0);
        }
        mSecondsElapsed += pSecondsElapsed;
        onApply(pEntity, mEaseFunction == null ? mSecondsElapsed / mDuration : mEaseFunction.getPercentage(mSecondsElapsed, mDuration));
        return pSecondsElapsed;
    }

    @Override
    public boolean isFinished() {
        return mFinished;
    }

    @Override
    public void reset() {
        mSecondsElapsed = 0;
        mStarted = mFinished = false;
    }
}
