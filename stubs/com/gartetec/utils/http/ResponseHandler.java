// Stand-in for the WSAd (gartetec) SDK's ResponseHandler, written for this project; no ads are served.
package com.gartetec.utils.http;

public abstract class ResponseHandler {

    public ResponseHandler() {
    }

    public void onSuccess(String body) {
    }

    public void onFailure(Throwable error, String message) {
    }
}
