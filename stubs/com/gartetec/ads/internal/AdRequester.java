// Stand-in for the WSAd (gartetec) SDK's AdRequester, written for this project; no ads are served.
// No ad is ever pending or cached, the params are not kept, and every preload fails through the
// RetryCallback.
package com.gartetec.ads.internal;

import android.content.Context;
import android.webkit.WebView;

import java.util.List;

import org.apache.http.NameValuePair;

public class AdRequester {
    private static final AdRequester instance = new AdRequester();

    private AdRequester() {
    }

    public static AdRequester getInstance() {
        return instance;
    }

    public boolean hasPendingAd() {
        return false;
    }

    public void attach(WebView webView) {
    }

    public static String buildAdUrl(String lastAdUrl, int widthDp, int heightDp) {
        return null;
    }

    public void setParams(List<NameValuePair> params) {
    }

    public void preload(Context context, WebView webView, int ownerId, List<NameValuePair> params,
            boolean show, RetryCallback retryCallback) {
        retryCallback.onRetry();
    }
}
