// Stand-in for the WSAd (gartetec) SDK's ActionCallback, written for this project; no ads are served.
package com.gartetec.ads.internal;

public interface ActionCallback {
    void onAction();
}
