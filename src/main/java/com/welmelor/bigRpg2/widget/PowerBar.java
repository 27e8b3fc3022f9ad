/*
 * Shows the main player's power as "current\max" on a bar, with a plus button that offers to
 * refill power for one diamond. A click first checks whether power is below max. If it is full, an
 * OK window reports that. Otherwise a yes/no window asks for confirmation. On yes, if the bag has
 * no diamonds, an OK window leads on to the buy-diamond HUD; otherwise one diamond is spent and
 * power is restored. After a purchase, the village scene HUD is refreshed.
 */
package com.welmelor.bigRpg2.widget;

import com.welmelor.bigRpg2.R;
import com.welmelor.bigRpg2.character.player.MainPlayer;
import com.welmelor.bigRpg2.hud.BuyDiamondHud;
import com.welmelor.bigRpg2.hud.OkWindow;
import com.welmelor.bigRpg2.hud.Window;
import com.welmelor.bigRpg2.hud.YesNoWindow;
import com.welmelor.bigRpg2.item.Bag;
import com.welmelor.bigRpg2.scene.VillageScene;
import com.welmelor.lib.YoActivity;
import com.welmelor.lib.YoScene;
import com.welmelor.lib.util.widget.YoButton;
import com.welmelor.lib.util.widget.YoSpriteText;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.sprite.Sprite;

/**
 * 能量條
 * 
 */
public final class PowerBar extends Entity {

	/** 基本東西 */
	YoActivity mBase = YoActivity.mBaseActivity;

	/** 能量值 */
	YoSpriteText mText;

	public PowerBar( YoScene scene ) {
		super( 465, 8 );

		// 底圖
		Sprite baseBar = new Sprite( 0, 0, YoActivity.mBaseActivity.getTexture( "PowerBar" ) );
		this.attachChild( baseBar );

		// Text
		mText = new YoSpriteText( 52, 8, "n", 30, "0\\0" );
		baseBar.attachChild( mText );

		// + power 按鈕
		this.attachChild( new YoButton( scene, 179, 9, mBase.getTexture( "PluaBtn" ) ) {

			@Override
			public void onClickedEvent() {
				PowerBar.this.mBase.playSound( "Click" );

				// 如果能量未滿
				if( MainPlayer.getInstance().getPower() < MainPlayer.getInstance().getMaxPower() ) {
					// 呼叫 YesNoWindow
					YesNoWindow.getInstance().setText( "恢復能量", "花費1鑽石 恢復能量嗎?" );
					YesNoWindow.IYesNoWindowEvent temp = new YesNoWindow.IYesNoWindowEvent() {

						@Override
						public void onYesClicked( Window hud ) {
							// The confirm window is closed before either branch runs, so the OK
							// window or purchase result shows on its own.
							YesNoWindow.getInstance().hide();

							// 如果鑽石 <= 0
							if( Bag.getInstance().getDiamond() <= 0 ) {
								OkWindow.getInstance().setText( "鑽石不足!", "鑽石可以透過Y幣購買喔" );
								OkWindow.getInstance().show( new OkWindow.IOkWindowEvent() {

									@Override
									public void onOkClicked() {
										PowerBar.this.mBase.playSound( "Click" );
										OkWindow.getInstance().hide();
										// 呼叫 鑽石購買HUD
										BuyDiamondHud.getInstance().setHideHandler( new BuyDiamondHud.IBuyDiamondHudHandler() {

											@Override
											public void onHideEvent() {
												// When the buy-diamond HUD closes, the village scene
												// HUD is refreshed so new diamonds show. Power is
												// not refilled here, so the player has to press plus
												// again.
												VillageScene.getInstance().updatHudInfo();
											}
										} );
										BuyDiamondHud.getInstance().show();
									}
								} );
							} else {// 購買能量
								PowerBar.this.mBase.playSound( "Buy" );

								// The diamond is taken before power is changed. The call passes
								// the full max value as the amount, so an empty bar is refilled in
								// one step.
								Bag.getInstance().modifyDiamond( -1 );
								MainPlayer.getInstance().modifyPower( MainPlayer.getInstance().getMaxPower() );
								// This refresh goes through VillageScene rather than this bar's
								// update, so the bar shows the new value only if that scene
								// refreshes it.
								VillageScene.getInstance().updatHudInfo();
							}
						}

						@Override
						public void onNoClicked( Window hud ) {
							PowerBar.this.mBase.playSound( "Click" );
							YesNoWindow.getInstance().hide();
						}
					};
					YesNoWindow.getInstance().show( temp );
				} else {
					// 能量全
					OkWindow.getInstance().setText( "", YoActivity.mBaseActivity.getRString( R.string.FullPower ) );
					OkWindow.getInstance().show();
				}
			}

		} );
	}

	public final void update() {
		// This matches the "current\max" format of the placeholder; the doubled backslash in
		// source yields one backslash on screen.
		mText.setText( MainPlayer.getInstance().getPower() + "\\" + MainPlayer.getInstance().getMaxPower() );
	}

}
