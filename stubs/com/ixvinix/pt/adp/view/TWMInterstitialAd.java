// Stand-in for the TWM (ixvinix) ad SDK's TWMInterstitialAd, written for this project; no ads are served.
// loadAd() answers, on the main thread, with onFailedToReceiveAd(NO_FILL),
// logging the ad unit it was asked for (tag "TWMAd"); show() has nothing to show.
package com.ixvinix.pt.adp.view;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ixvinix.pt.util.Logger;

public class TWMInterstitialAd implements TWMAd {
    private final String adUnitId;
    private TWMAdViewListener listener;

    public TWMInterstitialAd(Activity activity, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(TWMAdViewListener listener) {
        this.listener = listener;
    }

    public void loadAd(TWMAdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Logger.log("TWMAd", "no ad for unit " + adUnitId);
                if (listener != null) {
                    listener.onFailedToReceiveAd(TWMInterstitialAd.this, TWMAdRequest.ErrorCode.NO_FILL);
                }
            }
        });
    }

    public void show() {
    }
}
