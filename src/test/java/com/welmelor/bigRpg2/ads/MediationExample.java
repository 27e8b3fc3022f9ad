package com.welmelor.bigRpg2.ads;

import android.app.Activity;
import android.view.View;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;
import com.google.ads.mediation.customevent.CustomEventInterstitial;
import com.google.ads.mediation.customevent.CustomEventInterstitialListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Does AdMob mediation's part for the custom events named in the AdMob console: it loads one by
 * its class name and asks it for a banner or an interstitial in AdMob's argument order (listener,
 * activity, label, server parameter, size, request, extra), then hears what the event reports.
 */
public final class MediationExample {
	/** The custom event classes, as they are typed into the AdMob console. */
	public static final String KUAD = "com.welmelor.lib.customAd.KuAdCustomAd";
	public static final String MOBI = "com.welmelor.lib.customAd.MobiCustomAd";
	public static final String CUSTOM3 = "com.welmelor.lib.customAd.CustomAd3";
	/**
	 * These two come from another mediation library, one class for each kind of ad.
	 */
	public static final String TAMEDIA_BANNER = "com.ixvinix.pt.adp.mediation.TAMediaBanner";
	public static final String TAMEDIA_INTERSTITIAL = "com.ixvinix.pt.adp.mediation.TAMediaInterstitial";

	/** The mediation host's side of the listeners: what the event reported, in order. */
	public static final class Listener implements CustomEventBannerListener, CustomEventInterstitialListener {
		/**
		 * Every callback appends, so a test can check the exact order, repeats included.
		 */
		public final List<String> calls = new ArrayList<String>();
		public View banner;

		@Override
		public void onReceivedAd(final View pBanner) {
			// Kept so a test can check which view the event handed over.
			banner = pBanner;
			calls.add("received");
		}

		@Override
		public void onReceivedAd() {
			// An interstitial's receipt records the same word as a banner's, so a test cannot tell
			// them apart from this list alone.
			calls.add("received");
		}

		@Override
		public void onFailedToReceiveAd() {
			calls.add("failed");
		}

		@Override
		public void onClick() {
			calls.add("click");
		}

		@Override
		public void onPresentScreen() {
			calls.add("present");
		}

		@Override
		public void onDismissScreen() {
			calls.add("dismiss");
		}

		@Override
		public void onLeaveApplication() {
			calls.add("leave");
		}
	}

	private static Object load(final String pClassName) throws Exception {
		// Needs an accessible no-argument constructor. A missing class or constructor throws here
		// instead of reaching the event.
		return Class.forName(pClassName).getDeclaredConstructor().newInstance();
	}

	private static MediationAdRequest request() {
		// Nothing about the user is passed on; only the gender is set, to UNKNOWN.
		return new MediationAdRequest(null, AdRequest.Gender.UNKNOWN, null, false, null);
	}

	public static CustomEventBanner requestBanner(final String pClassName, final Activity pActivity, final String pLabel,
			final String pServerParameter, final AdSize pSize, final Listener pListener) throws Exception {
		final CustomEventBanner event = (CustomEventBanner) load(pClassName);
		// The extras argument is null, so the event must work without it.
		event.requestBannerAd(pListener, pActivity, pLabel, pServerParameter, pSize, request(), null);
		return event;
	}

	public static CustomEventInterstitial requestInterstitial(final String pClassName, final Activity pActivity,
			final String pLabel, final String pServerParameter, final Listener pListener) throws Exception {
		final CustomEventInterstitial event = (CustomEventInterstitial) load(pClassName);
		// This only loads the interstitial; showing it is a separate call on the returned event.
		event.requestInterstitialAd(pListener, pActivity, pLabel, pServerParameter, request(), null);
		return event;
	}
}
