// Stand-in for the GLES1 AndEngine type SoundManager, written for this project (headless).
package org.anddev.andengine.audio.sound;

import java.util.ArrayList;

/** Only records the sounds created through it. */
public class SoundManager {
    private final ArrayList<Sound> mSoundsManaged = new ArrayList<Sound>();

    synchronized void add(final Sound pSound) {
        mSoundsManaged.add(pSound);
    }
}
