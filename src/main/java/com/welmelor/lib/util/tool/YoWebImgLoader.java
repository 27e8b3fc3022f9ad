/*
 * Downloads a web image on a new thread, decodes it as an ARGB_8888 bitmap and writes it as a PNG
 * to external storage under Android/data/com.welmelor/, then mFolder, then the file name.
 * loadTexture reads a file from that same path into a fresh BitmapTextureAtlas and hands it to the
 * texture manager. mFolder is shared by both paths: it starts as the project name plus "/" and is
 * changed by setSaveFileFolder. A file must therefore be loaded under the same folder setting it
 * was saved with. The atlas size comes from setTextureSize and defaults to 64 by 64.
 */
package com.welmelor.lib.util.tool;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.welmelor.lib.YoActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.atlas.bitmap.source.FileBitmapTextureAtlasSource;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TextureRegionFactory;

/**
 * <br>
 * 1. 可把web上面的圖片，直接轉變成TextureRegion。 <br><br>
 * 2. 把web上面的圖片儲存成本機上的圖片(.png)	 <br><br>
 *
 */
public final class YoWebImgLoader {
	/** 存在SD顯卡的位置 */
	String mFolder;
	/** loadTexture的放圖TextureAtlas */
	BitmapTextureAtlas mTextureAtlas;
	/** loadTexture的放圖TextureAtlas的Size */
	int mTextureSizeX = 64;
	int mTextureSizeY = 64;

	private static YoWebImgLoader instance;

	private YoWebImgLoader() {
		mFolder = YoActivity.getBaseActivity().getProjectName() + "/";
	}

	public static YoWebImgLoader getInstance() {
		if (instance == null) {
			instance = new YoWebImgLoader();
		}
		return instance;
	}

	/**
	 * 把web上面的圖片儲存成本機上的圖片
	 * @param pUrl
	 * @param pFileName web上面圖的名字
	 * @param pSaveHandler 如果圖片儲存完成後，需要做什麼事可用<br>
	 * (變數名).onSaveComplete(){ <br>動作 <br>}
	 */
	public final void saveImg(final String pUrl, final String pFileName, final ISaveHandler pSaveHandler) {
		// Runs on the download thread, so onSaveComplete is also called there, not on the UI
		// thread. Any failure while writing is caught and printed, and the save handler is then
		// skipped.
		final ILoadHandler loadHandler = new ILoadHandler() {
			@Override
			public void onLoadComplete(Bitmap pBitmap) {
				try {
					// Only MEDIA_REMOVED skips the save; any other storage state goes ahead.
					if (!Environment.getExternalStorageState().equals(
							Environment.MEDIA_REMOVED)) {
						File vSDCard = Environment.getExternalStorageDirectory();

						String exStorageDirectory = vSDCard.getPath()
								+ "/Android/data/com.welmelor/";

						exStorageDirectory += mFolder;
						
						// 如果這個 path 沒有存在，把image存在本機
						File vPath = new File(exStorageDirectory);
						if (!vPath.exists()) {
							vPath.mkdirs();
						}

						File file = new File(exStorageDirectory + pFileName);
						FileOutputStream out = new FileOutputStream(file);
						pBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
						out.flush();
						out.close();
						
						if(pSaveHandler != null){
							pSaveHandler.onSaveComplete();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		new Thread() {
			public void run() {

				URL mURL = null;
				try {
					// A malformed URL ends the thread here, before any connection is opened.
					mURL = new URL(com.welmelor.lib.network.YoClient.yoServer(pUrl));
				} catch (MalformedURLException e) {
					e.printStackTrace();
					return;
				}

				BitmapFactory.Options vBitmapFactoryOptions = new BitmapFactory.Options();
				vBitmapFactoryOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;

				try {
					// If the stream cannot be decoded, decodeStream returns null, and the compress
					// call in the load handler throws; its catch absorbs that.
					Bitmap vBitmap = BitmapFactory.decodeStream(
							mURL.openConnection().getInputStream(), null,
							vBitmapFactoryOptions);

					loadHandler.onLoadComplete(vBitmap);
				} catch (IOException e) {
					Log.e("YoWebImgLoader", e.getMessage());
				}
			}
		}.start();

	}

	/**
	 * 把圖片讀成Texture
	 * @param pFileName 圖片的檔名
	 * @return null = 有問題的圖片
	 */
	public final TextureRegion loadTexture(String pFileName) {
		TextureRegion mTexture;
		
		// Returns null only when storage is reported as removed; otherwise it builds a region from
		// the file path.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_REMOVED)) {
			mTexture = null;
		} else {
			File vSDCard = Environment.getExternalStorageDirectory();

			String exStorageDirectory = vSDCard.getPath()
					+ "/Android/data/com.welmelor/";

			exStorageDirectory += mFolder + pFileName;
			
			File imageFile = new File(exStorageDirectory);
			// Each call makes a new atlas at the current texture size and replaces mTextureAtlas,
			// so the field holds only the latest atlas. The region is placed at its top-left
			// corner.
			mTextureAtlas = new BitmapTextureAtlas(mTextureSizeX, mTextureSizeY, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
			
			FileBitmapTextureAtlasSource fileTextureSource = new FileBitmapTextureAtlasSource(imageFile);
		
			mTexture = TextureRegionFactory.createFromSource(mTextureAtlas, fileTextureSource, 0, 0, true);
			
			YoActivity.getBaseActivity().getTextureManager().loadTextures(mTextureAtlas);
		}
		
		return mTexture;
	}

	/**
	 * 設定自己的儲存路徑。
	 */
	public final void setSaveFileFolder(String pSavePath){
		// An empty path stores files directly under com.welmelor/, while "shots" gives
		// com.welmelor/shots/.
		if(pSavePath.equals("")){
			mFolder = "";
		}else{
			mFolder = pSavePath + "/";
		}
	}
	
	/**
	 * 設定載入材質的大小
	 */
	public final void setTextureSize(int pWidth, int pHeigh){
		// Affects only later loadTexture calls; atlases already built keep their size.
		mTextureSizeX = pWidth;
		mTextureSizeY = pHeigh;
	}
	
	/**
	 * 當web圖片儲存好後，做的事
	 */
	public interface ISaveHandler {
		public abstract void onSaveComplete();
	}

	/**
	 * 當圖片載入後,需去做的事
	 */
	public interface ILoadHandler {
		public abstract void onLoadComplete(Bitmap pBitmap);
	}
}
