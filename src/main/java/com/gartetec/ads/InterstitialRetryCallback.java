/*
 * Retry hook passed to AdRequester.preload that restarts the interstitial load through loadAd,
 * which requests with retry enabled.
 */
package com.gartetec.ads;

import com.gartetec.ads.internal.RetryCallback;

final class InterstitialRetryCallback implements RetryCallback {
    
    final InterstitialRequestCallback parent;
    
    InterstitialRetryCallback(InterstitialRequestCallback parent) {
        this.parent = parent;
    }
    
    @Override
    public final void onRetry() {
        parent.interstitial.loadAd();
    }
}
