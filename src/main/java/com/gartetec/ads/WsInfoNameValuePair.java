/*
 * A lazy name/value pair whose name is always wsinfo and whose value is read from the interstitial
 * server's JSON reply each time it is asked for.
 */
package com.gartetec.ads;

import com.gartetec.ads.internal.Log;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

final class WsInfoNameValuePair implements NameValuePair {
    final InterstitialRequestCallback parent;
    private final JSONObject json;
    
    WsInfoNameValuePair(InterstitialRequestCallback parent, JSONObject json) {
        this.parent = parent;
        this.json = json;
    }
    
    @Override
    public final String getName() {
        return "wsinfo";
    }
    
    @Override
    public final String getValue() {
        // A missing or non-string wsinfo key is logged and yields null instead of throwing.
        try {
            return json.getString("wsinfo");
        } catch (JSONException e) {
            Log.warn("Get WSParamKey from json error");
            return null;
        }
    }
}
