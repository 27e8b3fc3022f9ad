// Stand-in for the GLES1 AndEngine type IResolutionPolicy, written for this project (headless).
package org.anddev.andengine.engine.options.resolutionpolicy;

public interface IResolutionPolicy {
}
