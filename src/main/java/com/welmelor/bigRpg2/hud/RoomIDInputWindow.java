/*
 * Shows a modal keypad dialog for entering a room ID of up to five digits, then asks the game
 * server to join that room. There is no lazy getInstance: the constructor is public, and this
 * class does not assign the static instance field. The digit, reset and close buttons and show
 * write the shared mRoomID, which is redrawn through _updateID. The confirm button sends
 * CmdList.joinRoom(mRoomID) over GameClient and then hides the dialog.
 */
package com.welmelor.bigRpg2.hud;

import com.welmelor.bigRpg2.network.CmdList;
import com.welmelor.bigRpg2.network.GameClient;
import com.welmelor.lib.hud.YoHud;
import com.welmelor.lib.util.widget.YoButton;
import com.welmelor.lib.util.widget.YoSprite;
import com.welmelor.lib.util.widget.YoSpriteText;
import com.welmelor.lib.util.widget.YoText;

import org.anddev.andengine.entity.sprite.Sprite;

public final class RoomIDInputWindow extends YoHud {
	
	public static RoomIDInputWindow instance;
	Sprite mWindow;
	YoButton mBlockBg;
	YoButton mOkBtn;
	int mRoomID = 0;
	YoSpriteText mRoomNumber;
	
	public RoomIDInputWindow() {
		super(HudInfo.RoomIDInputWindow);
		
		mUseBlockHud = true;
		mIsAutoHide = true;
		
		mWindow = new Sprite(0, 90, 500, 380, getTexture("Window"));
		mWindow.setPosition(400 - mWindow.getWidth() / 2, 240 - mWindow.getHeight() / 2);
		attachChild(mWindow);
		
		for (int i = 0 ; i < 10; ++i) {
			final int index = i;
			// Two rows of five digits, 66 units apart, starting at x 80 and y 150; digit 5 opens
			// the second row at 80, 216.
			YoButton b = new YoButton(mScene, (i % 5) * 66 + 80, (i / 5) * 66 + 150, getTexture("NumBtn" + i)) {
				public void onClickedEvent() {
					playSound("Click");
					
					// Appends the digit and caps the result: 9999 then 9 gives 99999, and any
					// larger result is clamped to 99999, so the multiply never exceeds 999990.
					mRoomID *= 10;
					mRoomID += index;
					if (mRoomID >= 99999)
						mRoomID = 99999;
					
					_updateID();
				}
			};
			mWindow.attachChild(b);
		}
	
		YoButton b = new YoButton(mScene, 90, 315, getTexture("Button")) {
			public void init() {
				new YoText(this, "White20", "重新輸入").setColor(0, 0, 0);
			}
			
			public void onClickedEvent() {
				mRoomID = 0;
				_updateID();
			}
		};
		b.setScale(1.2f);
		mWindow.attachChild(b);
		
		b = new YoButton(mScene, 430, 12, getTexture("CloseBtn")) {
			public void onClickedEvent() {
				hide();
				mRoomID = 0;
			}
		};
		mWindow.attachChild(b);
		
		mOkBtn = new YoButton(mScene, 280, 315, getTexture("Button")) {
			public void init() {
				new YoText(this, "White20", "確認").setColor(0, 0, 0);
			}
			
			public void onClickedEvent() {
				// The request uses the ID exactly as entered, which can still be 0, and is sent
				// before the dialog hides.
				GameClient.getInstance().sendMesg(CmdList.joinRoom(mRoomID));
				hide();
			}
		};
		mOkBtn.setScale(1.2f);
		mWindow.attachChild(mOkBtn);
		
		mRoomNumber = new YoSpriteText(0, 100, "n", 35);
		mWindow.attachChild(mRoomNumber);
		_updateID();
		
		YoSprite s = new YoSprite(0, getTexture("InputRoomIDBtn"));
		mWindow.attachChild(s);
		s.setAlignHorizontalCenter(mWindow);
		
		mBlockBg = new YoButton(mScene, 0, 0, 800, 480, getTexture("White"));
		attachChild(mBlockBg);
		mBlockBg.setAlpha(0f);
	}

	final void _updateID() {
		mRoomNumber.setText(mRoomID + "");
		// Keeps the number centered as its width changes: x = (500 - text width) / 2.
		mRoomNumber.setPosition((mWindow.getWidth() - mRoomNumber.getWidth()) / 2, mRoomNumber.getY());
	}
	
	@Override
	public void show() {
		// Each opening clears the previous entry back to 0 before the dialog appears.
		mRoomID = 0;
		_updateID();
		super.show();
		mBlockBg.setTouchAreaEnabled(false);
		mBlockBg.setTouchAreaEnabled(true);
	}
}
