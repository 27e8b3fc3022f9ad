// Stand-in for the GLES1 AndEngine type RectangleParticleEmitter, written for this project (headless).
package org.anddev.andengine.entity.particle.emitter;

public class RectangleParticleEmitter extends BaseParticleEmitter {
    /**
     * Width and height are dropped here; AndEngine spawns inside this area.
     */
    public RectangleParticleEmitter(final float pCenterX, final float pCenterY, final float pWidth, final float pHeight) {
        super(pCenterX, pCenterY);
    }
}
