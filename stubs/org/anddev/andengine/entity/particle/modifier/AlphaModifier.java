// Stand-in for the GLES1 AndEngine type AlphaModifier, written for this project (headless).
package org.anddev.andengine.entity.particle.modifier;

public class AlphaModifier implements IParticleModifier {
    /**
     * All arguments are dropped here; AndEngine fades particles over this span.
     */
    public AlphaModifier(final float pFromAlpha, final float pToAlpha, final float pFromTime, final float pToTime) {
    }
}
