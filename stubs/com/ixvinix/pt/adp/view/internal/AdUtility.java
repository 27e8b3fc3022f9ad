// Stand-in for the TWM (ixvinix) ad SDK's AdUtility, written for this project; no ads are served.
// No click is reported: there is no ad service behind it.
package com.ixvinix.pt.adp.view.internal;

import android.content.Context;

import com.ixvinix.pt.util.Logger;

public final class AdUtility {

    private AdUtility() {
    }

    public static void reportClick(Context context, String clickUrl, String adKey) {
        Logger.log("AdUtility", "click not reported: " + clickUrl);
    }
}
