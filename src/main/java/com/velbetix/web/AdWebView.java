package com.velbetix.web;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.velbetix.ad.AppConnection;
import com.velbetix.ad.WebViewActivity;
import com.velbetix.ad.controller.ActionManager;
import com.velbetix.ad.model.AdData;
import com.velbetix.ad.model.UserInfoData;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;

public class AdWebView extends WebView {
	/**
	 * 1 only after onPageFinished for the current imageURL; 0 after setAdData or a restart of that
	 * page.
	 */
	private short couldClicked = 0;
	private AdData data = null;
	/**
	 * Static, so the click handlers of all instances use the context of the most recently
	 * constructed view.
	 */
	public static Context contextView = null;
	/**
	 * Passed to ActionManager as the command; it must be a numeric string for click throttling to
	 * find the ad.
	 */
	private String _tempIndex="0";
	
	public AdWebView(final Context context) {
		super(context);
		contextView = context;
		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);
		getSettings().setJavaScriptEnabled(true);
		getSettings().setUseWideViewPort(true);
		getSettings().setLoadWithOverviewMode(true);
		getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
		getSettings().setBlockNetworkImage(false);
		getSettings().setLoadsImagesAutomatically(true);

		setBackgroundColor(0);
		setWebViewClient(new AdWebViewClient());
		RelativeLayout.LayoutParams localLayoutParams = 
				new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.FILL_PARENT);
		localLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		setLayoutParams(localLayoutParams);
		
		setOnTouchListener(new OnTouchListener()
		{
			public final boolean onTouch(View arg0, MotionEvent event)
			{
				boolean flag = true;
				// Touch-up and move are consumed; every other action, including down, returns
				// false and is left to the WebView's own handling.
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					if (couldClicked == 1) {
						//1.Post To Server
						UserInfoData _None = new UserInfoData();
						_None.actionType = 2;
						_None.appID = AppConnection.getAppID();
						_None.adType = 1;
						_None.adID = data.adID;
						_None.cy = "";
						_None.lat = "";
						_None.lon = "";
						_None.adLayout=data.layoutNo;
						_None.time = AppConnection.getTimeNow();
						_None.userID = AppConnection.getDeviceID();
						_None.content=data.clickURL;
						// The click report may be throttled, but its result is ignored and the
						// activity below opens regardless.
						ActionManager.actionASync(_tempIndex, _None);
						
						//2.open new webview
						Intent int_webview = new Intent(contextView, WebViewActivity.class);
						int_webview.putExtra("url", data.clickURL);
						int_webview.putExtra("adid", data.adID);
						int_webview.putExtra("ad_layout_no", data.layoutNo);
						contextView.startActivity(int_webview);
					}
				} else if (event.getAction() != MotionEvent.ACTION_MOVE) 
				    flag = false;
				
				return flag;
			}
		});		
	}

	public final boolean setAdData(AdData _ad, String tempIndex) {
		couldClicked = 0;
		data = _ad;
		_tempIndex=tempIndex;
		boolean flag = false;
		if (data.imageURL.startsWith("http://")) {
			if (getRespStatus(data.imageURL)==200)
			{
				loadUrl(data.imageURL);
				flag = true;
			}
		}
		return flag;
	}
	
	/**
	 * Returns -1 when the request throws IOException, otherwise the server's status code.
	 */
	private static int getRespStatus(String url) {
	
		int status = -1;
		try {
			HttpHead localHttpHead = new HttpHead(url);
			HttpClient client = new DefaultHttpClient();
			HttpResponse response = client.execute(localHttpHead);
			status = response.getStatusLine().getStatusCode();
	    } catch (IOException e) {
	    }
		return status;
	}
	
	public final AdData getAdData() {
		return data;
	}

	private final class AdWebViewClient extends WebViewClient 
	{
		int error_code = 0;

		public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
	        super.onReceivedError(view, errorCode, description, failingUrl);
	        // -14: ERROR_FILE_NOT_FOUND
	        if (errorCode==-14)
	        {
	           System.out.println("url = " + failingUrl);
	        }
	    }  

        public final void onPageStarted(WebView view, String url, Bitmap favicon)
        {
          super.onPageStarted(view, url, favicon);
					// Only the ad's own image URL resets the gate; pages at other URLs leave
					// couldClicked as it is.
					if (url.equals(getAdData().imageURL))
					{
						this.error_code = 0;
				  	couldClicked = 0;
					}
        }

        public final void onPageFinished(WebView view, String url)
        {
        	super.onPageFinished(view, url);
        	if ((this.error_code == 0) && url.equals(getAdData().imageURL)) {
        		couldClicked = 1;
        	}
        }

        public final boolean shouldOverrideUrlLoading(WebView view, String url)
        {
        	// Returning false lets the WebView load every link itself instead of handing it to
        	// another app.
        	this.error_code = 0;
            return false;
        }
    }
}
