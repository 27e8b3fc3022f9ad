// Stand-in for the GLES1 AndEngine type LoopEntityModifier, written for this project (headless).
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;

/** Repeats its modifier forever, resetting it after each pass. */
public class LoopEntityModifier implements IEntityModifier {
    private final IEntityModifier mModifier;

    public LoopEntityModifier(final IEntityModifier pModifier) {
        mModifier = pModifier;
    }

    @Override
    public float onUpdate(final float pSecondsElapsed, final IEntity pEntity) {
        float remaining = pSecondsElapsed;
        while (remaining > 0) {
            final float consumed = mModifier.onUpdate(remaining, pEntity);
            remaining -= consumed;
            if (!mModifier.isFinished()) {
                break;
            }
            mModifier.reset();
            if (consumed <= 0) {
                break;
            }
        }
        return pSecondsElapsed;
    }

    @Override
    public boolean isFinished() {
        return false;
    }

    @Override
    public void reset() {
        mModifier.reset();
    }
}
