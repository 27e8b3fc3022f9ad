// Stand-in for the WSAd (gartetec) SDK's AdCache, written for this project; no ads are served.
// Nothing is cached, so there is nothing to save.
package com.gartetec.ads.internal;

import android.content.Context;

public class AdCache {
    private static final AdCache instance = new AdCache();

    private AdCache() {
    }

    public static AdCache getInstance() {
        return instance;
    }

    public void save(Context context) {
    }
}
