/*
 * Handles the downloaded icon list for YoInfoGrabber. It splits the list into names, resets the
 * grabber's shared package fields, then makes sure main.png matches the list before icon loading
 * starts. The saved "main" entry records which name main.png was last stored for, and either path
 * ends with textures[0] filled, mImgLoadCount at 1 and _loadIcon called.
 */
package com.welmelor.lib.network;

import android.util.Log;

import com.welmelor.lib.network.YoInfoGrabber.ILoadInfoHandler;
import com.welmelor.lib.network.YoWebAccessor.YoWebUpdateHandler;
import com.welmelor.lib.util.tool.YoWebImgLoader;

import org.anddev.andengine.opengl.texture.region.TextureRegion;

public final class IconListHandler extends YoWebUpdateHandler {
	final YoInfoGrabber grabber;
	private final ILoadInfoHandler handler;

	public IconListHandler(YoInfoGrabber grabber, ILoadInfoHandler handler) {
		this.grabber = grabber;
		this.handler = handler;
	}

	@Override public void onGetResult(String result) {
		try {
			// Entries are separated by "!"; e.g. "a!b!c" gives three names, and iconNames[1] names
			// the current main image.
			grabber.iconNames = result.split("!");
			grabber.mIconNameResult = new String[grabber.iconNames.length];

			grabber.iconIdList.clear();
			for (int i = 0; i < grabber.iconNames.length; i++) {
				grabber.iconIdList.add(i);
			}

			grabber.textures = new TextureRegion[7];

			YoWebImgLoader mLoader = YoWebImgLoader.getInstance();
			mLoader.setSaveFileFolder("Share");
			mLoader.setTextureSize(512, 512);

			// A cached main.png is reused only when it was saved for the same name now at index 1;
			// otherwise it is downloaded and MainSaveHandler continues.
			if (grabber.mSave.getString("main", "").equals(grabber.iconNames[1])) {
				grabber.mTexture = YoWebImgLoader.getInstance().loadTexture("main.png");

				// A negative height marks a failed texture load, so the file is fetched again and
				// a retry handler takes over.
				if (grabber.mTexture.getHeight() < 0) {
					YoWebImgLoader.getInstance().saveImg("http://studio.example/info/main.png", "main.png",
							new MainSaveRetryHandler(grabber, handler));
				} else {
					grabber.textures[0] = grabber.mTexture;
					grabber.mImgLoadCount++;
					grabber._loadIcon(handler);
				}
			} else {
				mLoader.saveImg("http://studio.example/info/main.png", "main.png", new MainSaveHandler(this, handler));
				return;
			}
		} catch (Exception e) {
			Log.e("YoInfoGrabber", e.getMessage());
		}
	}
}
