/*
 * Posts form data on its own thread through a YoWebAccessor and hands the response text to a
 * handler.
 */
package com.welmelor.lib.network;

import com.welmelor.lib.network.YoWebAccessor.YoWebUpdateHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

final class PostDataThread extends Thread {
	final YoWebAccessor accessor;
	private final BasicNameValuePair[] baseNameValuePairs;
	private final YoWebUpdateHandler updateHandler;

	PostDataThread(YoWebAccessor accessor, BasicNameValuePair[] pairs, YoWebUpdateHandler handler) {
		this.accessor = accessor;
		baseNameValuePairs = pairs;
		updateHandler = handler;
	}

	public final void run() {

		// send data and get result
		List<NameValuePair> mHtmlParams = new ArrayList<NameValuePair>();
		// security key
		mHtmlParams.add(new BasicNameValuePair(accessor.mAccessKeyName, accessor.mAccessKey));

		// other information
		if (baseNameValuePairs != null) {
			// Caller pairs follow the access key in the given order; a null array sends only the
			// key.
			for (int i = 0; i < baseNameValuePairs.length; i++) {
				mHtmlParams.add(baseNameValuePairs[i]);
			}
		}

		// Without a handler the request is never sent, since the post happens inside this check.
		if (updateHandler != null) {
			String strResult = accessor.sendPostDataToInternet(mHtmlParams);
			// The handler runs on this thread and receives the body, "code <status>" or the text
			// "null".
			updateHandler.onGetResult(strResult);
		}
	}
}
