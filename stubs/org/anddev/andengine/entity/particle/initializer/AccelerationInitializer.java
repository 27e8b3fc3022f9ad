// Stand-in for the GLES1 AndEngine type AccelerationInitializer, written for this project (headless).
package org.anddev.andengine.entity.particle.initializer;

public class AccelerationInitializer implements IParticleInitializer {
}
