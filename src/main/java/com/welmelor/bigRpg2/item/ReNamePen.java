/*
 * Implements a one-use rename pen. Using it takes one pen from the Bag and opens the YoInputWindow
 * activity. The listener it registers there cleans the typed text, or falls back to the start of
 * the account name if nothing is left. It then writes the result to the player data, the "id" save
 * file and the CharScene name text, and sets the SaveKeyMgr change-name flag.
 */
package com.welmelor.bigRpg2.item;

import android.content.Intent;

import com.welmelor.bigRpg2.SaveKeyMgr;
import com.welmelor.bigRpg2.character.player.MainPlayer;
import com.welmelor.bigRpg2.scene.CharScene;
import com.welmelor.lib.YoActivity;
import com.welmelor.lib.input.YoInputWindow;
import com.welmelor.lib.input.YoTextInputListener;
import com.welmelor.lib.util.save.YoSaveFile;

import org.anddev.andengine.entity.text.ChangeableText;

public final class ReNamePen extends UsableItem{
	
	ChangeableText mUserID;
	String mNickName = "", mPlayerAccount = ""; 
	YoActivity mBase = YoActivity.getBaseActivity();	
	
	public ReNamePen(){
		super(60006);		
		
		// Amount and max stack are both set to 1, so each pen occupies its own bag slot.
		mAmount._generateCheckValue(1);		
		mMaxStack._generateCheckValue(1);
		
		mIsTradable = false;
	}
	
	@Override
	public final void use(){		
		// The pen is removed as soon as use begins, before any name has been typed.
		Bag.getInstance().reduceItem(this, 1);
		
		Intent intent = new Intent();
		
		mNickName = "";
		mUserID = new ChangeableText(80, 100, mBase.getFont("White20"), mNickName, 15);
		mUserID.setColor(0, 0, 0);
		mPlayerAccount = mBase.getAccount();
		
		YoInputWindow.setInputDetail("中文7字 英文14字", mUserID);
		
		int _fixLength;
		// Caps the fallback name at 14 characters, matching the textbox limit. For example, a
		// 20-character account gives 14 and a 9-character one gives 9, so the substring below
		// stays in range.
		_fixLength = mPlayerAccount.length() > 14 ? 14 : mPlayerAccount.length();
		
		YoInputWindow.setTextboxDetail(mNickName, 14);
		YoInputWindow.setInputListener(new YoTextInputListener() {
			
			@Override
			public void onTextInput(String pText) {
				// Strips colons, semicolons, at signs and spaces; for example "a b:c@" becomes
				// "abc".
				pText = pText.replaceAll(":", "").replaceAll(";", "").replaceAll("@", "").replaceAll(" ", "");
				
				// If the input held nothing but stripped characters, the account prefix is used as
				// the name.
				if(pText.equals("")){
					pText = mPlayerAccount.substring(0, _fixLength) + "";
					mUserID.setText(pText);
				}
				
				mUserID.setText(pText);
				mNickName = pText;
				
				MainPlayer.getInstance().mPlayerData.mName = mUserID.getText();
				
				YoSaveFile savefile = mBase.getSaveManager().getSaveFile("id");
				// The name is persisted under the character ID as the key, and save() writes the
				// file out.
				savefile.setString(MainPlayer.getInstance().getCharID() + "", mUserID.getText());
				savefile.save();
				
				CharScene.getInstance().updatePlayerNameText();
				
				SaveKeyMgr.getInstance().mIsChangeName = true;
			}
		});
		
		// The listener is registered before the activity starts, so the input window already has
		// it when text is submitted.
		intent.setClass(mBase, YoInputWindow.class);
		mBase.startActivity(intent);
	}
	
	@Override
	public final StackableItem getNewCopy() {
		return new ReNamePen();
	}
}
