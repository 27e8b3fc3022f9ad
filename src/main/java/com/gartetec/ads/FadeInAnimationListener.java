/*
 * Animation listener for the banner's one-second fade-in that makes the view visible as soon as
 * the animation starts.
 */
package com.gartetec.ads;

import android.view.View;
import android.view.animation.Animation;

final class FadeInAnimationListener implements Animation.AnimationListener {
    final WSAdBanner banner;
    
    FadeInAnimationListener(WSAdBanner banner) {
        this.banner = banner;
    }
    
    @Override
    public final void onAnimationEnd(Animation animation) { }
    @Override
    public final void onAnimationRepeat(Animation animation) { }
    @Override
    public final void onAnimationStart(Animation animation) {
        // Visibility is set at the start so the alpha ramp from 0 to 1 is actually drawn.
        banner.setVisibility(View.VISIBLE);
    }
}
