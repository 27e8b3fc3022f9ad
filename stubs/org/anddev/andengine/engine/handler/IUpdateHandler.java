// Stand-in for the GLES1 AndEngine type IUpdateHandler, written for this project (headless).
package org.anddev.andengine.engine.handler;

public interface IUpdateHandler {
    void onUpdate(float pSecondsElapsed);

    void reset();
}
