/*
 * Wraps the two HTTP calls the network classes use: a synchronous form POST that returns the
 * response as text, and an asynchronous GET that delivers a page to a YoWebUpdateHandler. The
 * constructor fixes the target URL per instance. Every request passes it through
 * YoClient.yoServer, so the yo.server property can redirect it.
 */
package com.welmelor.lib.network;

import android.util.Log;

import com.welmelor.lib.YoActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 
 * provide ability to access website data via http methods on a webpage<br>
 * 
 */
public final class YoWebAccessor {

	/**
	 * Callback for getHTML and PostDataThread; getHTML calls onFileError only on a non-200
	 * response, and it does nothing unless overridden.
	 */
	public static abstract class YoWebUpdateHandler {
		public abstract void onGetResult(String result);

		public void onFileError() {
		}
	}

	String mUrl = "http://portal.example/php/";
	String mAccessKeyName, mAccessKey;

	/**
	 * Needs the base activity: the URL is the version folder plus the project name and ".html".
	 */
	public YoWebAccessor() {
		mUrl = "http://studio.example/version/";
		mUrl += YoActivity.getBaseActivity().getProjectName() + ".html";
		mAccessKeyName = "";
	}

	/**
	 * Leaves the access key name unset.
	 */
	public YoWebAccessor(String fileUrl) {
		mUrl = fileUrl;
	}

	/**
	 * @param hostUrl
	 *            url of your host
	 * @param fileName
	 *            name to access to the server
	 * @param accessKeyName
	 *            name of the access key parameter, "_ent" is appended
	 */
	public YoWebAccessor(String hostUrl, String fileName, String accessKeyName) {
		// E.g. host ".../php/", file "YoWalletAccessPoint" and key "YoWallet" give
		// YoWalletAccessPoint.php and the key name YoWallet_ent.
		mUrl = hostUrl + fileName + ".php";
		mAccessKeyName = accessKeyName + "_ent";
	}

	/**
	 * send data to web site
	 * 
	 * @param nameValuePairs
	 *            used in HttpClient
	 * @return result from php site
	 */
	final String sendPostDataToInternet(List<NameValuePair> nameValuePairs) {
		Log.e("WebAccessor", "connect to " + mUrl);

		HttpPost httpRequest = new HttpPost(YoClient.yoServer(mUrl));
		try {
			httpRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
			// Non-200 answers come back as text such as "code 404" and any exception as the text
			// "null", so callers tell outcomes apart only by the string.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				return EntityUtils.toString(httpResponse.getEntity(), "utf-8");
			} else {
				return "code " + httpResponse.getStatusLine().getStatusCode();
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return "null";
	}

	/**
	 * get string data from a specific site
	 */
	public final void getHTML(final YoWebUpdateHandler mUpdateHandler) {
		// Without network nothing runs and the handler is never called.
		if (YoActivity.getBaseActivity().isNetworkAvailable()) {
			new Thread(new Runnable() {
				public void run() {
					URL mURL;
					String strResult = "";

					try {
						mURL = new URL(YoClient.yoServer(mUrl));
						HttpURLConnection mConnection = (HttpURLConnection) mURL.openConnection();
						mConnection.setRequestMethod("GET");
						int responseCode = mConnection.getResponseCode();

						if (responseCode == HttpURLConnection.HTTP_OK) {
							BufferedReader rd = new BufferedReader(new InputStreamReader(mConnection.getInputStream(),
									"UTF-8"));
							// readLine drops line breaks, so a body "a\nb" arrives as "ab".
							while (true) {
								String line = rd.readLine();
								if (line == null)
									break;
								strResult += line;
							}
							rd.close();

							if (mUpdateHandler != null) {
								mUpdateHandler.onGetResult(strResult);
							}
						} else {
							if (mUpdateHandler != null) {
								mUpdateHandler.onFileError();
							}
						}
					} catch (Exception e) {
						// Exceptions are only logged; the handler gets neither a result nor
						// onFileError.
						e.printStackTrace();
					}

				}
			}).start();
		}
	}
}
