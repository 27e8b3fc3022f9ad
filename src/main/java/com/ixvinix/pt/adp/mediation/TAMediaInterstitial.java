/*
 * Adapts a mediation custom-event interstitial onto a TWMInterstitialAd. requestInterstitialAd
 * builds the ad from the activity and serverParameter, then wires a listener that relays each TWM
 * callback to the mediation listener. It then loads the ad with targeting converted from the
 * mediation request. showInterstitial has an effect only after a request, since the field is null
 * before one. destroy releases nothing.
 */
package com.ixvinix.pt.adp.mediation;

import android.app.Activity;

import com.google.ads.AdRequest;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventInterstitial;
import com.google.ads.mediation.customevent.CustomEventInterstitialListener;
import com.ixvinix.pt.adp.view.TWMAd;
import com.ixvinix.pt.adp.view.TWMAdRequest;
import com.ixvinix.pt.adp.view.TWMAdViewListener;
import com.ixvinix.pt.adp.view.TWMInterstitialAd;

public class TAMediaInterstitial implements CustomEventInterstitial {
	/**
	 * Set by requestInterstitialAd; a later request replaces it, and showInterstitial then shows
	 * the newest ad.
	 */
	private TWMInterstitialAd interstitialAd = null; 	
	
	/**
	 * Uses the same mapping as the banner converter: unset fields keep their defaults, and any
	 * gender other than FEMALE or MALE becomes UNKNOWN.
	 */
	private TWMAdRequest convertAdRequest(MediationAdRequest adRequest) {
		TWMAdRequest twmAdRequest = new TWMAdRequest();
		if (adRequest.getBirthday() != null) {
			twmAdRequest.setBirthday(adRequest.getBirthday());
		}
		if (adRequest.getAgeInYears() != null) {
			twmAdRequest.setAge(adRequest.getAgeInYears());
		}
		if (adRequest.getGender() != null) {
			if (adRequest.getGender().equals(AdRequest.Gender.FEMALE)) {
				twmAdRequest.setGender(TWMAdRequest.Gender.FEMALE);
			} else if (adRequest.getGender().equals(AdRequest.Gender.MALE)) {
				twmAdRequest.setGender(TWMAdRequest.Gender.MALE);
			} else {
				twmAdRequest.setGender(TWMAdRequest.Gender.UNKNOWN);
			}
		}
		return twmAdRequest;
	}
	
	@Override
	public void destroy() {
	}

	@Override
	public void requestInterstitialAd(final CustomEventInterstitialListener customListener, Activity activity, String label,
			String serverParameter, MediationAdRequest request, Object extra) {
		// Here serverParameter, not label, is passed to identify the ad.
		interstitialAd = new TWMInterstitialAd(activity, serverParameter);
        interstitialAd.setAdListener(new TWMAdViewListener(){
			@Override
			public final void onReceiveAd(TWMAd twmAd) {
				// Unlike the banner, success carries no view; the ad is shown later through
				// showInterstitial.
				customListener.onReceivedAd();
			}

			@Override
            public final void onFailedToReceiveAd(TWMAd twmAd, TWMAdRequest.ErrorCode errorCode) {
            	customListener.onFailedToReceiveAd();
            }

			@Override
			public final void onPresentScreen(TWMAd twmAd) {
				customListener.onPresentScreen();
            }

			@Override
			public final void onDismissScreen(TWMAd twmAd) {
				customListener.onDismissScreen();
            }

			@Override
            public final void onLeaveApplication(TWMAd twmAd) {
				customListener.onLeaveApplication();
            }
        });
        // The listener is attached before loading so this load's callbacks reach the mediation
        // listener.
        interstitialAd.loadAd(this.convertAdRequest(request));
	}

	@Override
	public void showInterstitial() {
		// Makes a show call that comes before any request do nothing.
		if (interstitialAd != null) {
			interstitialAd.show();
		}
	}
}
