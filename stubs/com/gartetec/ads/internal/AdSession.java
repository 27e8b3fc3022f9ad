// Stand-in for the WSAd (gartetec) SDK's AdSession, written for this project; no ads are served.
package com.gartetec.ads.internal;

import android.os.Bundle;

public class AdSession {
    private boolean shown;

    public boolean isShown() {
        return shown;
    }

    public void markShown() {
        shown = true;
    }

    public Bundle toBundle() {
        return new Bundle();
    }
}
