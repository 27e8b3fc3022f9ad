/*
 * Handles the server's reply to an interstitial ad request. A reply carrying wsinfo hands that
 * value to AdRequester and preloads the ad content, registering InterstitialLoadedCallback for
 * load completion and InterstitialRetryCallback for retries. A reply with success "false" or an
 * unparsable body ends the load as failed. An HTTP failure either repeats the request once or
 * reports failure to the listener.
 */
package com.gartetec.ads;

import com.gartetec.ads.internal.AdRequester;
import com.gartetec.ads.internal.Log;
import com.gartetec.ads.internal.SessionManager;
import com.gartetec.utils.http.ResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

final class InterstitialRequestCallback extends ResponseHandler {
	
	final WSAdInterstitial interstitial;
	/**
	 * True for the first attempt started by loadAd; the repeat made in onFailure passes false, so
	 * at most one retry follows.
	 */
	private final Boolean retryOnFailure;

	InterstitialRequestCallback(WSAdInterstitial parent, Boolean retryOnFailure) {
		super();
	    this.interstitial = parent;
	    this.retryOnFailure = retryOnFailure;
    }
   
    @Override
    public final void onSuccess(String responseBody) {
    	
        try {
            JSONObject jsonObject = new JSONObject(responseBody);
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            
            // The wsinfo value is wrapped rather than copied; WsInfoNameValuePair reads it from
            // the JSON when its value is requested.
            if(jsonObject.has("wsinfo")) {        		
                params.add(new WsInfoNameValuePair(this, jsonObject));
                
                AdRequester.getInstance().setParams(params);
                
                // The loaded callback is registered before preload starts, so the load report can
                // reach it.
                SessionManager.getInstance().setLoadedCallback(new InterstitialLoadedCallback(this));
                
                // loading is cleared before preloading, so requestAd would accept a new call while
                // the preload runs.
                interstitial.loading = false;
                AdRequester.getInstance().preload(interstitial.context, null, interstitial.ownerId, params, false, new InterstitialRetryCallback(this));
                
                
            } else if(jsonObject.has("success")) {                
                // A reply whose success is anything other than "false", or that has neither key,
                // leaves loading set and notifies no listener.
                if(jsonObject.getString("success").equals("false")) {
                    Log.debug("Load interstitial ad failed : " + responseBody);
                    if (interstitial.listener != null) {
                        interstitial.listener.onFailedToReceive();
                    }
                    interstitial.loading = false;
                    return;
                }
            }
            
        } catch (Exception e) {
        	// Any exception in parsing or preloading clears loading but does not call the
        	// listener.
        	interstitial.loading = false;
        	Log.debug("Load interstitial ad failed");
            Log.fatal("Interstitial parse JSON error");
            
            return; 
        }
    }

    @Override
    public final void onFailure(Throwable httpError, String errorMessage) {
    	
    	if (retryOnFailure) {
    		Log.notice();
    		interstitial.loading = false;
    		// loading is cleared first because requestAd aborts while it is set.
    		interstitial.requestAd(Boolean.valueOf(false));
    	} else {
    		interstitial.loading = false;
    		new StringBuilder("Load interstitial ad failed ").append(httpError.getMessage()).append(", ").append(errorMessage);
    		Log.notice();
    		if (interstitial.listener != null) {
    			Log.debug("Load interstitial ad failed");
    			interstitial.listener.onFailedToReceive();
    		}
    	}
    }	
}
