/*
 * Banner ad view that sizes itself, picks top or bottom placement, requests ads from a server and
 * shows, hides, pauses and refreshes them. The first global layout, or a mediationLoadAd call,
 * runs requestAd, which either posts a fresh request through requestBanner or reloads the last ad
 * URL kept in static state shared by every banner. The package's listener and callback classes
 * change the view's package-private flags. BannerAdListener reports load results, broadcast
 * receivers registered in init drive reload, fade-out, show and pause, and a Handler repeats
 * requestBanner for refreshes. destroy unregisters the receivers and saves the ad cache.
 */
package com.gartetec.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;

import com.gartetec.ads.internal.AdCache;
import com.gartetec.ads.internal.AdRequester;
import com.gartetec.ads.internal.Log;
import com.gartetec.ads.internal.ParamBuilder;
import com.gartetec.ads.internal.ReceiverRegistry;
import com.gartetec.ads.internal.StringCodec;
import com.gartetec.ads.activities.WSAdActivity;
import com.gartetec.ads.device.ScreenSize;
import com.gartetec.ads.types.BannerAd;
import com.gartetec.utils.Utils;
import com.gartetec.utils.http.HttpRequest;
import com.gartetec.utils.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;

/**
 * The banner ad view to display in Android application
 * 
 */
public class WSAdBanner extends BannerAd {
    
    /**
     * Declared first because static fields initialize in textual order, so the codec is
     * initialized before the decode calls below run.
     */
    private static final boolean sdkEnabled = StringCodec.initialize();
    private static final String bannerPath = StringCodec.decode("WURARA4XHUFYW1pRFkVQSUdAW0pfH1NbWRtTV0NeUVgbTgAeU0ZVTkEdQ1VXUV1OV0M=");
    private static final String fallbackBannerPath = StringCodec.decode("WURARA4XHUFYW1pRFkVQSUdAW0pfH1NbWRtTV0NeUVgbTgAeUlVaWl1AHkJRV1FRRFRC");
    private static final String adUrlPattern = StringCodec.decode("bx9fUUZWV10fQmhQEx1TUVpaUUodbVQfEA==");
    static final String adPathPattern = StringCodec.decode("HltRRlpdXh5GaFAfF1BQXlpRRhdRXVlXX1FK");
    
    /**
     * Static, so shared by every banner; set by BannerAdListener only when isAdUrl accepts the
     * loaded URL.
     */
    static String lastAdUrl = null;
    /**
     * Set each time requestBanner posts; requestAd measures its 20-second reuse window from it.
     */
    private static Timestamp lastRequestTime = null;
    
    private int width;
    
    /**
     * Pixels, set by onMeasure or mediationLoadAd; requestAd and requestBanner convert it to dp.
     */
    int height;
    
    int gravity = Gravity.BOTTOM;
    
    AlphaAnimation fadeInAnimation;
    AlphaAnimation fadeOutAnimation;
    /**
     * Set by the fade-out broadcast and cleared by the show broadcast; while set, a successful
     * load does not make the view visible.
     */
    boolean fadingOut = false;
    
    /**
     * True until the first successful load; requestBanner picks bannerPath while it is set and
     * fallbackBannerPath afterwards.
     */
    boolean initialLoad = true;
    /**
     * When set, layout never triggers a request; loading starts only from mediationLoadAd.
     */
    boolean mediationMode = false;
    /**
     * Tracks window visibility; scheduleRefresh does nothing while it is false.
     */
    private boolean windowVisible = false;
    /**
     * Guards BannerLayoutListener so the first layout triggers only one request.
     */
    boolean layoutDone = false;
    /**
     * Requests one requestBanner when the window next becomes visible; set after a failed load is
     * hidden or by setPendingRefresh.
     */
    private boolean pendingRefresh = false;
    
    /**
     * Set by onAdFailed and setAdLoadFailed, cleared by onAdLoaded.
     */
    boolean loadFailed = false;
    boolean resumePending = false;
    
    private ParamBuilder paramBuilder;
    private boolean limitLandscape = false;
    
    WSAdListener adListener;
    
    private BroadcastReceiver reloadReceiver;
    private BroadcastReceiver fadeoutReceiver;
    private BroadcastReceiver showReceiver;
    private BroadcastReceiver rotateReceiver;
    
    private ViewTreeObserver.OnGlobalLayoutListener       layoutListener = new BannerLayoutListener(this);
    private Handler       handler;
    private Runnable      refreshRunnable = new BannerRefreshTask(this);
    
    public WSAdBanner(Context context)
    {
        super(context);
        
        this.init();
    }
    
    public WSAdBanner(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        
        this.init();
    }
    
    public WSAdBanner(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        
        this.init();
    }
    
    /**
     * Copies each name/value pair into the POST body and passes the URI and list to the callback
     * so it can send the same request again.
     */
    final void sendRequest(URI uri, List<NameValuePair> params, boolean retryOnFailure) {
        RequestParams requestParams = new RequestParams();
        for (NameValuePair param : params) {
            requestParams.put(param.getName(), param.getValue());
        }
        
        final HttpRequest httpRequest = new HttpRequest();
        httpRequest.post(Utils.toUrlString(uri), requestParams, new BannerRequestCallback(this, retryOnFailure, uri, params));
    }
    
    //Place the banner at the top when its center lies in the upper half of the screen
    void updateGravity() {
        int[] location = new int[2];
        this.getLocationInWindow(location);
        ScreenSize screenSize = Utils.getScreenSize(context);
        int top = location[1] - Utils.getStatusBarHeight(context);
        // Example: status bar 50, view top at 250 gives top 200; height 100 gives 50 + 200 = 250,
        // which is below (1920 - 50) / 2 = 935 on a 1920 px screen, so TOP.
        if (height / 2 + top < (screenSize.getHeight() - Utils.getStatusBarHeight(context)) / 2) {
            gravity = Gravity.TOP;
            Log.trace();
        } else {
            gravity = Gravity.BOTTOM;
            Log.trace();
        }
    }
    
    /**
     * Decodes the URL as UTF-8, parses it and requires the whole path to match adUrlPattern,
     * case-sensitively; any decode or parse error returns false.
     */
    static boolean isAdUrl(String url) {
        URI uri;
        try {
            uri = new URI(URLDecoder.decode(url, "UTF-8"));
        } catch (URISyntaxException e1) {
            Log.critical("String to URI convert error");
            return false;
        } catch (UnsupportedEncodingException e2) {
            Log.critical("String to URI convert UnsupportedEncodingException");
            return false;
        }
        
        Pattern pt = Pattern.compile(adUrlPattern);
        Matcher mh = pt.matcher(uri.getPath());
        
        return mh.matches();
    }
    
    //Initialize a new instance of banner view
    private void init()
    {
        Log.debug("Start create banner view");
        
        StringCodec.initialize();
        
        // Stays hidden until BannerAdListener reports a loaded ad.
        this.setVisibility(View.INVISIBLE);
        
        this.paramBuilder = new ParamBuilder(context);
        
        super.setRequestListener(new BannerAdListener(this));
        
        // The first global layout starts the first request through BannerLayoutListener.
        this.getViewTreeObserver().addOnGlobalLayoutListener(this.layoutListener);
        
        this.fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
        this.fadeInAnimation.setDuration(1000);
        this.fadeInAnimation.setAnimationListener(new FadeInAnimationListener(this));
        
        this.fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
        // Zero duration, so FadeOutAnimationListener hides the view right away.
        this.fadeOutAnimation.setDuration(0);
        this.fadeOutAnimation.setAnimationListener(new FadeOutAnimationListener(this));
        
        
        // Receivers are keyed by the web view's hash code; the returned receivers are kept so
        // destroy can unregister them.
        ReceiverRegistry receiverRegistry = new ReceiverRegistry(this.context, this.webView.hashCode());
        
        this.reloadReceiver = receiverRegistry.register("reloadBanner", new BannerReloadCallback(this));
        this.fadeoutReceiver = receiverRegistry.register("bannerFadeout", new BannerFadeoutCallback(this));
        this.showReceiver = receiverRegistry.register("showBanner", new BannerShowCallback(this));
        this.rotateReceiver = receiverRegistry.register("disableAdRotate", new BannerPauseCallback(this));
    }
    
    //Reuse the last ad url when requested again within 20 seconds or while an ad activity is active
    final void requestAd() {
        Timestamp nowTime = new Timestamp(Calendar.getInstance().getTimeInMillis());
        // && binds tighter than ||: with a last request 5 s ago the URL is reused, 25 s ago a
        // fresh request is made unless an ad activity is active, and a missing time or URL always
        // requests.
        if (lastRequestTime == null || lastAdUrl == null || Math.abs(Utils.timeDiff(nowTime, lastRequestTime)) >= 20000L && !WSAdActivity.isActive()) {
            this.requestBanner();
        } else {
            // A preloaded ad waiting in AdRequester is attached to this banner's web view before
            // the reload.
            if (AdRequester.getInstance().hasPendingAd()) {
                AdRequester.getInstance().attach(this.webView);
            }
            
            int adWidth = (int)Utils.pxToDp(width, context);
            int adHeight = (int)Utils.pxToDp(height, context);
            
            //Set default size to 320x50
            if (adWidth == 0 || adHeight == 0) {
                adWidth = 320;
                adHeight = 50;
            }
            
            AdRequester.getInstance();
            String url = AdRequester.buildAdUrl(lastAdUrl, adWidth, adHeight);
            // When buildAdUrl returns null, nothing is loaded and no request is made.
            if (url != null) {
                Log.debug("Request for banner ad");
                this.loadAdUrl(url);
            }
        }
    }
    
    //Request for banner ad according to specified params
    @Override
    protected final void requestBanner() {
        Log.debug("Request for banner ad");
        super.requestBanner();
        String path = initialLoad?bannerPath:fallbackBannerPath;
        
        int adWidth = (int)Utils.pxToDp(width, context);
        int adHeight = (int)Utils.pxToDp(height, context);
        
        //Set default size to 320x50
        if (adWidth == 0 || adHeight == 0) {
            adWidth = 320;
            adHeight = 50;
        }
        new StringBuilder("Request for banner with size:").append(adWidth).append("dp x ").append(adHeight).append("dp");
        Log.trace();
        // The size sent in wsinfo is in dp, defaulting to 320x50 when width or height is still
        // zero, for example before the first measure.
        postAdRequest(path, "wsinfo=" + paramBuilder.buildForSize(adWidth, adHeight));
        
        lastRequestTime = new Timestamp(Calendar.getInstance().getTimeInMillis());
    }
    
    @Override
    protected final void scheduleRefresh(long delay)
    {
        // Refreshes are scheduled only while the window is visible; when hidden,
        // onWindowVisibilityChanged relies on pendingRefresh instead.
        if(this.windowVisible)
        {
            super.scheduleRefresh(delay);
            // Each call creates a new Handler on the calling thread's looper and posts
            // refreshRunnable after delay ms.
            handler = new Handler();
            handler.postDelayed(this.refreshRunnable, delay);
        }				
    }
    
    public final void resume() {
        // Only records the request; it is consumed by the next onAdLoaded.
        resumePending = true;
    }
    
    /**
     * Calls the pause function in the ad page's script; any exception is logged and swallowed.
     */
    public final void pause() {
        try {
            if (webView != null)
                webView.loadUrl("javascript:timer.pause()");
        } catch (Exception ex) {
            Log.error("Expception occured when pause ad");
        }
    }
    
    /**
     * Counterpart of pause, calling the page script's resume function.
     */
    public final void resumeAd() {		
        try {
            if (webView != null)
                webView.loadUrl("javascript:timer.resume()");
        } catch (Exception ex) {
            Log.error("Expception occured when resume ad");
        }
    }
    
    @Override
    public void destroy() {
        super.destroy();
        // Each receiver registered in init is unregistered before the ad cache is saved.
        if(reloadReceiver != null)
        {
            context.unregisterReceiver(reloadReceiver);
            Log.trace();
        }
        if(fadeoutReceiver != null)
        {
            context.unregisterReceiver(fadeoutReceiver);
            Log.trace();
        }
        if(showReceiver != null)
        {
            context.unregisterReceiver(showReceiver);
            Log.trace();
        }
        if(rotateReceiver != null)
        {
            context.unregisterReceiver(rotateReceiver);
            Log.trace();
        }
        Log.debug("Destroy banner ad");
        AdCache.getInstance().save(context);
    }
    
    /**
     * Consumed on the next transition to window-visible, which runs requestBanner once.
     */
    public final void setPendingRefresh() {
        pendingRefresh = true;
        Log.trace();
    }
    
    @Override
    protected final void startRefresh()
    {
        super.startRefresh();
        handler = new Handler();
        // The first refresh request runs 500 ms after starting.
        handler.postDelayed(this.refreshRunnable, 500);
    }
    
    @Override
    protected final void stopRefresh()
    {
        super.stopRefresh();
        // Only callbacks posted on the most recently created Handler are removed.
        if (handler != null)
            handler.removeCallbacks(refreshRunnable);
    }
    
    /**
     * TOP or BOTTOM from updateGravity, or whatever mediationLoadAd was given.
     */
    public final int getAdGravity() {
        return gravity;
    }
    
    public void limitSizeInLandscapeOrientation(boolean enabled) {
        limitLandscape = enabled;
    }
    
    /**
     * Mediation mode disables the layout-triggered request, so this call is the one that loads.
     */
    public void mediationLoadAd() {
        mediationMode = true;
        
        this.requestAd();
    }
    
    public void mediationLoadAd(int width, int height, int gravity) {
        mediationMode = true;
        
        // Width and height are pixels here; onMeasure may overwrite them on the next layout pass.
        this.width = width;
        this.height = height;
        this.gravity = gravity;
        
        this.requestAd();
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec,int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        
        //set default width to 320dp
        if (widthMode != MeasureSpec.EXACTLY) {
            // Example: at density 2 a non-exact width becomes 640 px.
            widthSize = (int)Utils.dpToPx(320, context);
        }
        
        // With the limit enabled, a width wider than 320 dp is cut to the shorter screen side, so
        // it fits in either orientation.
        if (limitLandscape && widthSize > (int)Utils.dpToPx(320, context)) {
            ScreenSize screenSize = Utils.getScreenSize(context);
            if (screenSize.getHeight() >= screenSize.getWidth())
                widthSize = Utils.getScreenSize(context).getWidth();
            else
                widthSize = Utils.getScreenSize(context).getHeight();
        }
        
        this.width = widthSize;
        
        
        //Keep the 320x50 aspect ratio unless the height is exact
        
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        
        // Example: width 640 px gives height 640 * 50 / 320 = 100 px.
        if (heightMode != MeasureSpec.EXACTLY)
            heightSize = width * 50 / 320;
        
        this.height = heightSize;
        
        // Replaces the dimensions that super.onMeasure set with the computed width and height.
        this.setMeasuredDimension(width, height);
    }
    
    @Override
    protected void onWindowVisibilityChanged(int visibility){
        
        super.onWindowVisibilityChanged(visibility);
        
        try {
            if (this == null) {
                return;
            }
            
            // Becoming visible resumes the ad timer and runs one deferred refresh if one is
            // pending.
            if (visibility == View.VISIBLE) {
                windowVisible = true;
                this.resumeAd();
                
                if(pendingRefresh)
                {
                    pendingRefresh = false;
                    this.requestBanner();
                }
                
            } else {
                // Hiding pauses the ad timer; after a failed load, refreshing stops and one
                // request is deferred until the window shows again.
                windowVisible = false;
                this.pause();
                if (loadFailed) {
                    pendingRefresh = true;
                    this.stopRefresh();
                }
                
            }
        } catch (Exception ex) {
            Log.critical("Exception occured during banner visibility changed");
        }
    }
    
    public void setAdLoadFailed(boolean failed) {
        setVisibility(View.INVISIBLE);
        // Setting requestHandled makes BannerAdListener ignore loads until the next intercepted
        // request resets it.
        this.requestHandled = true;
        loadFailed = true;
        
        this.notifyLoadFailed(failed);
        Log.info("Get no ad");
    }
    
    public void setApplicationId(String appId) {
        paramBuilder.setAppId(appId);
    }
    
    public void setWSAdListener(WSAdListener adListener) {
        this.adListener = adListener;
    }
}
