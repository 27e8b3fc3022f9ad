// Stand-in for the GLES1 AndEngine type ColorModifier, written for this project (headless).
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;

public class ColorModifier extends BaseEntityModifier {
    private final float mFromRed, mToRed, mFromGreen, mToGreen, mFromBlue, mToBlue;

    public ColorModifier(final float pDuration, final float pFromRed, final float pToRed, final float pFromGreen, final float pToGreen, final float pFromBlue, final float pToBlue) {
        super(pDuration, null, null);
        mFromRed = pFromRed;
        mToRed = pToRed;
        mFromGreen = pFromGreen;
        mToGreen = pToGreen;
        mFromBlue = pFromBlue;
        mToBlue = pToBlue;
    }

    @Override
    protected void onApply(final IEntity pEntity, final float pPercent) {
        pEntity.setColor(lerp(mFromRed, mToRed, pPercent), lerp(mFromGreen, mToGreen, pPercent), lerp(mFromBlue, mToBlue, pPercent));
    }
}
