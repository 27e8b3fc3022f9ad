// Stand-in for the GLES1 AndEngine type AlphaInitializer, written for this project (headless).
package org.anddev.andengine.entity.particle.initializer;

public class AlphaInitializer implements IParticleInitializer {
}
