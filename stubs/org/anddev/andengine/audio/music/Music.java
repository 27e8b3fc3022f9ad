// Stand-in for the GLES1 AndEngine type Music, written for this project (headless).
package org.anddev.andengine.audio.music;

/** Plays nothing; keeps an isPlaying flag. */
public class Music {
    private boolean mPlaying, mLooping;
    private float mVolume = 1;

    Music() {
    }

    public void play() {
        mPlaying = true;
    }

    public void pause() {
        mPlaying = false;
    }

    public void resume() {
        mPlaying = true;
    }

    public void stop() {
        mPlaying = false;
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    public void setLooping(final boolean pLooping) {
        mLooping = pLooping;
    }

    public void setVolume(final float pVolume) {
        mVolume = pVolume;
    }
}
