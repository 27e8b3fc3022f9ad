// Stand-in for the GLES1 AndEngine type RectangleOutlineParticleEmitter, written for this project (headless).
package org.anddev.andengine.entity.particle.emitter;

public class RectangleOutlineParticleEmitter extends BaseParticleEmitter {
    /**
     * Width and height are dropped here; AndEngine spawns on this outline.
     */
    public RectangleOutlineParticleEmitter(final float pCenterX, final float pCenterY, final float pWidth, final float pHeight) {
        super(pCenterX, pCenterY);
    }
}
