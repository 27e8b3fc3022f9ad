/*
 * Shows an ad's landing page in a WebView built in code, with a centred spinner that is hidden
 * when a page finishes. onCreate reads the "url", "adid" and "ad_layout_no" extras that DisplayAd
 * puts on the intent and loads the URL. AppWebViewClient lets the first navigation load in place.
 * For any later link it reports a click through ActionManager with the stored ad ID and layout,
 * then hands the URL to another app.
 */
package com.velbetix.ad;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velbetix.ad.controller.ActionManager;
import com.velbetix.ad.model.UserInfoData;

public class WebViewActivity extends Activity implements View.OnClickListener
{
  final String OFFERS = "adWebView";

  private TextView left_icon;

  /**
   * The "0" defaults are overwritten in onCreate by getStringExtra, which yields null when an
   * extra is missing or is not a String.
   */
  private String adid = "0";
  private String adLayout = "0";

  private ProgressBar progressBar;

  WebView webView = null;

  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    RelativeLayout layout = new RelativeLayout(this);
    RelativeLayout.LayoutParams localLayoutParams = new RelativeLayout.LayoutParams(100, 100);
    localLayoutParams.addRule(13);
    layout.setLayoutParams(localLayoutParams);

    this.webView = new WebView(this);
    // Spinner starts visible (0 is VISIBLE) and is added after the WebView so it is drawn on top,
    // centred by rule 13.
    this.progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyle);
    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-2, -2);
    layoutParams.addRule(13);
    this.progressBar.setLayoutParams(layoutParams);
    this.progressBar.setVisibility(0);
    layout.addView(this.webView);
    layout.addView(this.progressBar);

    setContentView(layout);

    this.webView.getSettings().setBuiltInZoomControls(true);
    this.webView.getSettings().setSupportZoom(true);
    // JavaScript is enabled so scripts on the ad page run.
    this.webView.getSettings().setJavaScriptEnabled(true);

    this.webView.setWebViewClient(new AppWebViewClient());

    String url = getIntent().getStringExtra("url");
    this.adid = getIntent().getStringExtra("adid");
    this.adLayout = getIntent().getStringExtra("ad_layout_no");

    this.webView.loadUrl(url);
  }

  public void onClick(View view)
  {
    if (view == this.left_icon)
      finish();
  }


  private final class AppWebViewClient extends WebViewClient
  {
    private AppWebViewClient()
    {
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webview, String url)
    {
      // A null current URL means nothing has loaded yet, so this navigation stays in the view.
      // Returning true in both branches stops the WebView from loading the URL on its own.
      if (webview.getUrl() == null) {
        webview.loadUrl(url);
      }
      else {
        // Report the click, then open the link in an external browser
        UserInfoData userInfoData = new UserInfoData();
        // Action type 3 report; cy, lat and lon are fixed literals here, and the content is the
        // tapped URL.
        userInfoData.actionType = 3;
        userInfoData.appID = AppConnection.getAppID();
        userInfoData.adType = 1;
        userInfoData.adID = WebViewActivity.this.adid;
        userInfoData.adLayout = WebViewActivity.this.adLayout;
        userInfoData.cy = "aa";
        userInfoData.lat = "abc";
        userInfoData.lon = "bcd";

        userInfoData.time = AppConnection.getTimeNow();
        userInfoData.userID = AppConnection.getDeviceID();
        userInfoData.content = url;

        // A null index is passed, unlike the ad index DisplayAd sends.
        ActionManager.actionASync(null, userInfoData);
        AppLog.i("adWebView", "Opening URL in new browser = [" + url + "]");

        // ACTION_VIEW lets the system choose the app; if none exists, the failure is logged and
        // the page stays as it is.
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
        try {
          WebViewActivity.this.startActivity(intent);
        } catch (ActivityNotFoundException e) {
          AppLog.i("adWebView", "No activity can open URL = [" + url + "]");
        }
      }
      return true;
    }

    public final void onPageFinished(WebView webView, String url)
    {
      webView.getUrl();
      if (WebViewActivity.this.progressBar != null) {
        // 8 is GONE; this runs after every finished page, not just the first.
        WebViewActivity.this.progressBar.setVisibility(8);
      }

      super.onPageFinished(webView, url);
    }
  }
}
