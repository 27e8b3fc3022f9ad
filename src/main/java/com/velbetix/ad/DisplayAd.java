/*
 * Builds the View for one ad on a background ConnectTask thread, which the constructor starts. The
 * ad comes from AppConnection's ad list at the shared static adIndex, and the index is advanced
 * afterwards for the next instance. ConnectTask reuses an existing ad.adView, reads a cached file
 * named by adID in the cache directory, or downloads ad.imageURL. File type 5 goes instead to the
 * shared AppConnection.webView on the main thread. checkImageResponse turns a stream into a
 * GIFView for type 1 or an ImageView otherwise, stores it on the AdData, and attaches a click
 * handler that reports the click and opens WebViewActivity or the app store.
 */
package com.velbetix.ad;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velbetix.ad.controller.ActionManager;
import com.velbetix.ad.model.AdData;
import com.velbetix.ad.model.UserInfoData;
import com.velbetix.gif.GIFView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

public final class DisplayAd
{
  private static DisplayAdNotifier displayAdNotifier;
  /**
   * Shared by all instances; each constructor replaces it.
   */
  private static AppURLConnection appURLConnection = null;
  /**
   * Position in the ad list of the next ad to load; read and advanced only while the DisplayAd
   * class lock is held in ConnectTask.
   */
  public static int adIndex = 0;
  private ConnectTask connectTask = null;
  
  private String adClickURL;
  private String clickURL = "";
  private Context context;
  private String baseURL = "";
  private String urlParams = "";
  final String DISPLAY_AD;

  /**
   * Loading starts immediately and returns nothing; the finished view ends up in the AdData's
   * adView.
   */
  public DisplayAd(Context context) {
    this.DISPLAY_AD = "Display Ad";
    this.context = context;
    appURLConnection = new AppURLConnection();
    this.connectTask = new ConnectTask();
    this.connectTask.start();
  }

  /**
   * Returns true once a view has been built and its listener attached, and false only if an
   * exception is thrown. A stream that does not decode as a bitmap still yields true with an empty
   * ImageView.
   */
  private boolean checkImageResponse(InputStream is, AdData ad)
  {
    boolean result = false;
    try {
      // Captured now because adIndex is advanced when the run ends; the click report carries the
      // index this ad was loaded at.
      final String tempIndex = String.valueOf(adIndex);
      // Type 1 streams are parsed by GIFView; all other types are decoded as a bitmap.
      switch (ad.fileType) {
      case 1:
        this.adView = new GIFView(this.context, is);
        break;
      default:
        this.adView = new ImageView(this.context);
        this.bitmapImage = BitmapFactory.decodeStream(is);
        if (this.bitmapImage != null) {
          ((ImageView)this.adView).setImageBitmap(this.bitmapImage);
          ((ImageView)this.adView).setScaleType(ImageView.ScaleType.FIT_CENTER);
          
        }
        else {
          AppLog.e("NOT SUPPORT", "ad file not support");
        }
      }

      // -2 is WRAP_CONTENT and rule 13 is RelativeLayout.CENTER_IN_PARENT, centring the ad in a
      // RelativeLayout parent.
      RelativeLayout.LayoutParams localLayoutParams = new RelativeLayout.LayoutParams(-2, -2);
      localLayoutParams.addRule(13);
      this.adView.setLayoutParams(localLayoutParams);

      // Stored on the AdData so later runs for this ad take the reuse branch instead of reloading.
      ad.adView = this.adView;

      this.adView.setOnClickListener(new View.OnClickListener()
      {
        public final void onClick(View view)
        {
          // Click report: action type 2 with the ad's ID, layout and click URL, device ID and
          // time, sent asynchronously before the target opens.
          UserInfoData userInfoData = new UserInfoData();
          userInfoData.actionType = 2;
          userInfoData.appID = AppConnection.getAppID();
          userInfoData.adType = 1;
          userInfoData.adID = ad.adID;
          userInfoData.cy = "";
          userInfoData.lat = "";
          userInfoData.lon = "";
          userInfoData.adLayout = ad.layoutNo;
          userInfoData.time = AppConnection.getTimeNow();
          userInfoData.userID = AppConnection.getDeviceID();
          userInfoData.content = ad.clickURL;

          ActionManager.actionASync(tempIndex, userInfoData);

          android.util.Log.d("DisplayAd", "243 DisplayAd");

          Intent intent = new Intent(DisplayAd.this.context, WebViewActivity.class);
          String httpString = "http";
          int havePosition = ad.clickURL.indexOf(httpString);
          android.util.Log.d("DisplayAd", String.valueOf(havePosition) + " " + ad.clickURL);

          if (havePosition != -1) {
            intent.putExtra("url", ad.clickURL);
            android.util.Log.d("DisplayAd", "260 \u5b57\u4e32\u88e1\u6709 " + httpString + "\u3002 " + havePosition + " " + ad.clickURL);
          }
          else
          {
            android.util.Log.d("DisplayAd", "260 \u5b57\u4e32\u627e\u4e0d\u5230 " + httpString + " \u4f7f\u7528market\u8a9e\u6cd5\u3002 " + havePosition + " " + ad.clickURL);

            // Not a web address: treat it as a package name and open its store page
            String sParam = ad.clickURL;
            try
            {
              // If no installed app resolves the market URI, the exception is thrown by hand so
              // the catch falls back to the store web page.
              intent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + sParam));
              if (intent.resolveActivity(DisplayAd.this.context.getPackageManager()) == null) {
                throw new ActivityNotFoundException();
              }
              android.util.Log.d("DisplayAd", "272 Open app with Google Play app market://details?id=" + sParam);
            }
            catch (ActivityNotFoundException e1) {
              intent = new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/details?id=" + sParam));
              android.util.Log.d("DisplayAd", "283 Open Google Play website");
            }

          }

          // These extras go on whichever intent was chosen; WebViewActivity reads them for its own
          // click reports.
          intent.putExtra("adid", ad.adID);
          intent.putExtra("ad_layout_no", ad.layoutNo);
          DisplayAd.this.context.startActivity(intent);
        }
      });
      result = true; }
    catch (Exception e) {
      AppLog.e("Display Ad", "Error parsing XML: " + e.toString());
      e.printStackTrace();
    }
    return result;
  }

  /**
   * Last view built by this instance; the type-5 path also assigns it from the main thread.
   */
  View adView;
  Bitmap bitmapImage;

  private final class ConnectTask extends Thread
  {
    private ConnectTask()
    {
    }

    public final void run()
    {
      // Holding the class lock makes runs from all instances take turns, so reading and advancing
      // the static adIndex never overlap.
      synchronized (DisplayAd.class) {
      boolean result = false;

      // An empty list skips loading; the index then goes from 0 to 1 and is wrapped straight back
      // to 0.
      List<AdData> list = AppConnection.getInstance(DisplayAd.this.context).getAdList();
      if (list.size() > 0)
      {
        final AdData ad = list.get(DisplayAd.adIndex);
        DisplayAd.this.adClickURL = ad.clickURL;
        if (ad.adView != null)
        {
          result = true;
        }
        else
        {
          File file = DisplayAd.this.context.getCacheDir();
          if ((file == null) || (!file.exists())) {
            file.mkdirs();
          }
          // Cache path is the cache directory plus the ad ID.
          String str = file.getPath() + File.separator + ad.adID;
          File cachedFile = new File(str);

          // needUpdated forces one refetch: the cached copy is deleted and the flag cleared, so
          // only this run skips the cache.
          if (ad.needUpdated) {
            if (cachedFile.exists()) {
              cachedFile.delete();
            }
            ad.needUpdated = false;
          }

          if (!cachedFile.exists())
          {
            switch (ad.fileType) {
            // The web view must be touched on the main thread: the FutureTask is posted to the
            // main looper and get blocks this worker until setAdData returns. An exception from
            // get leaves result false.
            case 5: {
              final String webIndex = String.valueOf(DisplayAd.adIndex);
              FutureTask<Boolean> webTask = new FutureTask<Boolean>(new Callable<Boolean>() {
                public Boolean call() throws Exception {
                  DisplayAd.this.adView = AppConnection.webView;
                  AppConnection.webView.clearFormData();
                  return AppConnection.webView.setAdData(ad, webIndex);
                }
              });
              new Handler(Looper.getMainLooper()).post(webTask);
              try {
                result = webTask.get();
              }
              catch (Exception e) {
                e.printStackTrace();
              }
              break;
            }
            default:
              // Only a 200 response is turned into a view; anything else logs a warning and leaves
              // result false.
              HttpResponse httpResponse = AppURLConnection.connectToURLForImage(ad.imageURL, "");
              if ((httpResponse != null) && (200 == httpResponse.getStatusLine().getStatusCode()))
              {
                HttpEntity httpEntity = httpResponse.getEntity();
                InputStream in = null;
                try {
                  in = httpEntity.getContent();
                  // The stream is fully consumed inside checkImageResponse, so closing it in
                  // finally afterwards is safe.
                  result = DisplayAd.this.checkImageResponse(in, ad);
                }
                catch (IllegalStateException e) {
                  e.printStackTrace();
                }
                catch (IOException e) {
                  e.printStackTrace();
                }
                finally
                {
                  if (in != null) {
                    try {
                      in.close();
                    }
                    catch (IOException e) {
                      e.printStackTrace();
                    }
                  }

                }

              } else {
                AppLog.w("ConnectTask", "\u7121\u6cd5\u93c8\u63a5\u5ee3\u544a\u5716\u7247");
              }
              break;
            }
          }
          else
          {
            InputStream is = null;
            try
            {
              InputStream fileStream = new java.io.FileInputStream(cachedFile);
              is = fileStream;
              // A cached file goes through the same view-building path as a download.
              result = DisplayAd.this.checkImageResponse(fileStream, ad);
            }
            catch (FileNotFoundException e) {
              e.printStackTrace();
            }
            finally
            {
              if (is != null) {
                try {
                  is.close();
                }
                catch (IOException e) {
                  e.printStackTrace();
                }
              }

            }

          }
        }

      }

      // Failure is only logged; the index still advances, so the next instance moves on to the
      // following ad.
      if (!result)
      {
        AppLog.w("ConnectTask", "\u7121\u6cd5\u986f\u793a\u5ee3\u544a");
      }

      // Wraps around: with 3 ads, index 2 becomes 3 and is reset to 0.
      adIndex += 1;
      if (adIndex >= list.size())
        DisplayAd.adIndex = 0;
      }
    }
  }
}
