// Stand-in for the TWM (ixvinix) ad SDK's BaseMediaListener, written for this project; no ads are served.
// The video callbacks are left to subclasses; no video status is reported.
package com.ixvinix.pt.adp.view.internal;

import android.media.MediaPlayer;

public abstract class BaseMediaListener implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {
}
