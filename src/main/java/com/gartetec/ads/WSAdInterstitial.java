package com.gartetec.ads;

import android.content.Context;
import android.content.Intent;

import com.gartetec.ads.internal.AdCache;
import com.gartetec.ads.internal.AdSession;
import com.gartetec.ads.internal.Log;
import com.gartetec.ads.internal.ParamBuilder;
import com.gartetec.ads.internal.SessionManager;
import com.gartetec.ads.internal.StringCodec;
import com.gartetec.ads.activities.WSAdActivity;
import com.gartetec.utils.http.HttpRequest;
import com.gartetec.utils.http.RequestParams;

/**
 * The interstitial ad view to display in Android application
 * 
 */

public class WSAdInterstitial {
	
	/**
	 * Must run before loadUrl is decoded.
	 */
	private static final boolean sdkEnabled = StringCodec.initialize();
	private static final String loadUrl = StringCodec.decode("WURARA4XHUFYW1pRFkVQSUdAW0pfH1NbWRtTV0NeUVgbTgAeWVpAUUpBRVlAXVVUHV1fVVBRSg==");
	
	private String appId;
	
    /**
     * Sessions are keyed by this hash, taken once at construction.
     */
    int ownerId = 0;
	
	boolean ready = false;
	boolean loading = false;
    
    Context context;
	
	WSAdListener listener;
	
	/**
     * Instantiate an WSAdInterstitial ad
     * @param context The context to create the ad view instance
     * @param appId The application ID
     */
	
	public WSAdInterstitial(Context context, String appId) {
		
		StringCodec.initialize();
		Log.trace();      
		
		this.context = context;
		this.appId = appId;
		ownerId = hashCode();
	}
	
	/**
	 * One load at a time; an existing session that has not been shown yet also blocks a new load.
	 */
	public final void requestAd(final Boolean retryOnFailure) {
		if (loading) {
			Log.warn("On loading... abort loadAd request");
			return;
		}
		
		loading = true;
		
		AdSession adSession = SessionManager.getInstance().getSession(ownerId);
		if (adSession != null && !adSession.isShown()) {
			Log.notice();
			loading = false;
			return;
		}
		
		ready = false;
		Log.debug("Load WSAdInterstitial ad");
		RequestParams params = new RequestParams();
		ParamBuilder builder = new ParamBuilder(context);
		builder.setAppId(appId);
		params.put("wsinfo", builder.build());
		
		HttpRequest httpRequest = new HttpRequest();
		httpRequest.prepare();
		httpRequest.post(loadUrl, params, new InterstitialRequestCallback(this, retryOnFailure));
	}

	/**
     * Destroy the interstitial ad view
     */
	public void destroy() {
		Log.debug("Destroy WSAdInterstitial ad");
		
		AdSession adSession = SessionManager.getInstance().getSession(ownerId);
        
		//A session that has not been shown yet is removed
        if (adSession != null?!adSession.isShown():true) {
        	SessionManager.getInstance().removeSession(ownerId);
        }
        
        AdCache.getInstance().save(context);
	}
    
	/**
     * Check if the ad is ready to show
     */
	public boolean isReady() {
		return ready;
	}

	/**
     * Load a new ad
     */
	public void loadAd() {
		requestAd(true);
		
	}
	
	/**
     * Set the ad event listener
     * @param listener Listener to receive ad events
     */

	public void setWSAdListener(WSAdListener listener) {
		this.listener = listener;
	}

	/**
     * Show a full screen interstitial ad
     */
	public void show() {
		if (!ready) {
			Log.debug("Interstital ad is not ready");
			return;
		}
		
		
		Log.debug("Show interstitial ad");
		
		if (WSAdActivity.isShowing()) {
			Log.debug("There is another pop out ad showing, " +
					" not allow to show interstitial ad.");
			return;
		}
		
		Intent i = new Intent();
		i.setClass(context, WSAdActivity.class);
		
		// Looks the session up by hashCode(), which equals ownerId because ownerId is set from it.
		AdSession adSession = SessionManager.getInstance().getSession(hashCode());
		if (adSession == null) {
			Log.notice();
			return;
		}
        
		WSAdActivity.markShowing();
		((AdSession)SessionManager.getInstance().getSession(ownerId)).markShown();
		i.putExtras(adSession.toBundle());
		
		context.startActivity(i);
		ready = false;		
	}
}
