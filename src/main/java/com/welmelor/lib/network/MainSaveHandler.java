/*
 * Continues after main.png was downloaded because its saved name differed: it records iconNames[1]
 * as the new "main" entry, then loads the texture and either retries the download or starts icon
 * loading.
 */
package com.welmelor.lib.network;

import com.welmelor.lib.network.YoInfoGrabber.ILoadInfoHandler;
import com.welmelor.lib.util.tool.YoWebImgLoader;
import com.welmelor.lib.util.tool.YoWebImgLoader.ISaveHandler;

final class MainSaveHandler implements ISaveHandler {
	private final IconListHandler listHandler;
	private final ILoadInfoHandler handler;

	MainSaveHandler(IconListHandler listHandler, ILoadInfoHandler handler) {
		this.listHandler = listHandler;
		this.handler = handler;
	}

	 @Override public void onSaveComplete() {
		final YoInfoGrabber grabber = listHandler.grabber;
		// Saving the name first means a later list with the same name at index 1 reuses this file
		// instead of downloading it.
		grabber.mSave.setString("main", grabber.iconNames[1]);
		grabber.mSave.save();

		grabber.mTexture = YoWebImgLoader.getInstance().loadTexture("main.png");

		if (grabber.mTexture.getHeight() < 0) {
			YoWebImgLoader.getInstance().saveImg("http://studio.example/info/main.png", "main.png",
					new MainSaveRetryHandler(grabber, handler));
		} else {
			grabber.textures[0] = grabber.mTexture;
			grabber.mImgLoadCount++;
			grabber._loadIcon(handler);
		}
	}
}
