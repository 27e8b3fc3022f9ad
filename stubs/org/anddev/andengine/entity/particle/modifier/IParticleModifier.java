// Stand-in for the GLES1 AndEngine type IParticleModifier, written for this project (headless).
package org.anddev.andengine.entity.particle.modifier;

public interface IParticleModifier {
}
