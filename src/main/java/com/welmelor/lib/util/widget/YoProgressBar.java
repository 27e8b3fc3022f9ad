/*
 * Draws a fixed-size bar on a camera HUD at x 10 and the given y. It has a 256 by 20 background, a
 * progress rectangle of the same size over it, and four 5-wide lines framing it. Colors and width
 * are set by separate calls after construction.
 */
package com.welmelor.lib.util.widget;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.engine.camera.hud.HUD;
import org.anddev.andengine.entity.primitive.Line;
import org.anddev.andengine.entity.primitive.Rectangle;

public final class YoProgressBar extends HUD {

	private final Rectangle mBackgroundRectangle;
	private final Rectangle mProgressRectangle;

	private final Line[] mFrameLines = new Line[4];
	private final float mPixelsPerPercentRatio;

	// ===========================================================
	// Constructors
	// ===========================================================
	public YoProgressBar(final Camera pCamera, float pY) {
		super.setCamera(pCamera);

		this.mBackgroundRectangle = new Rectangle(10, pY, 256, 20);
		// The lines run clockwise from the top-left corner and close the frame; attached last,
		// they draw over both rectangles.
		this.mFrameLines[0] = new Line(10, pY, 10 + 256, pY, 5);
		this.mFrameLines[1] = new Line(10 + 256, pY, 10 + 256, pY + 20, 5);
		this.mFrameLines[2] = new Line(10 + 256, pY + 20, 10, pY + 20, 5);
		this.mFrameLines[3] = new Line(10, pY + 20, 10, pY, 5);

		this.mProgressRectangle = new Rectangle(10, pY, 256, 20);

		super.attachChild(this.mBackgroundRectangle);
		super.attachChild(this.mProgressRectangle);

		for (int i = 0; i < this.mFrameLines.length; i++) {
			super.attachChild(this.mFrameLines[i]);
		}

		// 256 pixels over 100 percent gives 2.56 pixels per percent.
		this.mPixelsPerPercentRatio = 256 / 100.0f;
	}

	final public void setBackColor() {
		this.mBackgroundRectangle.setColor(0.89f, 0.89f, 0.89f, 1f);
	}

	final public void setFrameColor() {
		for (int i = 0; i < this.mFrameLines.length; i++) {
			this.mFrameLines[i].setColor(0.26f, 0.26f, 0.26f, 1f);
		}
	}

	final public void setProgressColor() {
		this.mProgressRectangle.setColor(1f, 1f, 0, 1f);
	}

	final public void setProgress() {
		// 2.56 times 100 gives the full 256-pixel width.
		this.mProgressRectangle.setWidth(this.mPixelsPerPercentRatio * 100);
	}
}
