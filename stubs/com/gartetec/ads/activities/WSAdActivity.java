// Stand-in for the WSAd (gartetec) SDK's WSAdActivity, written for this project; no ads are served.
// With no ad to show it finishes at once; the flags are cleared when it is destroyed.
package com.gartetec.ads.activities;

import android.app.Activity;
import android.os.Bundle;

public class WSAdActivity extends Activity {
    private static volatile boolean active;
    private static volatile boolean showing;

    public static boolean isActive() {
        return active;
    }

    public static boolean isShowing() {
        return showing;
    }

    public static void markShowing() {
        showing = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        active = true;
        finish();
    }

    @Override
    protected void onDestroy() {
        active = false;
        showing = false;
        super.onDestroy();
    }
}
