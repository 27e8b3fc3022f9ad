/*
 * Reacts to the fade-out broadcast by setting fadingOut, starting the zero-length fade-out
 * animation and hiding the banner.
 */
package com.gartetec.ads;

import android.view.View;

import com.gartetec.ads.internal.ActionCallback;

final class BannerFadeoutCallback implements ActionCallback {
    final WSAdBanner banner;
    
    BannerFadeoutCallback(WSAdBanner banner) {
        this.banner = banner;
    }
    
    @Override
    public final void onAction() {
        // While fadingOut is set, onAdLoaded leaves the view hidden and BannerShowCallback fades
        // it back in.
        banner.fadingOut = true;
        banner.startAnimation(banner.fadeOutAnimation);
        banner.setVisibility(View.INVISIBLE);
    }
}
