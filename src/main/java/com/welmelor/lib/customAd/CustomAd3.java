/*
 * A mediation custom banner event whose request only writes the server parameter to the error log;
 * it keeps no state, so destroy has nothing to release.
 */
package com.welmelor.lib.customAd;

import android.app.Activity;
import android.util.Log;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;

public class CustomAd3
	implements CustomEventBanner
{

	@Override
	public void requestBannerAd( CustomEventBannerListener listener,
			Activity activity, String label, String serverParameter, AdSize adSize,
			MediationAdRequest request, Object customEventExtra )
	{
		Log.e( "custom ad", "custom ad3!" + serverParameter );
	}

	@Override
	public void destroy( )
	{
	}
}
