/*
 * Adapts the WSAd banner and interstitial SDK to the Google Ads mediation custom-event interfaces.
 * Each request first destroys any earlier object of its kind, builds a new one using the server
 * parameter as the application id, and forwards the SDK's received and failed callbacks to the
 * mediation listener. Both objects are kept in fields so destroy can release them together.
 * showInterstitial uses the object that requestInterstitialAd created, so it is meant to follow
 * that call.
 */
package com.welmelor.lib.customAd;

import android.app.Activity;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;
import com.google.ads.mediation.customevent.CustomEventInterstitial;
import com.google.ads.mediation.customevent.CustomEventInterstitialListener;
import com.gartetec.ads.WSAdBanner;
import com.gartetec.ads.WSAdInterstitial;
import com.gartetec.ads.WSAdListener;

public class KuAdCustomAd
	implements CustomEventBanner, CustomEventInterstitial
{
	WSAdBanner mWSAdBanner = null;
	WSAdInterstitial mWSAdInterstitial;

	@Override
	public void requestBannerAd( final CustomEventBannerListener listener,
			final Activity activity, String label, final String serverParameter,
			final AdSize adSize, MediationAdRequest adRequest, Object customEvent )
	{

		// Only one banner lives per adapter; a repeat request tears down the previous view before
		// building a new one.
		if ( mWSAdBanner != null )
		{
			mWSAdBanner.destroy( );
			mWSAdBanner = null;
		}

		// Height is width times 0.15625, so a 320 px slot gives a 320 x 50 banner and a 480 px
		// slot gives 480 x 75.
		final float widthPixel = adSize.getWidthInPixels( activity );
		final float HEIGHT_PERCENT = 0.15625f;

		final int height = (int) ( widthPixel * HEIGHT_PERCENT );
		final int width = (int) widthPixel;

		mWSAdBanner = new WSAdBanner( activity );
		mWSAdBanner.setLayoutParams( new LinearLayout.LayoutParams( width,
				height ) );
		mWSAdBanner.setApplicationId( serverParameter );
		mWSAdBanner.setWSAdListener( new WSAdListener( ) {

			@Override
			public final void onReceived( )
			{
				// The banner view itself is handed to mediation, which places it on screen.
				listener.onReceivedAd( mWSAdBanner );
			}

			@Override
			public final void onFailedToReceive( )
			{
				listener.onFailedToReceiveAd( );
			}
		} );
		// Loads with the computed pixel size, docked to the bottom of its area.
		mWSAdBanner.mediationLoadAd( width, height, Gravity.BOTTOM );
	}

	@Override
	public void destroy( )
	{
		if ( mWSAdBanner != null )
		{
			mWSAdBanner.destroy( );
			mWSAdBanner = null;
		}

		if ( mWSAdInterstitial != null )
		{
			mWSAdInterstitial.destroy( );
			mWSAdInterstitial = null;
		}
	}

	@Override
	public void requestInterstitialAd( final CustomEventInterstitialListener listener,
			final Activity activity, String label, final String serverParameter,
			MediationAdRequest request, Object customEventExtra )
	{
		if ( mWSAdInterstitial != null )
		{
			mWSAdInterstitial.destroy( );
			mWSAdInterstitial = null;
		}

		mWSAdInterstitial = new WSAdInterstitial( activity, serverParameter );

		mWSAdInterstitial.setWSAdListener( new WSAdListener( ) {

			@Override
			public final void onReceived( )
			{
				// Unlike the banner path, an interstitial reports success with no view; it is
				// shown later through showInterstitial.
				listener.onReceivedAd( );
			}

			@Override
			public final void onFailedToReceive( )
			{
				listener.onFailedToReceiveAd( );
			}
		} );
		mWSAdInterstitial.loadAd( );
	}

	@Override
	public void showInterstitial( )
	{
		// Shows only once the SDK reports the ad as loaded; otherwise the call does nothing.
		if ( mWSAdInterstitial.isReady( ) )
		{
			mWSAdInterstitial.show( );
		}
	}
}
