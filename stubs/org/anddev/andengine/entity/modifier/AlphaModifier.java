// Stand-in for the GLES1 AndEngine type AlphaModifier, written for this project (headless).
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.util.modifier.ease.IEaseFunction;

public class AlphaModifier extends BaseEntityModifier {
    private final float mFrom, mTo;

    public AlphaModifier(final float pDuration, final float pFrom, final float pTo) {
        this(pDuration, pFrom, pTo, null, null);
    }

    public AlphaModifier(final float pDuration, final float pFrom, final float pTo, final IEntityModifierListener pListener) {
        this(pDuration, pFrom, pTo, pListener, null);
    }

    public AlphaModifier(final float pDuration, final float pFrom, final float pTo, final IEaseFunction pEaseFunction) {
        this(pDuration, pFrom, pTo, null, pEaseFunction);
    }

    public AlphaModifier(final float pDuration, final float pFrom, final float pTo, final IEntityModifierListener pListener, final IEaseFunction pEaseFunction) {
        super(pDuration, pListener, pEaseFunction);
        mFrom = pFrom;
        mTo = pTo;
    }

    @Override
    protected void onApply(final IEntity pEntity, final float pPercent) {
        pEntity.setAlpha(lerp(mFrom, mTo, pPercent));
    }
}
