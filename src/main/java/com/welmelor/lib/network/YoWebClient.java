package com.welmelor.lib.network;

import android.util.Log;

import com.welmelor.lib.network.YoWebAccessor.YoWebUpdateHandler;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 
 * sends one wallet command to the studio host on a background thread and passes the reply to the
 * handler<br>
 * The command is posted as the form field "cmd" to http://&lt;host&gt;/php/YoWalletAccessPoint.php. A reply
 * starting with 'e' is an error: "e&lt;status&gt;" for a status other than 200, "e0" for no answer or an
 * empty one. YoWalletAccessor then falls back to its own HTTP request.
 * 
 */
public final class YoWebClient {

	public static class Command {
		final String mText;

		/**
		 * @param text
		 *            fields joined by "!", each "name:value", e.g. "o:GY!a:account"
		 */
		public Command(String text) {
			mText = text;
		}
	}

	public YoWebClient(final String host, final YoWebUpdateHandler handler, final Command command) {
		new Thread() {
			public final void run() {
				// This "e0" stays when the request throws or the body is empty.
				String result = "e0";
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(YoClient.yoServer("http://" + host
							+ "/php/YoWalletAccessPoint.php")).openConnection();
					connection.setRequestMethod("POST");
					connection.setDoOutput(true);
					// Each of connecting and reading may take up to 10 s.
					connection.setConnectTimeout(10000);
					connection.setReadTimeout(10000);
					connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					OutputStream out = connection.getOutputStream();
					// The command is form-encoded, so its '!' and ':' separators reach the server
					// escaped.
					out.write(("cmd=" + URLEncoder.encode(command.mText, "UTF-8")).getBytes("UTF-8"));
					out.close();

					int responseCode = connection.getResponseCode();
					if (responseCode == HttpURLConnection.HTTP_OK) {
						BufferedReader rd = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
						String body = "";
						for (String line = rd.readLine(); line != null; line = rd.readLine()) {
							// Lines are joined without their line breaks.
							body += line;
						}
						rd.close();
						if (body.length() > 0) {
							result = body;
						}
					} else {
						result = "e" + responseCode;
					}
				} catch (Exception e) {
					Log.e("YoWebClient", "" + e);
				}

				// The handler runs on this background thread, not the UI thread; with a null
				// handler the reply is dropped.
				if (handler != null) {
					handler.onGetResult(result);
				}
			}
		}.start();
	}
}
