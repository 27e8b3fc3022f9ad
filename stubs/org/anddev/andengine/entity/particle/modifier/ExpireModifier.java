// Stand-in for the GLES1 AndEngine type ExpireModifier, written for this project (headless).
package org.anddev.andengine.entity.particle.modifier;

public class ExpireModifier implements IParticleModifier {
    /**
     * The lifetime is dropped here; AndEngine expires each particle after it.
     */
    public ExpireModifier(final float pLifeTime) {
    }

    /**
     * The range is dropped here; AndEngine picks each particle's lifetime from it.
     */
    public ExpireModifier(final float pMinLifeTime, final float pMaxLifeTime) {
    }
}
