/*
 * A mediation custom banner event whose request and destroy bodies are both empty, so it builds no
 * view and calls no listener method.
 */
package com.welmelor.lib.customAd;

import android.app.Activity;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;

public class MobiCustomAd
	implements CustomEventBanner
{

	@Override
	public void requestBannerAd( CustomEventBannerListener listener,
			Activity activity, String label, String serverParameter, AdSize adSize,
			MediationAdRequest request, Object customEventExtra )
	{
	}

	@Override
	public void destroy( )
	{
	}

}
