/*
 * Marks the owning interstitial ready once its preloaded ad content reports loaded, and notifies
 * its listener.
 */
package com.gartetec.ads;

import com.gartetec.ads.internal.LoadedCallback;
import com.gartetec.ads.internal.Log;

final class InterstitialLoadedCallback implements LoadedCallback {
    final InterstitialRequestCallback parent;

	InterstitialLoadedCallback(InterstitialRequestCallback parent) {
        this.parent = parent;
    }
    
    @Override
    public final void onLoaded() {
    	// A repeated load report is ignored, so onReceived fires only once until requestAd clears
    	// ready.
    	if (parent.interstitial.ready) {
			return;
		}
    	parent.interstitial.ready = true;
    	Log.debug("Load interstitial ad succeed");
    	if (parent.interstitial.listener != null)
			parent.interstitial.listener.onReceived();
    }
}
