/*
 * Handles the HTTP result of a banner request that interceptRequest posted, keeping the URI and
 * parameters so a failed post can be sent again.
 */
package com.gartetec.ads;

import com.gartetec.ads.internal.Log;
import com.gartetec.utils.http.ResponseHandler;

import java.net.URI;
import java.util.List;

import org.apache.http.NameValuePair;

final class BannerRequestCallback extends ResponseHandler {
	final WSAdBanner banner;
	private final boolean retryOnFailure;
	private final URI uri;
	private final List<NameValuePair> params;

	BannerRequestCallback(WSAdBanner banner, boolean retryOnFailure, URI uri, List<NameValuePair> params) {
		super();
		this.banner = banner;
		this.retryOnFailure = retryOnFailure;
		this.uri = uri;
		this.params = params;
	}

	@Override
	public final void onSuccess(String response) {
		Log.trace();
	}

	@Override
	public final void onFailure(Throwable httpError, String errorMessage) {
		boolean needShowFailedScene = true;
		// The resend passes false, so a request is retried at most once; without retry a failure
		// is only logged.
		if (retryOnFailure) {
			Log.notice();
			needShowFailedScene = false;
			banner.sendRequest(uri, params, needShowFailedScene);
		}
		
		Log.trace();
	}
}
