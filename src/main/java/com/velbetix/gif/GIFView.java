/*
 * Shows an animated GIF. The constructor decodes the whole stream, shows frame 0 and starts a
 * thread. That thread keeps fetching the next frame, swaps currentBitmap, requests a redraw and
 * sleeps for that frame's delay until stopThread becomes non-zero. onDraw paints the current
 * bitmap unscaled at the view's origin.
 */
package com.velbetix.gif;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.ImageView;

import java.io.InputStream;

public class GIFView extends ImageView implements Runnable{
	private Bitmap currentBitmap;
	private Thread animThread = null;
	public int stopThread = 0;
	float x = 0;
	float y = 0;

	private GIFDecode decode = new GIFDecode();
	public GIFView(Context context, InputStream is) {
		super(context);
		decode.read(is);
		currentBitmap = decode.getFrame(0);
		setImageBitmap(currentBitmap);
		setScaleType(ImageView.ScaleType.FIT_CENTER);
		animThread = new Thread(this);
		animThread.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(currentBitmap, 0, 0, new Paint());
	}

	@Override
	public void run() {
		while (stopThread==0) {
			try {
				GIFDecode.GifFrame gf = decode.nextFrame();
				currentBitmap = gf.image;
				postInvalidate();
				Thread.sleep(gf.delay);
			} catch (Exception ignore) {
			}
		}
	}

}
