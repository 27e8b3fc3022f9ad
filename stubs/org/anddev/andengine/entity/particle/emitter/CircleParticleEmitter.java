// Stand-in for the GLES1 AndEngine type CircleParticleEmitter, written for this project (headless).
package org.anddev.andengine.entity.particle.emitter;

public class CircleParticleEmitter extends BaseParticleEmitter {
    /**
     * The radius is dropped here; AndEngine spawns particles inside this circle.
     */
    public CircleParticleEmitter(final float pCenterX, final float pCenterY, final float pRadius) {
        super(pCenterX, pCenterY);
    }
}
