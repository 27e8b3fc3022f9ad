// Stand-in for the GLES1 AndEngine type SequenceEntityModifier, written for this project (headless).
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;

public class SequenceEntityModifier implements IEntityModifier {
    private final IEntityModifierListener mListener;
    private final IEntityModifier[] mModifiers;
    private int mIndex;
    private boolean mStarted;

    public SequenceEntityModifier(final IEntityModifier... pModifiers) {
        this(null, pModifiers);
    }

    /**
     * An empty list is accepted and counts as finished at once; AndEngine throws
     * IllegalArgumentException.
     */
    public SequenceEntityModifier(final IEntityModifierListener pListener, final IEntityModifier... pModifiers) {
        mListener = pListener;
        mModifiers = pModifiers;
    }

    @Override
    public float onUpdate(final float pSecondsElapsed, final IEntity pEntity) {
        if (isFinished()) {
            return 0;
        }
        if (!mStarted) {
            mStarted = true;
            if (mListener != null) {
                mListener.onModifierStarted(this, pEntity);
            }
        }
        float remaining = pSecondsElapsed;
        while (mIndex < mModifiers.length) {
            final IEntityModifier current = mModifiers[mIndex];
            remaining -= current.onUpdate(remaining, pEntity);
            if (!current.isFinished()) {
                break;
            }
            mIndex++;
        }
        if (isFinished() && mListener != null) {
            mListener.onModifierFinished(this, pEntity);
        }
        return pSecondsElapsed - remaining;
    }

    @Override
    public boolean isFinished() {
        return mIndex >= mModifiers.length;
    }

    @Override
    public void reset() {
        mIndex = 0;
        mStarted = false;
        for (final IEntityModifier modifier : mModifiers) {
            modifier.reset();
        }
    }
}
