// Stand-in for the GLES1 AndEngine type ParticleSystem, written for this project (headless).
package org.anddev.andengine.entity.particle;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.particle.emitter.IParticleEmitter;
import org.anddev.andengine.entity.particle.initializer.IParticleInitializer;
import org.anddev.andengine.entity.particle.modifier.IParticleModifier;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

/** Inert: spawns no particles; initializers and modifiers are ignored. */
public class ParticleSystem extends Entity {
    private final IParticleEmitter mParticleEmitter;
    private final TextureRegion mTextureRegion;
    private boolean mParticlesSpawnEnabled = true;

    /**
     * The emitter and texture region are only stored, and the rates and particle limit are
     * dropped, whereas AndEngine uses them to spawn particles each update.
     */
    public ParticleSystem(final IParticleEmitter pParticleEmitter, final float pMinRate, final float pMaxRate, final int pMaxParticles, final TextureRegion pTextureRegion) {
        mParticleEmitter = pParticleEmitter;
        mTextureRegion = pTextureRegion;
    }

    /**
     * Has an empty body, so the blend functions are not kept, unlike AndEngine, which applies them
     * when drawing particles.
     */
    public void setBlendFunction(final int pSourceBlendFunction, final int pDestinationBlendFunction) {
    }

    public void addParticleInitializer(final IParticleInitializer pParticleInitializer) {
    }

    public void addParticleModifier(final IParticleModifier pParticleModifier) {
    }

    public void setParticlesSpawnEnabled(final boolean pParticlesSpawnEnabled) {
        mParticlesSpawnEnabled = pParticlesSpawnEnabled;
    }
}
