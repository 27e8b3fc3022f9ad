/*
 * Drives the timed visibility for Emotion. When a face's or the silence group's delay starts, the
 * bubble and that entity are shown; when it finishes, both are hidden again.
 */
package com.welmelor.bigRpg2;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.util.modifier.IModifier;

public final class EmotionModifierListener implements IEntityModifier.IEntityModifierListener{
	final Emotion emotion;
	
	public EmotionModifierListener(Emotion emotion){
		this.emotion = emotion;
	}
	
	@Override
	public final void onModifierFinished(IModifier<IEntity> modifier, IEntity entity) {
		emotion.mBubble.setVisible(false);
		entity.setVisible(false);
	}
	@Override
	public final void onModifierStarted(IModifier<IEntity> modifier, IEntity entity) {
		emotion.mBubble.setVisible(true);
		entity.setVisible(true);
	}
}
