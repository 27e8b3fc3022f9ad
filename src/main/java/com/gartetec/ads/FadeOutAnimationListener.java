/*
 * Animation listener for the banner's fade-out that hides the view once the animation ends.
 */
package com.gartetec.ads;

import android.view.View;
import android.view.animation.Animation;

final class FadeOutAnimationListener implements Animation.AnimationListener {
    final WSAdBanner banner;
    
    FadeOutAnimationListener(WSAdBanner banner) {
        this.banner = banner;
    }
    
    @Override
    public final void onAnimationEnd(Animation animation) {
        // The fade-out has zero duration, so this runs right after BannerFadeoutCallback starts
        // it.
        banner.setVisibility(View.INVISIBLE);
    }
    @Override
    public final void onAnimationRepeat(Animation animation) { }
    @Override
    public final void onAnimationStart(Animation animation) { }
}
