/*
 * Shows the warehouse gold amount as text over a bar texture at the given position. The value is
 * read once at construction and again whenever update is called.
 */
package com.welmelor.bigRpg2.widget;

import com.welmelor.bigRpg2.item.Warehouse;
import com.welmelor.lib.YoActivity;
import com.welmelor.lib.util.widget.YoSpriteText;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.sprite.Sprite;

/**
 * 金錢條
 * 
 */
public final class GoldBar extends Entity {

	/** 金錢數字 */
	YoSpriteText mText;


	public GoldBar( float x, float y ) {
		super( x, y );
		// 底圖
		Sprite baseBar = new Sprite( 0, 0, YoActivity.mBaseActivity.getTexture( "GoldBar" ) );
		this.attachChild( baseBar );

		// Text
		mText = new YoSpriteText( 52, 10, "n", 30, "" + Warehouse.getInstance().getGold() );
		baseBar.attachChild( mText );
	}

	public final void update() {
		// The gold is re-read from Warehouse each call, because the text does not follow gold
		// changes by itself.
		mText.setText( "" + Warehouse.getInstance().getGold() );
	}
}
