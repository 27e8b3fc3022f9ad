// Stand-in for the GLES1 AndEngine type FileBitmapTextureAtlasSource, written for this project (headless).
package org.anddev.andengine.opengl.texture.atlas.bitmap.source;

import java.io.File;

import android.graphics.BitmapFactory;

/** Reports the decoded bounds of the file; -1 x -1 when it cannot be decoded. */
public class FileBitmapTextureAtlasSource implements IBitmapTextureAtlasSource {
    private final File mFile;
    private final int mWidth, mHeight;

    public FileBitmapTextureAtlasSource(final File pFile) {
        mFile = pFile;
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pFile.getAbsolutePath(), options);
        final boolean decoded = options.outWidth > 0 && options.outHeight > 0;
        mWidth = decoded ? options.outWidth : -1;
        mHeight = decoded ? options.outHeight : -1;
    }

    @Override
    public int getWidth() {
        return mWidth;
    }

    @Override
    public int getHeight() {
        return mHeight;
    }
}
