// Stand-in for the GLES1 AndEngine type RotationInitializer, written for this project (headless).
package org.anddev.andengine.entity.particle.initializer;

public class RotationInitializer implements IParticleInitializer {
    /**
     * The range is dropped here; AndEngine picks each particle's rotation from it.
     */
    public RotationInitializer(final float pMinRotation, final float pMaxRotation) {
    }
}
