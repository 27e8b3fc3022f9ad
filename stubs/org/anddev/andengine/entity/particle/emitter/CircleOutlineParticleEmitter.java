// Stand-in for the GLES1 AndEngine type CircleOutlineParticleEmitter, written for this project (headless).
package org.anddev.andengine.entity.particle.emitter;

public class CircleOutlineParticleEmitter extends BaseParticleEmitter {
    /**
     * The radius is dropped here; AndEngine spawns particles on this outline.
     */
    public CircleOutlineParticleEmitter(final float pCenterX, final float pCenterY, final float pRadius) {
        super(pCenterX, pCenterY);
    }
}
