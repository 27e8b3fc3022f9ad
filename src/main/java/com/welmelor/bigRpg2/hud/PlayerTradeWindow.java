/*
 * Shows a modal dialog with a ten-digit keypad for entering a trade room ID of up to five digits,
 * then hosting or joining a player trade. getInstance builds the single instance on its first
 * call. The keypad, reset and close buttons and show all write the shared mRoomID, and each change
 * that must be redrawn goes through _updateID. The host and join buttons both hide the dialog and
 * reconnect PlayerTradeClient. Once connected, they send a "!"-separated message with the ID, the
 * player's name and the full account.
 */
package com.welmelor.bigRpg2.hud;

import com.welmelor.bigRpg2.character.player.MainPlayer;
import com.welmelor.bigRpg2.network.CmdList;
import com.welmelor.bigRpg2.network.GameClient;
import com.welmelor.bigRpg2.network.PlayerTradeClient;
import com.welmelor.bigRpg2.scene.PlayerTradeScene;
import com.welmelor.lib.hud.YoHud;
import com.welmelor.lib.network.YoClient;
import com.welmelor.lib.util.widget.YoButton;
import com.welmelor.lib.util.widget.YoSpriteText;
import com.welmelor.lib.util.widget.YoText;

import org.anddev.andengine.entity.sprite.Sprite;

public final class PlayerTradeWindow extends YoHud {
	
	static PlayerTradeWindow instance;
	public static PlayerTradeWindow getInstance() {
		if (instance == null)
			instance =  new PlayerTradeWindow();
		return instance;
	}
	
	Sprite mWindow;
	YoButton mBlockBg;
	YoButton mOkBtn;
	int mRoomID = 0;
	YoSpriteText mRoomNumber;
	
	PlayerTradeWindow() {
		super(HudInfo.PlayerTradeWindow);
		
		mUseBlockHud = true;
		mIsAutoHide = true;

		// Black sprite at 75% opacity that starts at -100,-100 and spans 1000 units, so it dims
		// the whole 800x480 area around the window.
		Sprite d = new Sprite(-100, -100, 1000, 1000, getTexture("White"));
		d.setColor(0, 0, 0);
		attachChild(d);
		d.setAlpha(0.75f);
		
		mWindow = new Sprite(0, 90, 500, 420, getTexture("Window"));
		// Centers the 500x420 window: 400-250 gives x 150, and 240-210 gives y 30.
		mWindow.setPosition(400 - mWindow.getWidth() / 2, 240 - mWindow.getHeight() / 2);
		attachChild(mWindow);
		
		YoText t = new YoText(82, 94, "White20", "直接主持交易");
		mWindow.attachChild(t);
		t = new YoText(82, 129, "White20", "或者輸入對方交易ID加入交易");
		mWindow.attachChild(t);
		
		YoButton b = new YoButton(mScene, 295, 80, getTexture("Button")) {
			public void init() {
				new YoText(this, "White20", "主持交易").setColor(0, 0, 0);
			}
			
			public void onClickedEvent() {
				_updateID();
				hide();
				
				PlayerTradeClient.getInstance().reconnect(new GameClient.IConnectHandler() {
					@Override
					public void onConnect(YoClient c) {
						// mRoomID is read when the connection completes, not at click time. With
						// 0, a "b" message carries only the name and account; otherwise a "p"
						// message also carries the room ID.
						if (mRoomID == 0)
							c.sendMesg("b!" + MainPlayer.getInstance().mPlayerData.getName() + "!" + CmdList.mBase.getFullAccount());
						else
							c.sendMesg("p!" + mRoomID + "!" + MainPlayer.getInstance().mPlayerData.getName() + "!" + CmdList.mBase.getFullAccount());
					}
				});
			}
		};
		mWindow.attachChild(b);
		
		for (int i = 0 ; i < 10; ++i) {
			final int index = i;
			// Lays out five digits per row, 66 units apart: digit 7 lands at x 80+2*66=212, y
			// 195+66=261.
			b = new YoButton(mScene, (i % 5) * 66 + 80, (i / 5) * 66 + 195, getTexture("NumBtn" + i)) {
				public void onClickedEvent() {
					playSound("Click");
					
					// Appends the pressed digit and caps the result at 99999; e.g. 12345 then 6
					// gives 123456, clamped to 99999. The value before multiplying is at most
					// 99999, so the int cannot overflow.
					mRoomID *= 10;
					mRoomID += index;
					if (mRoomID >= 99999)
						mRoomID = 99999;
					
					_updateID();
				}
			};
			mWindow.attachChild(b);
		}
		
		b = new YoButton(mScene, 430, 12, getTexture("CloseBtn")) {
			public void onClickedEvent() {
				hide();
				mRoomID = 0;
			}
		};
		mWindow.attachChild(b);
		
		b = new YoButton(mScene, 90, 350, getTexture("Button")) {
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
		
		mOkBtn = new YoButton(mScene, 280, 350, getTexture("Button")) {
			public void init() {
				new YoText(this, "White20", "加入交易").setColor(0, 0, 0);
			}
			
			public void onClickedEvent() {
				hide();
				
				OkWindow.getInstance().setText("加入交易中", "請稍候...");
				OkWindow.getInstance().show();
				
				// The scene receives the ID as a string before reconnect is called.
				PlayerTradeScene.getInstance().setRoomId(mRoomID + "");
				PlayerTradeClient.getInstance().reconnect(new GameClient.IConnectHandler() {
					@Override
					public void onConnect(YoClient c) {
						c.sendMesg("f!" + mRoomID + "!" + MainPlayer.getInstance().mPlayerData.getName() + "!" + CmdList.mBase.getFullAccount());
					}
				});
			}
		};
		mOkBtn.setScale(1.2f);
		mWindow.attachChild(mOkBtn);
		
		mRoomNumber = new YoSpriteText(0, 160, "n", 30);
		mWindow.attachChild(mRoomNumber);
		_updateID();
		
		mBlockBg = new YoButton(mScene, 0, 0, 800, 480, getTexture("White"));
		attachChild(mBlockBg);
		mBlockBg.setAlpha(0f);
	}
	
	final void _updateID() {
		mRoomNumber.setText(mRoomID + "");
		// Re-centers the number inside the window after each change: x = (500 - text width) / 2.
		mRoomNumber.setPosition((mWindow.getWidth() - mRoomNumber.getWidth()) / 2, mRoomNumber.getY());
	}
	
	@Override
	public void show() {
		// Each opening starts from an empty entry, shown as 0.
		mRoomID = 0;
		_updateID();
		super.show();
		mBlockBg.setTouchAreaEnabled(false);
		mBlockBg.setTouchAreaEnabled(true);
	}

}
