// Stand-in for the GLES1 AndEngine type ITimerCallback, written for this project (headless).
package org.anddev.andengine.engine.handler.timer;

public interface ITimerCallback {
    void onTimePassed(TimerHandler pTimerHandler);
}
