// Stand-in for the GLES1 AndEngine type Sound, written for this project (headless).
package org.anddev.andengine.audio.sound;

/** Plays nothing; counts play() calls. */
public class Sound {
    private int mPlayCount;
    private float mVolume = 1;
    private boolean mLooping;

    Sound() {
    }

    public void play() {
        mPlayCount++;
    }

    public void stop() {
    }

    public void setVolume(final float pVolume) {
        mVolume = pVolume;
    }

    public void setLooping(final boolean pLooping) {
        mLooping = pLooping;
    }

    public int getPlayCount() {
        return mPlayCount;
    }
}
