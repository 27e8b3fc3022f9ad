// Stand-in for the GLES1 AndEngine type ScaleInitializer, written for this project (headless).
package org.anddev.andengine.entity.particle.initializer;

public class ScaleInitializer implements IParticleInitializer {
    /**
     * The range is dropped here; AndEngine picks each particle's scale from it.
     */
    public ScaleInitializer(final float pMinScale, final float pMaxScale) {
    }
}
