/*
 * Turns the banner's ad request events into WSAdBanner state and WSAdListener callbacks.
 * interceptRequest runs on outgoing requests and posts those whose path matches the ad path
 * pattern itself. onAdLoaded and onAdFailed then show or hide the view and record whether the load
 * failed.
 */
package com.gartetec.ads;

import android.view.View;

import com.gartetec.ads.internal.Log;
import com.gartetec.ads.types.BannerRequestListener;

import java.net.URI;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class BannerAdListener implements BannerRequestListener {
    final WSAdBanner banner;
    
    BannerAdListener(WSAdBanner banner) {
        this.banner = banner;
    }
    
    @Override
    public final void onAdFailed() {
        Log.debug("Request for banner ad failed");
        banner.setVisibility(View.INVISIBLE);
        
        banner.loadFailed = true;
        
        if (banner.adListener != null)
            banner.adListener.onFailedToReceive();
    }
    
    @Override
    public final void onAdLoaded(String url) {
        // requestHandled is set when interceptRequest posted the request itself, or by
        // setAdLoadFailed, so a load reported after either is ignored.
        if (banner.requestHandled) { return; }
        
        Log.debug("Request for banner ad succeeded");
        Log.notice();
        banner.initialLoad = false;
        if (!banner.fadingOut)
            banner.setVisibility(View.VISIBLE);
        // Only URLs accepted by isAdUrl become the static lastAdUrl that requestAd reuses.
        if(WSAdBanner.isAdUrl(url))
            WSAdBanner.lastAdUrl = url;
        
        banner.loadFailed = false;
        
        if (banner.adListener != null)
            banner.adListener.onReceived();
        
        // A resume() call made before this load is consumed here, once: it runs pause() and clears
        // the flag.
        if (banner.resumePending) {
            banner.resumePending = false;
            banner.pause();
        }
    }
    
    @Override
    public final boolean interceptRequest(URI uri, List params) {
        // Reset on every request so an earlier match does not suppress the next onAdLoaded.
        banner.requestHandled = false;
        boolean post;
        String requestPath = uri.getPath();
        // The match is case-insensitive and must cover the whole path; a match posts with
        // retryOnFailure true.
        Pattern pt = Pattern.compile(WSAdBanner.adPathPattern, Pattern.CASE_INSENSITIVE);
        Matcher mh = pt.matcher(requestPath);
        
        if(mh.matches())
        {
            post = true;
            banner.sendRequest(uri, params, post);
        } else
            post = false;
        
        if(post)
            banner.requestHandled = true;
        return banner.requestHandled;
    }
}
