/*
 * Sends HTTP GET requests through Apache HttpClient, appending params to the base URL and
 * replacing spaces with %20. Each call builds a new client with a 15-second connect timeout and a
 * 30-second socket timeout. connectToURLForImage is static and returns the raw HttpResponse, or
 * null if anything throws, leaving the status and body to the caller. connectToURL reads the body
 * as a string and records the outcome in the instance field responseCode. That field therefore
 * describes the most recent call on that instance and should be read right after the call returns.
 */
package com.velbetix.ad;

import java.net.SocketTimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public final class AppURLConnection {
    /**
     * Holds ERROR_CODE_INIT until connectToURL runs, then either the HTTP status or one of the
     * AppConnection error codes.
     */
    public short responseCode = AppConnection.ERROR_CODE_INIT;

    /**
     * The response entity is left unread, so the caller must consume and close its stream.
     */
    public static HttpResponse connectToURLForImage(String url, String params) {
        HttpResponse response = null;
        try {
            String requestURL = new StringBuilder(String.valueOf(url)).append(params).toString().replaceAll(" ", "%20");
            AppLog.i("AppURLConnection", "baseURL: " + url);
            AppLog.i("AppURLConnection", "requestURL: " + requestURL);
            HttpGet httpGet = new HttpGet(requestURL);
            HttpParams httpParams = new BasicHttpParams();
            // 15000 ms to open the connection, 30000 ms of waiting for data between packets.
            HttpConnectionParams.setConnectionTimeout(httpParams, 15000);
            HttpConnectionParams.setSoTimeout(httpParams, 30000);
            response = ((HttpClient)new DefaultHttpClient(httpParams)).execute(httpGet);
            return response;
        }
        catch (Exception e) {
            // Any failure is logged and null is returned, because response is only assigned when
            // execute completes.
            AppLog.e("AppURLConnection", "Exception: " + e.toString());
            System.out.println("Exception: " + e.toString());
            return response;
        }
    }

    /**
     * Returns the body text, or null when no response or body was obtained.
     */
    public final String connectToURL(String url, String params) {
        String httpResponse = null;
        try {
            StringBuilder builder = new StringBuilder(String.valueOf(url)).append(params);
            String requestURL = builder.toString();
            requestURL = requestURL.replaceAll(" ", "%20");
            AppLog.i("AppURLConnection", "baseURL: " + url);
            AppLog.i("AppURLConnection", "requestURL: " + requestURL);
            HttpGet httpGet = new HttpGet(requestURL);
            HttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, 15000);
            HttpConnectionParams.setSoTimeout(httpParams, 30000);
            HttpResponse response = ((HttpClient)new DefaultHttpClient(httpParams)).execute(httpGet);
            if (response != null) {
                // The status code fits in a short because HTTP codes are three digits.
                this.responseCode = (short)response.getStatusLine().getStatusCode();
                // Reads the whole entity into memory before it is logged.
                httpResponse = EntityUtils.toString(response.getEntity());
                AppLog.i("AppURLConnection", "--------------------");
                AppLog.i("AppURLConnection", "response status: " + response.getStatusLine().getStatusCode());
                AppLog.i("AppURLConnection", "response size: " + httpResponse.length());
                AppLog.i("AppURLConnection", "response: ");
                AppLog.i("AppURLConnection", "" + httpResponse);
                AppLog.i("AppURLConnection", "--------------------");
            } else {
                this.responseCode = AppConnection.ERROR_CODE_CANNOT_CONNECT_SERVER;
                httpResponse = null;
            }
        }
        catch (HttpHostConnectException e) {
            this.responseCode = AppConnection.ERROR_CODE_CANNOT_CONNECT_HOST_CONNECT;
        }
        catch (SocketTimeoutException e) {
            this.responseCode = AppConnection.ERROR_CODE_CONNECT_TIMEOUT;
        }
        catch (Exception e) {
            this.responseCode = AppConnection.ERROR_CODE_CANNOT_CONNECT_SERVER;
            AppLog.e("AppURLConnection", "Exception: " + e.toString());
            System.out.println("Exception: " + e.toString());
        }
        // Still null after any exception, since it is only set after the body has been read.
        return httpResponse;
    }
}
