/*
 * Adapts a Google Ads mediation custom-event banner request onto a TWMAdView. requestBannerAd maps
 * the requested size and the targeting data to their TWM counterparts, then creates the view. It
 * attaches a listener that passes each TWM callback on to the mediation listener, then starts
 * loading. The view is kept in a field so the listener can hand it back on success and destroy can
 * release it; destroy before any request does nothing.
 */
package com.ixvinix.pt.adp.mediation;

import android.app.Activity;
import android.util.Log;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;
import com.ixvinix.pt.adp.view.TWMAd;
import com.ixvinix.pt.adp.view.TWMAdRequest;
import com.ixvinix.pt.adp.view.TWMAdSize;
import com.ixvinix.pt.adp.view.TWMAdView;
import com.ixvinix.pt.adp.view.TWMAdViewListener;

public class TAMediaBanner implements CustomEventBanner {
	private static final String TAG = "TAMediaBanner";

	/**
	 * Null until requestBannerAd runs; each request replaces it with a new view, so destroy only
	 * reaches the most recent one.
	 */
	private TWMAdView adView = null;

	
	public TAMediaBanner() {
	}

	@Override
	public void destroy() {
		if (adView != null) {
			adView.destroy();
		}
	}

	/**
	 * Copies only the targeting fields that are set, so a null birthday, age or gender leaves the
	 * TWM request at its default. Any gender other than FEMALE or MALE becomes UNKNOWN.
	 */
	private TWMAdRequest convertAdRequest(MediationAdRequest adRequest) {
		TWMAdRequest twmRequest = new TWMAdRequest();
		if (adRequest.getBirthday()!=null) {
			twmRequest.setBirthday(adRequest.getBirthday());
		}
		if (adRequest.getAgeInYears()!=null) {
			twmRequest.setAge(adRequest.getAgeInYears());
		}
		if (adRequest.getGender()!=null) {
			if (adRequest.getGender().equals(AdRequest.Gender.FEMALE)) {
				twmRequest.setGender(TWMAdRequest.Gender.FEMALE);
			} else if (adRequest.getGender().equals(AdRequest.Gender.MALE)) {
				twmRequest.setGender(TWMAdRequest.Gender.MALE);
			} else {
				twmRequest.setGender(TWMAdRequest.Gender.UNKNOWN);
			}
		}
		return twmRequest;
	}

	/**
	 * Compared with equals against four known sizes; any other size falls back to BANNER, so an
	 * unlisted size still yields a standard banner rather than failing.
	 */
	private TWMAdSize convertAdSize(AdSize adSize) {
		if (adSize.equals(AdSize.BANNER)) {
			return TWMAdSize.BANNER;
		} else if (adSize.equals(AdSize.IAB_BANNER)) {
			return TWMAdSize.IAB_BANNER;
		} else if (adSize.equals(AdSize.IAB_MRECT)) {
			return TWMAdSize.IAB_MRECT;
		} else if (adSize.equals(AdSize.IAB_LEADERBOARD)) {
			return TWMAdSize.IAB_LEADERBOARD;
		}
		return TWMAdSize.BANNER;
	}

	@Override
	public void requestBannerAd(final CustomEventBannerListener customListener, Activity activity, String serverParameter,
			String label, AdSize adSize, MediationAdRequest request, Object extras) {
		Log.d(TAG, "requestBannerAd("+label+"/"+serverParameter+") invoked!!");
		// The label, not serverParameter, is passed as the view's third argument.
		adView = new TWMAdView(activity, this.convertAdSize(adSize), label);
        adView.setAdListener(new TWMAdViewListener(){
			@Override
			public final void onReceiveAd(TWMAd twmAd) {
				Log.e(TAG, "1onRecieved");
				// Hands back the field rather than the callback argument, so the mediation layer
				// receives the view created in this request.
				customListener.onReceivedAd(adView);
			}
			@Override
            public final void onFailedToReceiveAd(TWMAd twmAd, TWMAdRequest.ErrorCode errorCode) {
				Log.e(TAG, "1onFailedToReceiveAd");
            	customListener.onFailedToReceiveAd();
            }
			@Override
			public final void onPresentScreen(TWMAd twmAd) {
				Log.e(TAG, "1onPresentScreen");
				customListener.onPresentScreen();
            }
			@Override
			public final void onDismissScreen(TWMAd twmAd) {
				Log.e(TAG, "1onDismissScreen");
				customListener.onDismissScreen();
            }
			@Override
            public final void onLeaveApplication(TWMAd twmAd) {
				Log.e(TAG, "1onLeaveApplication");
				customListener.onLeaveApplication();
            }
        });
        // The listener is set before loadAd so callbacks from this load reach the mediation
        // listener.
        adView.loadAd(this.convertAdRequest(request));
	}
}
