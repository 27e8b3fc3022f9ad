// Stand-in for the WSAd (gartetec) SDK's Utils, written for this project; no ads are served.
package com.gartetec.utils;

import android.content.Context;
import android.util.DisplayMetrics;

import com.gartetec.ads.device.ScreenSize;

import java.net.URI;
import java.sql.Timestamp;

public final class Utils {

    private Utils() {
    }

    public static String toUrlString(URI uri) {
        return uri.toString();
    }

    public static ScreenSize getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new ScreenSize(metrics.widthPixels, metrics.heightPixels);
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** Milliseconds from then to now. */
    public static long timeDiff(Timestamp now, Timestamp then) {
        return now.getTime() - then.getTime();
    }

    public static float pxToDp(int px, Context context) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    public static float dpToPx(int dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
