// Stand-in for the GLES1 AndEngine type BaseParticleEmitter, written for this project (headless).
package org.anddev.andengine.entity.particle.emitter;

public abstract class BaseParticleEmitter implements IParticleEmitter {
    protected final float mCenterX, mCenterY;

    public BaseParticleEmitter(final float pCenterX, final float pCenterY) {
        mCenterX = pCenterX;
        mCenterY = pCenterY;
    }
}
