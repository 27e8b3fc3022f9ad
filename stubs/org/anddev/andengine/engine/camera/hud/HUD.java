// Stand-in for the GLES1 AndEngine type HUD, written for this project (headless).
package org.anddev.andengine.engine.camera.hud;

import org.anddev.andengine.entity.scene.CameraScene;

/** Touched with camera-relative coordinates (see Engine.onTouchEvent). */
public class HUD extends CameraScene {
    public HUD() {
    }
}
