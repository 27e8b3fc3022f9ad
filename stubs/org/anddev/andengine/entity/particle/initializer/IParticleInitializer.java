// Stand-in for the GLES1 AndEngine type IParticleInitializer, written for this project (headless).
package org.anddev.andengine.entity.particle.initializer;

public interface IParticleInitializer {
}
