// Stand-in for the GLES1 AndEngine type ScaleModifier, written for this project (headless).
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.util.modifier.ease.IEaseFunction;

public class ScaleModifier extends BaseEntityModifier {
    private final float mFromX, mToX, mFromY, mToY;
    private final boolean mUniform;

    public ScaleModifier(final float pDuration, final float pFrom, final float pTo) {
        this(pDuration, pFrom, pTo, null, null);
    }

    public ScaleModifier(final float pDuration, final float pFrom, final float pTo, final IEntityModifierListener pListener) {
        this(pDuration, pFrom, pTo, pListener, null);
    }

    public ScaleModifier(final float pDuration, final float pFrom, final float pTo, final IEaseFunction pEaseFunction) {
        this(pDuration, pFrom, pTo, null, pEaseFunction);
    }

    public ScaleModifier(final float pDuration, final float pFrom, final float pTo, final IEntityModifierListener pListener, final IEaseFunction pEaseFunction) {
        this(pDuration, pFrom, pTo, pFrom, pTo, pListener, pEaseFunction, true);
    }

    public ScaleModifier(final float pDuration, final float pFromX, final float pToX, final float pFromY, final float pToY) {
        this(pDuration, pFromX, pToX, pFromY, pToY, null, null, false);
    }

    public ScaleModifier(final float pDuration, final float pFromX, final float pToX, final float pFromY, final float pToY, final IEntityModifierListener pListener) {
        this(pDuration, pFromX, pToX, pFromY, pToY, pListener, null, false);
    }

    public ScaleModifier(final float pDuration, final float pFromX, final float pToX, final float pFromY, final float pToY, final IEaseFunction pEaseFunction) {
        this(pDuration, pFromX, pToX, pFromY, pToY, null, pEaseFunction, false);
    }

    private ScaleModifier(final float pDuration, final float pFromX, final float pToX, final float pFromY, final float pToY, final IEntityModifierListener pListener, final IEaseFunction pEaseFunction, final boolean pUniform) {
        super(pDuration, pListener, pEaseFunction);
        mFromX = pFromX;
        mToX = pToX;
        mFromY = pFromY;
        mToY = pToY;
        mUniform = pUniform;
    }

    @Override
    protected void onApply(final IEntity pEntity, final float pPercent) {
        if (mUniform) {
            pEntity.setScale(lerp(mFromX, mToX, pPercent));
        } else {
            pEntity.setScale(lerp(mFromX, mToX, pPercent), lerp(mFromY, mToY, pPercent));
        }
    }
}
