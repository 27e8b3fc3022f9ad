/*
 * A FrameLayout that wraps a VideoView to play an ad video and open the ad's target when the view
 * is tapped. loadContent sets the video source and media listeners, then looks up the ad unit in
 * AdManager by key. It installs a click handler that notifies the ad listener, queues a click
 * report and launches a dial or view intent, and then starts playback. The ad unit is read once,
 * when loadContent runs, and is written back after a leave-application event. The context is held
 * weakly, and the view starts hidden until a caller shows it.
 */
package com.ixvinix.pt.adp.view.internal;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.ixvinix.pt.adp.view.TWMAd;
import com.ixvinix.pt.adp.view.TWMAdViewListener;
import com.ixvinix.pt.util.Logger;

import java.lang.ref.WeakReference;

public class TWMVideoView  extends FrameLayout  {

	//The context
	private WeakReference contextRef = null;
		
	//VideoView
	private VideoView vView = null;
				
	//是否包一層Layout
	private boolean useWrapLayout = false;
	
	/**
	 * Constructor
	 * @param context
	 */
	public TWMVideoView(Context context) {
		// Defaults to no wrap layout, so the VideoView fills this frame.
		this(context,false);
	}
	
	public TWMVideoView(Context context, boolean useWrapLayout) {
	    super(context);
	    this.useWrapLayout = useWrapLayout;
	    contextRef = new WeakReference(context);
		
		// Stays invisible until a caller changes its visibility, typically once the video is
		// ready.
		setVisibility(INVISIBLE);
	    setBackgroundColor(Color.TRANSPARENT);

	    //Create VideoView
	    vView = new VideoView((Context)contextRef.get());
	    
	    // Without wrapping, the VideoView fills the frame and is centred; with wrapping, it gets
	    // the default FrameLayout parameters.
	    if(!this.useWrapLayout)
	    	this.addView(vView, new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT,Gravity.CENTER));
	    else
	    	this.addView(vView);
	}
	
	/**
	 * 判斷是否再播放
	 * @return true if playing
	 */
	public boolean isplaying() {
		return vView.isPlaying();
	}

	/**
	 * 載入影片
	 * @param videoUrl
	 * @param targetUrl
	 * @param adKey
	 * @param l
	 */
	public void loadContent(String videoUrl, final String targetUrl, final String adKey, BaseMediaListener l) {
		// One listener handles both completion and preparation; no error listener is set here,
		// unlike setTriListener.
		vView.setOnCompletionListener(l);
		vView.setOnPreparedListener(l);		
		
		vView.setVideoURI(Uri.parse(videoUrl));

		// Captured once, so later updates to AdManager under this key are not seen by this click
		// handler; a null unit makes taps do nothing.
		final AdManager.BaseAdUnit bau = (AdManager.BaseAdUnit) AdManager.getInstance().get(adKey);

		this.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				
				if (bau != null) {
					
					TWMAdViewListener listener = (TWMAdViewListener) bau.get("adListener");
					TWMAd ad = (TWMAd) bau.get("ad");
					if (listener != null && ad != null) {
						listener.onPresentScreen(ad);	
					}
					
					final String clickUrl = (String) bau.get("clickUrl");
					
					// Posting defers the click report until after onClick returns, so the intent
					// below is launched before the report runs.
					TWMVideoView.this.post(new Runnable(){						
						@Override
						public void run(){
							AdUtility.reportClick((Context)contextRef.get(), clickUrl, adKey);
						}						
					});
					
					Intent openUrlIntent = new Intent();
					
					// Targets with the tel: scheme open the dialer with the number filled in
					// rather than a browser view; onLeaveApplication is not fired on this path.
					if (targetUrl.startsWith("tel:")){
						openUrlIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(targetUrl));
						// NEW_TASK lets startActivity work even when the stored context is not an
						// Activity.
						openUrlIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						((Context)contextRef.get()).startActivity(openUrlIntent);
					}
					else {
						openUrlIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						openUrlIntent.setAction(Intent.ACTION_VIEW);
						openUrlIntent.setData(Uri.parse(targetUrl));
						((Context)contextRef.get()).startActivity(openUrlIntent);
						
						if (listener != null && ad != null) {
							listener.onLeaveApplication(ad);
							// Marks the unit as having left the application and stores it back
							// under the same key.
							bau.put("lam", true);
							
							AdManager.getInstance().put(adKey, bau);
						}

					}																
				}														
			}
    	});	

		// VideoView defers starting until the video is prepared, so calling start right after
		// setting the URI begins playback once it is ready.
		try {
			vView.start();
		}
		catch (Exception e) {
			// Failures are only logged, so loadContent returns normally even if start throws.
			Logger.log("TWMVideoView", e.getMessage());
		}
    }
    
    /**
     * 暫停播放
     */
    public void pause() {
    	if (this.vView.isPlaying())
    		this.vView.pause();
    }
        
    /**
     * 繼續播放
     */
    public void resume() {
    	// Continues playback when not playing. A paused VideoView reports not playing, so a paused
    	// video is continued from its current position here.
    	if (!this.vView.isPlaying())
    		this.vView.start();
    }

	/**
	 * Unlike loadContent, this sets an error listener as well.
	 */
	public void setTriListener(BaseMediaListener l) {
		this.vView.setOnPreparedListener(l);		
		this.vView.setOnCompletionListener(l);
		this.vView.setOnErrorListener(l);
	}
	
	/**
	 * Mainly forward from VideoView
	 * @param url
	 */
	public void setVideoURI(Uri url) {
		vView.setVideoURI(url);
	}
	
	/**
	 * Mainly forward from VideoView
	 */
	public void start() {
		// The guard avoids restarting a video that is already playing.
		if (!this.vView.isPlaying())
			this.vView.start();
	}
}
