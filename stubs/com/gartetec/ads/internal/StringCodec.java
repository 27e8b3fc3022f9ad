// Stand-in for the WSAd (gartetec) SDK's StringCodec, written for this project; no ads are served.
// It is no decoder: the SDK's server addresses stay hidden, every decode gives an empty string,
// and the requests made with them take the SDK's failure path.
package com.gartetec.ads.internal;

public final class StringCodec {

    private StringCodec() {
    }

    public static boolean initialize() {
        return true;
    }

    public static String decode(String encoded) {
        return "";
    }
}
