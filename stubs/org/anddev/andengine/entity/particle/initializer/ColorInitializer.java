// Stand-in for the GLES1 AndEngine type ColorInitializer, written for this project (headless).
package org.anddev.andengine.entity.particle.initializer;

public class ColorInitializer implements IParticleInitializer {
}
