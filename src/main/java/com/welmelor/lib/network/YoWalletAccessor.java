/*
 * Reads and changes the user's wallet balance on the server. Both methods send a text command
 * through YoWebClient and pass any result not beginning with 'e' to the caller's handler. When
 * that result begins with 'e', updateCash falls back to an HTTP POST. Without network neither
 * method calls the handler.
 */
package com.welmelor.lib.network;

import com.welmelor.lib.YoActivity;
import com.welmelor.lib.YoValues;
import com.welmelor.lib.network.YoWebAccessor.YoWebUpdateHandler;
import com.welmelor.lib.network.YoWebClient.Command;
import com.welmelor.lib.util.YoInt;

import org.apache.http.message.BasicNameValuePair;

/********************************************************
 *
 *
 * get wallet information from server
 * although this class is not using singleton, make it single instance mostly
 * 
 ********************************************************/
public final class YoWalletAccessor {
	YoActivity mBaseActivity;
	YoWebAccessor mAccessor;

	public YoWalletAccessor() {
		mBaseActivity = YoActivity.getBaseActivity();
		// Posts go to YoWalletAccessPoint.php under that host path, with the key sent as the
		// parameter YoWallet_ent.
		mAccessor = new YoWebAccessor("http://studio.example/php/", "YoWalletAccessPoint", "YoWallet");
		mAccessor.mAccessKey = "ACCESS_KEY_PLACEHOLDER";
	}

	/**
	 *
	 * edit cash
	 * @param option cash option, MODIFY or REDUCE
	 * @param amount difference, reduce, etc
	 * @param extraString extra text sent along with this transaction
	 */
	public final void editCash(YoInt option, final String amount, final String extraString,
			final YoWebUpdateHandler handler) {
		if (mBaseActivity.isNetworkAvailable()) {
			final String account = YoActivity.getBaseActivity().getFullAccount();
			// An account equal to the text "null" means there is no signed-in account; the handler
			// gets "false" without any request.
			if (account.equals("null")) {
				handler.onGetResult("false");
			} else {
				String cashOption = null;
				// Options are compared by their underlying int values: MODIFY maps to the code MY3
				// and REDUCE to RY.
				if (option._getOriginalValue().intValue() == YoValues.Wallet.CashOption.MODIFY._getOriginalValue().intValue()) {
					cashOption = "MY3";
				} else if (option._getOriginalValue().intValue() == YoValues.Wallet.CashOption.REDUCE._getOriginalValue().intValue()) {
					cashOption = "RY";
				}

				// Command fields are "key:value" joined by "!"; e.g. MODIFY, account abc, amount
				// 50 and extra x give "o:MY3!a:abc!c:50!s:x". Results starting with 'e' are
				// dropped.
				new YoWebClient("studio.example", new YoWebUpdateHandler() {
					@Override public void onGetResult(String result) {
						if (result.charAt(0) != 'e') {
							handler.onGetResult(result);
						}
					}
				}, new Command("o:" + cashOption + "!a:" + account + "!c:" + amount + "!s:" + extraString));
				return;
			}
		}
	}

	public final void updateCash(final YoWebUpdateHandler handler) {
		if (mBaseActivity.isNetworkAvailable()) {
			final String account = YoActivity.getBaseActivity().getFullAccount();
			if (account.equals("null")) {
				handler.onGetResult("false");
			} else {
				new YoWebClient("studio.example", new YoWebUpdateHandler() {

					@Override public void onGetResult(String result) {
						if (result.charAt(0) != 'e') {
							handler.onGetResult(result);
						} else {
							// Fallback: the same GY query as form fields o and a, posted on a new
							// thread with the access key added.
							new PostDataThread(mAccessor, new BasicNameValuePair[] { new BasicNameValuePair("o", "GY"),
									new BasicNameValuePair("a", account) }, handler).start();
						}
					}
				}, new Command("o:GY!a:" + account));
			}
		}
	}
}
