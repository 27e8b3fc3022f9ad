// Stand-in for the GLES1 AndEngine type IParticleEmitter, written for this project (headless).
package org.anddev.andengine.entity.particle.emitter;

public interface IParticleEmitter {
}
