// Stand-in for the WSAd (gartetec) SDK's ParamBuilder, written for this project; no ads are served.
// The wsinfo it builds carries only the app id and the requested size.
package com.gartetec.ads.internal;

import android.content.Context;

public class ParamBuilder {
    private String appId = "";

    public ParamBuilder(Context context) {
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String build() {
        return appId;
    }

    public String buildForSize(int widthDp, int heightDp) {
        return appId + ":" + widthDp + "x" + heightDp;
    }
}
