// Stand-in for the WSAd (gartetec) SDK's BannerRequestListener, written for this project; no ads are served.
package com.gartetec.ads.types;

import java.net.URI;
import java.util.List;

import org.apache.http.NameValuePair;

public interface BannerRequestListener {
    void onAdFailed();

    void onAdLoaded(String url);

    boolean interceptRequest(URI uri, List<NameValuePair> params);
}
