/*
 * Reacts to the disable-rotate broadcast by pausing the banner's ad timer.
 */
package com.gartetec.ads;

import com.gartetec.ads.internal.ActionCallback;

final class BannerPauseCallback implements ActionCallback {
    final WSAdBanner banner;
    
    BannerPauseCallback(WSAdBanner banner) {
        this.banner = banner;
    }
    
    @Override
    public final void onAction() {
        banner.pause();
    }
}
