// Stand-in for the GLES1 AndEngine type OffCameraExpireModifier, written for this project (headless).
package org.anddev.andengine.entity.particle.modifier;

import org.anddev.andengine.engine.camera.Camera;

public class OffCameraExpireModifier implements IParticleModifier {
    /**
     * The camera is dropped here; AndEngine expires particles that leave its view.
     */
    public OffCameraExpireModifier(final Camera pCamera) {
    }
}
