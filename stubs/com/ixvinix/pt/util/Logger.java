// Stand-in for the TWM (ixvinix) ad SDK's Logger, written for this project; no ads are served.
package com.ixvinix.pt.util;

public final class Logger {

    private Logger() {
    }

    public static void log(String tag, String msg) {
        android.util.Log.d(tag, String.valueOf(msg));
    }
}
