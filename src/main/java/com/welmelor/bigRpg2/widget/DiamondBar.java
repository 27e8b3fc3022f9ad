/*
 * Shows the warehouse diamond count on a bar, with a plus button that plays a click sound and
 * opens the buy-diamond HUD. The displayed number changes only through update. The button arranges
 * for update to run when that HUD hides, so a purchase there shows up on the bar without the scene
 * refreshing it.
 */
package com.welmelor.bigRpg2.widget;

import com.welmelor.bigRpg2.hud.BuyDiamondHud;
import com.welmelor.bigRpg2.item.Warehouse;
import com.welmelor.lib.YoActivity;
import com.welmelor.lib.YoScene;
import com.welmelor.lib.util.widget.YoButton;
import com.welmelor.lib.util.widget.YoSpriteText;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.sprite.Sprite;

/**
 * 鑽石條
 * 
 */
public final class DiamondBar extends Entity {

	/** 基本東西 */
	YoActivity mBase = YoActivity.mBaseActivity;

	/** 鑽石數字 */
	YoSpriteText mText;

	public DiamondBar( float x, YoScene scene ) {
		super( x, 8f );

		// 底圖
		Sprite baseBar = new Sprite( 0, 0, mBase.getTexture( "TokenBar" ) );
		this.attachChild( baseBar );

		// Text
		mText = new YoSpriteText( 52, 8, "n", 30, "" + Warehouse.getInstance().getDiamond() );
		// Attaching the text to the sprite makes its (52, 8) position relative to the bar image.
		baseBar.attachChild( mText );

		// +鑽石按鈕
		YoButton plusBtn = new YoButton( scene, 174, 7, mBase.getTexture( "PluaBtn" ) ) {

			@Override
			public void onClickedEvent() {
				DiamondBar.this.mBase.playSound( "Click" );
				// 呼叫 HUD
				BuyDiamondHud.getInstance().mHandler = new BuyDiamondHud.IBuyDiamondHudHandler() {

					@Override
					public void onHideEvent() {
						DiamondBar.this.update();
					}
				};
				BuyDiamondHud.getInstance().show();
			}
		};
		this.attachChild( plusBtn );
	}

	public final void update() {
		// The count is read from Warehouse each time, so the displayed value can be behind until
		// this is called.
		mText.setText( "" + Warehouse.getInstance().getDiamond() );
	}
}
