// Stand-in for the velbetix ad SDK's AppConnection, written for this project; no ads are served.
// The ad list is always empty, no shared ad web view is made, and the init marker is off
// (cacheFolder is empty). The app id is empty; the device id is the ANDROID_ID once an instance
// has been made with a Context; the MAC address is not readable and is empty.
package com.velbetix.ad;

import android.content.Context;
import android.provider.Settings;

import com.velbetix.ad.model.AdData;
import com.velbetix.web.AdWebView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AppConnection {
    public static final short ERROR_CODE_INIT = 0;
    public static final short ERROR_CODE_SUCCEED = 1;
    public static final short ERROR_CODE_CANNOT_CONNECT_SERVER = 2;
    public static final short ERROR_CODE_CANNOT_CONNECT_HOST_CONNECT = 3;
    public static final short ERROR_CODE_CONNECT_TIMEOUT = 4;
    public static final short ERROR_CODE_ACTION_CHECK_FAILED = 5;
    public static final short ERROR_CODE_NULL_DATA_REQUEST = 6;
    public static final short ERROR_CODE_WRONG_DATA_FORMAT = 7;

    public static String cacheFolder = "";
    public static AdWebView webView = null;

    private static AppConnection instance;
    private static String deviceId = "";

    private final List<AdData> adList = new ArrayList<AdData>();

    private AppConnection() {
    }

    /** The context may be null once the instance exists. */
    public static synchronized AppConnection getInstance(Context context) {
        if (instance == null) {
            instance = new AppConnection();
        }
        if (context != null && deviceId.length() == 0) {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            deviceId = id == null ? "" : id;
        }
        return instance;
    }

    public List<AdData> getAdList() {
        return adList;
    }

    public static String getAppID() {
        return "";
    }

    public static String getDeviceID() {
        return deviceId;
    }

    public static String getDeviceMacAddress() {
        return "";
    }

    public static String getTimeNow() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
