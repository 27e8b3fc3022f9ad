/*
 * Builds a bubble entity that holds ten face sprites (Face0 to Face9) and a three-dot silence
 * group, all hidden at first. setEmotion picks one face, or the silence group for type 9, and
 * attaches a 1.2 s DelayModifier. Its EmotionModifierListener shows the bubble and that entity
 * when the delay starts and hides them when it ends. The previous face and the silence group are
 * cleared and hidden first, so only one is shown at a time.
 */
package com.welmelor.bigRpg2;

import com.welmelor.lib.YoActivity;

import java.util.ArrayList;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.modifier.DelayModifier;
import org.anddev.andengine.entity.sprite.Sprite;

public final class Emotion extends Entity{
	public ArrayList<Sprite> mEmotions;
	public Sprite mBubble;
	public Sprite mCurrentEmtion;
	
	public SilenceSprite mSilence;
	
	public Emotion(){
		mEmotions = new ArrayList<Sprite>();
		mBubble = new Sprite(0, 0, YoActivity.mBaseActivity.getTexture("FaceBox"));
		attachChild(mBubble);
		mBubble.setVisible(false);

		Sprite tmp;
		for (int i = 0; i < 10; i++){
			tmp = new Sprite(0, 0, YoActivity.mBaseActivity.getTexture("Face" + i));
			attachChild(tmp);
			mEmotions.add(tmp);
			tmp.setVisible(false);
		}
		// Default so the first setEmotion call has a face to clear.
		mCurrentEmtion = mEmotions.get(0);
		
		mSilence = new SilenceSprite();
		attachChild(mSilence);
		mSilence.setVisible(false);
	}
	
	/**
	 * Shows face "type" in the bubble for 1.2 s; type 9 shows the three-dot silence.
	 */
	public final void setEmotion(int type){
		// The old delay is removed here instead of being left to finish, so the old face and the
		// silence group are hidden directly.
		mCurrentEmtion.clearEntityModifiers();
		mCurrentEmtion.setVisible(false);
		mSilence.clearEntityModifies();
		mSilence.setVisible(false);
		
		if (type == 9){
			mSilence.registerEntityModifier(new DelayModifier(1.2f, new EmotionModifierListener(this)));
		}else{
			// Type must be 0 to 8 here; any other value outside 0 to 9 throws
			// IndexOutOfBoundsException.
			mCurrentEmtion = mEmotions.get(type);
			mCurrentEmtion.registerEntityModifier(new DelayModifier(1.2f, new EmotionModifierListener(this)));
		}
	}
	
	public final class SilenceSprite extends Entity{
		public ArrayList<Sprite> mSilenceList;
		
		public SilenceSprite(){
			mSilenceList = new ArrayList<Sprite>();
			
			Sprite tmp;
			for (int i = 0; i < 3; i++){
				tmp = new Sprite(0, 0, YoActivity.mBaseActivity.getTexture("Face9"));
				attachChild(tmp);
				// Lays the dots in a row with a 5-pixel gap: for a 20-wide texture, x is 0, 25 and
				// 50.
				tmp.setPosition(i*(tmp.getWidth() + 5), 0);
				mSilenceList.add(tmp);
			}
		}
		
		/**
		 * Clears the group's own modifiers and each dot's, so setEmotion cancels everything the
		 * silence group holds.
		 */
		public final void clearEntityModifies() {
			super.clearEntityModifiers();
			for (Sprite spr : mSilenceList)
				spr.clearEntityModifiers();
		}
	}
}
