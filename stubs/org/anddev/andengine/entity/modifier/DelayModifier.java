// Stand-in for the GLES1 AndEngine type DelayModifier, written for this project (headless).
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;

public class DelayModifier extends BaseEntityModifier {
    public DelayModifier(final float pDuration) {
        super(pDuration, null, null);
    }

    public DelayModifier(final float pDuration, final IEntityModifierListener pListener) {
        super(pDuration, pListener, null);
    }

    @Override
    protected void onApply(final IEntity pEntity, final float pPercent) {
        // waits only
    }
}
