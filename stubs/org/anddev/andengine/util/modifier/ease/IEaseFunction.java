// Stand-in for the GLES1 AndEngine type IEaseFunction, written for this project (headless).
package org.anddev.andengine.util.modifier.ease;

public interface IEaseFunction {
    float getPercentage(float pSecondsElapsed, float pDuration);
}
