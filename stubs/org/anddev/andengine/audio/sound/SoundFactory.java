// Stand-in for the GLES1 AndEngine type SoundFactory, written for this project (headless).
package org.anddev.andengine.audio.sound;

import java.io.IOException;

import android.content.Context;

public class SoundFactory {
    private static String sAssetBasePath = "";

    public static void setAssetBasePath(final String pAssetBasePath) {
        sAssetBasePath = pAssetBasePath;
    }

    /** Checks that the asset exists, then returns a silent Sound. */
    public static Sound createSoundFromAsset(final SoundManager pSoundManager, final Context pContext, final String pAssetPath) throws IOException {
        pContext.getAssets().open(sAssetBasePath + pAssetPath).close();
        final Sound sound = new Sound();
        pSoundManager.add(sound);
        return sound;
    }
}
