// Stand-in for the WSAd (gartetec) SDK's HttpRequest, written for this project; no ads are served.
// post() sends a form POST on its own thread and calls the handler back on the main thread:
// onSuccess(body) for a 2xx answer, otherwise onFailure(error, message).
package com.gartetec.utils.http;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpRequest {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Nothing to set up in the stand-in. */
    public void prepare() {
    }

    public void post(final String url, final RequestParams params, final ResponseHandler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(15000);
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream out = connection.getOutputStream();
                    out.write(params.toFormBody().getBytes("UTF-8"));
                    out.close();
                    int status = connection.getResponseCode();
                    InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                    String body = in == null ? "" : readAll(in);
                    connection.disconnect();
                    if (status / 100 == 2) {
                        deliverSuccess(handler, body);
                    } else {
                        deliverFailure(handler, new IOException("HTTP " + status), body);
                    }
                } catch (IOException e) {
                    deliverFailure(handler, e, e.getMessage());
                }
            }
        }).start();
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toString("UTF-8");
    }

    private void deliverSuccess(final ResponseHandler handler, final String body) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.onSuccess(body);
            }
        });
    }

    private void deliverFailure(final ResponseHandler handler, final Throwable error, final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.onFailure(error, message);
            }
        });
    }
}
