// Stand-in for the TWM (ixvinix) ad SDK's TWMAdView, written for this project; no ads are served.
// An empty view: loadAd() answers, on the main thread, with onFailedToReceiveAd(NO_FILL),
// logging the ad unit it was asked for (tag "TWMAd").
package com.ixvinix.pt.adp.view;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.ixvinix.pt.util.Logger;

public class TWMAdView extends View implements TWMAd {
    private final String adUnitId;
    private TWMAdViewListener listener;

    public TWMAdView(Activity activity, TWMAdSize adSize, String adUnitId) {
        super(activity);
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
                    listener.onFailedToReceiveAd(TWMAdView.this, TWMAdRequest.ErrorCode.NO_FILL);
                }
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
