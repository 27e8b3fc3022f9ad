/*
 * Starts the banner's first ad request when its layout first completes, unless mediation mode
 * drives loading.
 */
package com.gartetec.ads;

import android.view.ViewTreeObserver;

final class BannerLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final WSAdBanner banner;

	BannerLayoutListener(WSAdBanner banner) {
		this.banner = banner;
	}

	@Override
	public final void onGlobalLayout() {
		if (banner.mediationMode) { return; }
		
		if (!banner.layoutDone) {
			// The check is repeated under the class lock, so gravity is computed and requestAd
			// runs only once per banner.
			synchronized(WSAdBanner.class) {
				if (!banner.layoutDone) {
					banner.layoutDone = true;
					banner.updateGravity();
					banner.requestAd();
				}
			}
		}
	}
}
