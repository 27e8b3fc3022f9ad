/*
 * Singleton that compares the installed versionCode with a number published on the server and
 * caches the answer. The first successful check stores the result, and later calls answer at once
 * from the cache.
 */
package com.welmelor.lib.network;

import com.welmelor.lib.YoActivity;
import com.welmelor.lib.network.YoWebAccessor.YoWebUpdateHandler;
import com.welmelor.lib.util.YoInt;

/**
 *
 * singleton; check the validity of this application
 */
public final class YoVersionChecker {
	private static YoVersionChecker instance;

	public static interface YoVersionCheckHandler {
		public void onVersionChecked(boolean isRightVersion, int version);
	}

	public boolean mVersionChecked = false;
	public boolean mIsRightVersion = false;
	YoInt mRightVersion = new YoInt();
	YoWebAccessor accessor = new YoWebAccessor();

	public static YoVersionChecker getInstance() {
		if (instance == null) {
			instance = new YoVersionChecker();
		}

		return instance;
	}

	private YoVersionChecker() {
	}

	/**
	 * check if this version is valid<br>
	 * 
	 * use this version check handler to detect and alert
	 */
	public final void checkVersion(final YoVersionCheckHandler checkHandler) {
		if (mVersionChecked) {
			// Cached path: the handler runs synchronously on the caller's thread.
			checkHandler.onVersionChecked(mIsRightVersion, mRightVersion._getOriginalValue());
		} else {
			accessor.getHTML(new YoWebUpdateHandler() {
				@Override public void onGetResult(String result) {
					try {
						// The page body must be a plain integer. If parsing or the package lookup
						// throws, the exception is swallowed, the handler is not called and
						// mVersionChecked stays false, so the next call tries again.
						int serverVersion = Integer.valueOf(result);
						mRightVersion._generateCheckValue(serverVersion);
						int localVersion = YoActivity.getBaseActivity().getPackageManager()
								.getPackageInfo(YoActivity.getBaseActivity().getPackageName(), 0).versionCode;

						// Equal counts as right: e.g. with server 12, a local 12 or 13 passes and
						// a local 11 does not.
						if (localVersion >= serverVersion) {
							mIsRightVersion = true;
						}

						mVersionChecked = true;
						checkHandler.onVersionChecked(mIsRightVersion, mRightVersion._getOriginalValue());
					} catch (Exception e) {

					}
				}
			});
		}
	}
}
