// Stand-in for the WSAd (gartetec) SDK's Log, written for this project; no ads are served.
// It writes to android.util.Log; the argument-less marks carry no text and write nothing.
package com.gartetec.ads.internal;

public final class Log {
    private static final String TAG = "WSAd";

    private Log() {
    }

    public static void trace() {
    }

    public static void notice() {
    }

    public static void debug(String msg) {
        android.util.Log.d(TAG, msg);
    }

    public static void info(String msg) {
        android.util.Log.i(TAG, msg);
    }

    public static void warn(String msg) {
        android.util.Log.w(TAG, msg);
    }

    public static void error(String msg) {
        android.util.Log.e(TAG, msg);
    }

    public static void critical(String msg) {
        android.util.Log.e(TAG, msg);
    }

    public static void fatal(String msg) {
        android.util.Log.wtf(TAG, msg);
    }
}
