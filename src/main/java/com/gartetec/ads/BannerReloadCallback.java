/*
 * Reacts to the reload broadcast by posting a fresh banner request.
 */
package com.gartetec.ads;

import com.gartetec.ads.internal.ActionCallback;

final class BannerReloadCallback implements ActionCallback {
    final WSAdBanner banner;
    
    BannerReloadCallback(WSAdBanner banner) {
        this.banner = banner;
    }
    
    @Override
    public final void onAction() {
        banner.requestBanner();
    }
}
