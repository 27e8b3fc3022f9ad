/*
 * Base dialog for the HUD windows: a window sprite, hidden title and description texts, and a
 * full-screen block button. The window is 500x320 and centered horizontally at y 90. Subclasses
 * resize and place the window and attach their widgets to mWindow. The text setters make the texts
 * visible and center them horizontally within the window's width.
 */
package com.welmelor.bigRpg2.hud;

import com.welmelor.lib.hud.YoHud;
import com.welmelor.lib.hud.YoHudInfo;
import com.welmelor.lib.util.widget.YoButton;
import com.welmelor.lib.util.widget.YoText;

import org.anddev.andengine.entity.sprite.Sprite;

public class Window extends YoHud {
	Sprite mWindow;
	YoText mTitleText, mDescText;
	YoButton mBlockBg;

	public Window(YoHudInfo info) {
		super(info);

		try {
			mWindow = new Sprite(0, 90, 500, 320, getTexture("Window"));
			mWindow.setPosition(400 - (mWindow.getWidth() / 2), mWindow.getY());
			attachChild(mWindow);

			mTitleText = new YoText(0, 80, "White30", "測試標題", 100);
			mTitleText.setVisible(false);
			mWindow.attachChild(mTitleText);

			mDescText = new YoText(0, 130, "White30", "這邊是敘述用文字", 100);
			mDescText.setVisible(false);
			mDescText.setWordWrapLength(22);
			mWindow.attachChild(mDescText);

			// Screen-sized 800x480 button with alpha 0; it is invisible, and subclasses toggle its
			// touch area after attaching their own buttons.
			mBlockBg = new YoButton(mScene, 0, 0, 800, 480, getTexture("White"));
			attachChild(mBlockBg);
			mBlockBg.setAlpha(0f);
		} catch (Exception e) {
		}
	}

	/**
	 * @param title
	 *            標題
	 */
	public final void setTitleText(String title) {
		mTitleText.setVisible(true);
		mTitleText.setText(title);
		// Centering uses the window's current width, so it should be called after a subclass
		// resizes mWindow.
		mTitleText.setAlignHorizontalCenter(mWindow.getWidth());
	}

	/**
	 * @param desc
	 *            敘述
	 */
	public final void setDescText(String desc) {
		mDescText.setVisible(true);
		mDescText.setText(desc);
		mDescText.setAlignHorizontalCenter(mWindow.getWidth());
	}

	/**
	 * @param title
	 *            標題
	 * @param desc
	 *            敘述
	 */
	public final void setText(String title, String desc) {
		// Sets both texts in one call, with the same visibility and centering as the two single
		// setters.
		mTitleText.setVisible(true);
		mDescText.setVisible(true);
		mTitleText.setText(title);
		mDescText.setText(desc);
		mTitleText.setAlignHorizontalCenter(mWindow.getWidth());
		mDescText.setAlignHorizontalCenter(mWindow.getWidth());
	}
}
