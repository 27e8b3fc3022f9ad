// Stand-in for the WSAd (gartetec) SDK's RetryCallback, written for this project; no ads are served.
package com.gartetec.ads.internal;

public interface RetryCallback {
    void onRetry();
}
