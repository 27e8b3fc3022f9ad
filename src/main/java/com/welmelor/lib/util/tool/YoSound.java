/*
 * Bundles a Sound with a playing flag and, for a positive duration, a one-shot YoTimer that clears
 * the flag and pauses itself when the time passes. The timer is not started here.
 */
package com.welmelor.lib.util.tool;

import org.anddev.andengine.audio.sound.Sound;

/**
 * sound 結構 <br>
 *
 */
public final class YoSound {
	// Fields ========================================================
	public Sound mSound;
	
	public boolean mIsPlaying = false;

	public YoTimer mWaitTimer = null;

	// Methods ======================================================
	public YoSound(Sound pSound, float pSeconds) {
		mSound = pSound;
		
		if(pSeconds > 0){
			mWaitTimer = new YoTimer(pSeconds, false) {

				@Override
				public void onTimePassed() {
					mIsPlaying = false;
					pause();
				}
			};
		}
	}

}
