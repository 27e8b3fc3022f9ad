// Stand-in for the GLES1 AndEngine type ParallelEntityModifier, written for this project (headless).
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;

public class ParallelEntityModifier implements IEntityModifier {
    private final IEntityModifier[] mModifiers;

    /**
     * An empty list is accepted here; AndEngine throws IllegalArgumentException for it.
     */
    public ParallelEntityModifier(final IEntityModifier... pModifiers) {
        mModifiers = pModifiers;
    }

    @Override
    public float onUpdate(final float pSecondsElapsed, final IEntity pEntity) {
        float consumed = 0;
        for (final IEntityModifier modifier : mModifiers) {
            consumed = Math.max(consumed, modifier.onUpdate(pSecondsElapsed, pEntity));
        }
        return consumed;
    }

    @Override
    public boolean isFinished() {
        for (final IEntityModifier modifier : mModifiers) {
            if (!modifier.isFinished()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void reset() {
        for (final IEntityModifier modifier : mModifiers) {
            modifier.reset();
        }
    }
}
