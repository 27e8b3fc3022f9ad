/*
 * Shows the main player's ability points as text over a bar texture at a fixed screen position.
 * The number is read when the bar is built and again only when update is called, so callers must
 * call update after points change.
 */
package com.welmelor.bigRpg2.widget;

import com.welmelor.bigRpg2.character.player.MainPlayer;
import com.welmelor.lib.YoActivity;
import com.welmelor.lib.util.widget.YoSpriteText;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.sprite.Sprite;

/**
 * Ability條
 * 
 */
public final class AbilityBar extends Entity {

	public YoSpriteText mText;

	public AbilityBar() {
		super( 458f + 2, 3f + 2 );

		Sprite baseBar = new Sprite( 0, 0, YoActivity.mBaseActivity.getTexture( "AbilityBar" ) );
		this.attachChild( baseBar );

		// The text is attached to the bar sprite rather than to this entity, so its offset is
		// measured from the sprite's corner.
		mText = new YoSpriteText( 65, 10, "n", 30, MainPlayer.getInstance().getAbilityPoint() + "" );
		baseBar.attachChild( mText );
	}

	public final void update() {
		mText.setText( MainPlayer.getInstance().getAbilityPoint() + "" );
	}
}
