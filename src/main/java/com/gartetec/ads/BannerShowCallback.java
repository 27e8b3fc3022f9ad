/*
 * Reacts to the show broadcast by resuming the ad timer, making the banner visible and fading it
 * in when a fade-out had hidden it.
 */
package com.gartetec.ads;

import android.view.View;

import com.gartetec.ads.internal.ActionCallback;

final class BannerShowCallback implements ActionCallback {
    final WSAdBanner banner;
    
    BannerShowCallback(WSAdBanner banner) {
        this.banner = banner;
    }
    
    @Override
    public final void onAction() {
        banner.resumeAd();
        banner.setVisibility(View.VISIBLE);
        
        // Clearing fadingOut here lets onAdLoaded make the view visible again on later loads.
        if(banner.fadingOut)
        {
            banner.fadingOut = false;
            banner.startAnimation(banner.fadeInAnimation);
        }
    }
}
