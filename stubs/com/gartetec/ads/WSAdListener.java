// Stand-in for the WSAd (gartetec) SDK's WSAdListener, written for this project; no ads are served.
package com.gartetec.ads;

public interface WSAdListener {
    void onReceived();

    void onFailedToReceive();
}
