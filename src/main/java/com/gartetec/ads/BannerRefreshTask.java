/*
 * Runnable that the banner's Handler posts to run a fresh ad request on each refresh.
 */
package com.gartetec.ads;

final class BannerRefreshTask implements Runnable {
	final WSAdBanner banner;

	BannerRefreshTask(WSAdBanner banner) {
		this.banner = banner;
	}

	@Override
	public final void run() {
		this.banner.requestBanner();
	}
}
