// Stand-in for the velbetix ad SDK's AppLog, written for this project; no ads are served.
package com.velbetix.ad;

import android.util.Log;

public final class AppLog {

    private AppLog() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
