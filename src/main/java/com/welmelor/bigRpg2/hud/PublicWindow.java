/*
 * Shows a notice dialog, built once by getInstance, with a title and a multi-line message inside a
 * full-width window; its OK button plays a click and hides it. A transparent full-screen button
 * with alpha 0 is also attached to the HUD, and its touch area is switched off and on at the end
 * of construction.
 */
package com.welmelor.bigRpg2.hud;

import com.welmelor.lib.hud.YoHud;
import com.welmelor.lib.util.widget.YoButton;
import com.welmelor.lib.util.widget.YoText;

import org.anddev.andengine.entity.sprite.Sprite;

public final class PublicWindow extends YoHud {
	
	static PublicWindow instance;
	public static PublicWindow getInstance() {
		if (instance == null)
			instance =  new PublicWindow();
		return instance;
	}
	
	/**
	 * Java runs this initializer after the YoHud constructor returns and before the rest of this
	 * constructor's body, so getTexture is called only once super(HudInfo.PublicWindow) has
	 * completed.
	 */
	Sprite mWindow = new Sprite(0, 40, 800, 450, getTexture("Window"));
	YoText mTitleText;
	YoText mDescText;
	YoButton mBlockBg;
	
	PublicWindow() {
		super(HudInfo.PublicWindow);
		// Horizontal centering: 400 minus half of the 800 width puts the window at x 0.
		mWindow.setPosition(400 - mWindow.getWidth() / 2, mWindow.getY());
		attachChild(mWindow);
		
		mTitleText = new YoText(300, 100, "White30", "公告");
		mWindow.attachChild(mTitleText);
		mTitleText.setAlignHorizontalCenter(mWindow.getWidth());
	
		mDescText = new YoText(150, 140, "White20", "每日備份:請玩家記得每日備份一次存檔至雲端\n如用遊戲漏洞獲取利益，收取來路不明的大量金額支票\n經查證後是漏洞一律鎖帳號，如果被鎖一律不于解鎖\n請勿開啟任何修改、加速、掛機按鍵精靈等作弊程式\n鈦備份等特殊備份軟件也請勿安裝，以免被系統拒登\n私人交易請確保網路環境順暢穩定，已防物品消失\n\n感謝所有玩家的包容與支持! 星火社 工作小組 全體敬上\n", 200);
		mWindow.attachChild(mDescText);
		
		
		mBlockBg = new YoButton(mScene, 0, 0, 800, 480, getTexture("White"));
		attachChild(mBlockBg);
		mBlockBg.setAlpha(0f);
		
		mUseBlockHud = true;
		mIsAutoHide = true;
		
		mDescText.setWordWrapLength(100);
		
		YoButton mOkBtn = new YoButton(mScene, 120, 380, getTexture("Button")) {
			public void init() {
				new YoText(this, "White20", "OK").setColor(0);
			}
			
			public void onClickedEvent() {
				playSound("Click");
				hide();
			}
		};
		mWindow.attachChild(mOkBtn);
		mOkBtn.setAlignHorizontalCenter(mWindow);
		
		mBlockBg.setTouchAreaEnabled(false);
		mBlockBg.setTouchAreaEnabled(true);
	}

}
