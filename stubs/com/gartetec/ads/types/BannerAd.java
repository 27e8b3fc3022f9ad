// Stand-in for the WSAd (gartetec) SDK's BannerAd, written for this project; no ads are served.
// A frame holding the banner's WebView. Nothing is loaded into it: every ad request is answered,
// on the main thread, with the listener's onAdFailed(), and no refresh is scheduled after it.
package com.gartetec.ads.types;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.FrameLayout;

public class BannerAd extends FrameLayout {
    protected Context context;
    protected WebView webView;
    public boolean requestHandled;

    private BannerRequestListener requestListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public BannerAd(Context context) {
        super(context);
        setUp(context);
    }

    public BannerAd(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUp(context);
    }

    public BannerAd(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setUp(context);
    }

    private void setUp(Context context) {
        this.context = context;
        webView = new WebView(context);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected void setRequestListener(BannerRequestListener requestListener) {
        this.requestListener = requestListener;
    }

    protected void requestBanner() {
        requestHandled = false;
    }

    protected void scheduleRefresh(long delayMs) {
    }

    protected void startRefresh() {
    }

    protected void stopRefresh() {
    }

    public void destroy() {
        webView.destroy();
    }

    protected void loadAdUrl(String url) {
        reportNoAd();
    }

    protected void postAdRequest(String url, String body) {
        reportNoAd();
    }

    protected void notifyLoadFailed(boolean failed) {
        if (failed) {
            reportNoAd();
        }
    }

    private void reportNoAd() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (requestListener != null) {
                    requestListener.onAdFailed();
                }
            }
        });
    }
}
