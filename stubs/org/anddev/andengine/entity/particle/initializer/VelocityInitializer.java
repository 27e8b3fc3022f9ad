// Stand-in for the GLES1 AndEngine type VelocityInitializer, written for this project (headless).
package org.anddev.andengine.entity.particle.initializer;

public class VelocityInitializer implements IParticleInitializer {
    /**
     * The ranges are dropped here; AndEngine picks each particle's velocity from them.
     */
    public VelocityInitializer(final float pMinVelocityX, final float pMaxVelocityX, final float pMinVelocityY, final float pMaxVelocityY) {
    }
}
