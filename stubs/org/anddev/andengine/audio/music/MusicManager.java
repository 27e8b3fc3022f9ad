// Stand-in for the GLES1 AndEngine type MusicManager, written for this project (headless).
package org.anddev.andengine.audio.music;

import java.util.ArrayList;

/** Only records the music created through it. */
public class MusicManager {
    private final ArrayList<Music> mMusicManaged = new ArrayList<Music>();

    synchronized void add(final Music pMusic) {
        mMusicManaged.add(pMusic);
    }
}
