/*
 * Singleton that downloads the ad list and loads up to seven textures for it: a main image in slot
 * 0 followed by six icons. downloadLastestInfo resets the counter and fetches the list on the
 * background thread of YoWebAccessor.getHTML. IconListHandler and the save handlers then fill the
 * package fields. After that, _loadIcon and _loadImg call each other one icon at a time until
 * mImgLoadCount reaches 7, and the handler gets the textures with their names. All images are
 * stored in the Share folder on external storage.
 */
package com.welmelor.lib.network;

import android.os.Environment;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Item;
import com.google.analytics.tracking.android.Tracker;
import com.google.analytics.tracking.android.Transaction;
import com.welmelor.lib.YoActivity;
import com.welmelor.lib.util.save.YoSaveFile;
import com.welmelor.lib.util.tool.YoWebImgLoader;
import com.welmelor.lib.util.tool.YoWebImgLoader.ISaveHandler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.util.MathUtils;

public final class YoInfoGrabber {
	private static YoInfoGrabber instance;

	public interface ILoadInfoHandler {
		public void onLoadComplete(TextureRegion[] mTextures, String[] mNameList);
	}

	/*****************************************************************
	 *
	 *
	 * read website data
	 * 
	 *****************************************************************/
	public YoWebAccessor mAccessor = new YoWebAccessor(
			"http://studio.example/info/infoFull.html");
	/**
	 * Persistent store "yoAd" in project "Share"; its "main" key holds the name main.png was last
	 * saved for.
	 */
	YoSaveFile mSave;
	String[] iconNames, mIconNameResult;
	TextureRegion mTexture, textures[];
	/**
	 * Counts filled texture slots; it is also the next slot index used by _loadImg and
	 * mIconNameResult.
	 */
	int mImgLoadCount = 0;
	/**
	 * Positions still unused in iconNames; ids are removed as icons are picked, so no name is
	 * picked twice.
	 */
	ArrayList<Integer> iconIdList = new ArrayList<Integer>();


	public static YoInfoGrabber getInstance() {
		if (instance == null) {
			instance = new YoInfoGrabber();
		}

		return instance;
	}

	private YoInfoGrabber() {
		YoSaveFile file = new YoSaveFile("yoAd");
		file.mProjectName = "Share";
		mSave = file.load();
	}

	public final void downloadLastestInfo(final ILoadInfoHandler handler) {
		// Reset before the fetch, since the list handler counts up from 0 for the main image.
		mImgLoadCount = 0;
		mAccessor.getHTML(new IconListHandler(this, handler));
	}

	public final String getMainAdName() {
		return mSave.getString("main", "");
	}

	final void _loadIcon(final ILoadInfoHandler handler) {
		final YoWebImgLoader imgLoader = YoWebImgLoader.getInstance();
		// Picks from list positions 1 to size - 1, so position 0, holding id 0, is never taken. On
		// the first pick (count 1) position 1 is forced, which holds id 1, the name main.png was
		// stored for.
		int iconIndex = MathUtils.random(1, iconIdList.size() - 1);
		if (mImgLoadCount == 1) {
			iconIndex = 1;
		}

		// take an icon id out of the remaining list
		final String iconName = iconNames[iconIdList.remove(iconIndex)];

		// the icon is stored under its name inside the share folder
		if (!_isInShareFolder(iconName)) {
			// A name that would resolve outside the Share folder is skipped; its id is already
			// removed, so the next call picks another without raising the count.
			_loadIcon(handler);
			return;
		}

		// ad id
		mIconNameResult[mImgLoadCount] = iconName;

		// google analytics
		Transaction myTrans = new Transaction.Builder("YoAd", 1000) // (String
																	// transactionId,
																	// long
																	// revenue)
				.setAffiliation("YoAdShow").setTotalTaxInMicros(0) // (long
																	// totalTaxInMicros)
				.setShippingCostInMicros(0) // ( long shippingCostInMicros)
				.build(); // ()

		// we can add items to the transaction as well
		myTrans.addItem(new Item.Builder(iconName, // String sku
				iconName, // String productName
				1000, // long itemPriceInMicros,
				1) // long itemQuantity)
				.setProductCategory("Show") // (String productCategory)
				.build()); // ()

		// send the transaction data off to the tracker
		Tracker t = GoogleAnalytics.getInstance(
				YoActivity.getBaseActivity().getApplicationContext())
				.getTracker("UA-XXXXXXXX-X");
		t.trackTransaction(myTrans);

		// A file already on storage is loaded directly; otherwise it is downloaded at 128x128
		// first, and _loadImg runs when the save completes.
		if (_isFileExist(iconName)) {
			_loadImg(iconName, handler);
		} else {
			imgLoader.setTextureSize(128, 128);
			imgLoader.saveImg("http://studio.example/info/" + iconName + ".png",
					iconName + ".png", new ISaveHandler() {
						public final void onSaveComplete() {
							_loadImg(iconName, handler);
						}
					});
		}
	}

	final void _loadImg(final String iconName, final ILoadInfoHandler handler) {
		mTexture = YoWebImgLoader.getInstance().loadTexture(iconName + ".png");

		// A negative height means the file did not load, so it is downloaded again and this method
		// retries on completion.
		if (mTexture.getHeight() < 0) {
			final YoWebImgLoader imgLoader = YoWebImgLoader.getInstance();
			imgLoader.setTextureSize(128, 128);
			imgLoader.saveImg("http://studio.example/info/" + iconName + ".png",
					iconName + ".png", new ISaveHandler() {
						public final void onSaveComplete() {
							_loadImg(iconName, handler);
						}
					});
		} else {
			textures[mImgLoadCount] = mTexture;
			mImgLoadCount++;

			// Seven slots in all, the main image plus six icons; e.g. after the sixth icon the
			// count goes from 6 to 7 and the handler fires.
			if (mImgLoadCount >= 7) {
				handler.onLoadComplete(textures, mIconNameResult);
			} else {
				_loadIcon(handler);
			}
		}
	}

	/**
	 * Resolves both paths canonically, so names with "../" or links that leave the folder fail the
	 * prefix test; any IOException counts as outside.
	 */
	private static boolean _isInShareFolder(String iconName) {
		try {
			File base = new File(Environment.getExternalStorageDirectory().getPath()
					+ "/Android/data/com.welmelor/Share/").getCanonicalFile();
			File target = new File(base, iconName + ".png").getCanonicalFile();
			return target.getPath().startsWith(base.getPath() + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Checks for <path>.png in the Share folder; returns false when storage is removed or any
	 * exception occurs.
	 */
	private static boolean _isFileExist(String path) {
		boolean result = false;
		try {
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_REMOVED)) {
				File vSDCard = Environment.getExternalStorageDirectory();
				if (new File(vSDCard.getPath()
						+ "/Android/data/com.welmelor/Share/" + path + ".png")
						.exists())
					result = true;
			}
		} catch (Exception ignored) {
		}

		return result;
	}

}
