// Stand-in for the GLES1 AndEngine type MenuScene, written for this project (headless).
package org.anddev.andengine.entity.scene.menu;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.entity.scene.CameraScene;

public class MenuScene extends CameraScene {
    public MenuScene(final Camera pCamera) {
        super(pCamera);
    }
}
