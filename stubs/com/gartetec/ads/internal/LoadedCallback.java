// Stand-in for the WSAd (gartetec) SDK's LoadedCallback, written for this project; no ads are served.
package com.gartetec.ads.internal;

public interface LoadedCallback {
    void onLoaded();
}
