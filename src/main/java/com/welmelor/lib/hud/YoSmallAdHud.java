/*
 * Shows a small banner for the main advertised game that slides down from above and slides back up
 * after ten seconds or when tapped. The constructor builds the banner only when an ad name is
 * known and that game is not installed. Otherwise mBg stays null, and show and hide act like the
 * plain layer. Each show and each tap records a Google Analytics transaction that names the ad.
 */
package com.welmelor.lib.hud;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Item;
import com.google.analytics.tracking.android.Transaction;
import com.welmelor.lib.YoActivity;
import com.welmelor.lib.network.YoInfoGrabber;
import com.welmelor.lib.util.tool.YoTimer;
import com.welmelor.lib.util.tool.YoWebImgLoader;
import com.welmelor.lib.util.widget.YoButton;

import org.anddev.andengine.entity.modifier.MoveYModifier;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.util.modifier.ease.EaseElasticIn;
import org.anddev.andengine.util.modifier.ease.EaseElasticOut;

public final class YoSmallAdHud extends YoHud{
	static YoSmallAdHud instance;
	
	/**
	 * Stays null when no ad was available at construction, and then show and hide only call the
	 * base layer.
	 */
	YoButton mBg;
	YoInfoGrabber mInfoGrabber = YoInfoGrabber.getInstance();
	/**
	 * Replaced on every banner show; the click handler stops it before hiding.
	 */
	YoTimer mHideTimer;
	
	public static YoSmallAdHud getInstance(){
		if(instance == null){
			instance = new YoSmallAdHud();
		}
		return instance;
	}
	
	YoSmallAdHud(){
		super("SmallAd", 10001);

		final String mainAdName = mInfoGrabber.getMainAdName();
		
		// Show Small ad if: Exist ad info && the advertised game isn't installed
		if(!mainAdName.equals("") && !YoActivity.getBaseActivity().isGameExist(mainAdName)){
			// Init bg
			mBg = new YoButton(mScene, 566, -100, getTexture("_YoNewAd")){
				@Override
				public void onClickedEvent() {
					mBase.showMarketLink(mainAdName);

					// Tagged YoAdClick with category ClickSmall, distinct from the YoAdShow and
					// ShowSmall pair that show records.
					Transaction clickEvent = new Transaction.Builder("YoAd", 1000).
							setAffiliation("YoAdClick").
							setTotalTaxInMicros(0).
							setShippingCostInMicros(0).
							build();
					clickEvent.addItem(new Item.Builder(mainAdName, mainAdName, 1000, 1)
											.setProductCategory("ClickSmall").
											build());
					GoogleAnalytics.getInstance(mBase.getApplicationContext())
									.getTracker("UA-00000000-0")
									.trackTransaction(clickEvent);
					
					mHideTimer.stop();
					YoSmallAdHud.this.hide();
				}}; attachChild(mBg);
			// Right-aligns the banner to the camera width, replacing the x of 566 given to the
			// constructor.
			mBg.setPosition(YoActivity.getBaseActivity().getCameraWidth() - mBg.getWidth(), -100);
			YoWebImgLoader.getInstance().setSaveFileFolder("Share");
			YoWebImgLoader.getInstance().setTextureSize(128, 128);
			// The icon is loaded from the ad name plus .png and attached to the banner at 14,10,
			// so it moves with the banner.
			Sprite icon = new Sprite(14, 10, YoWebImgLoader.getInstance().loadTexture(mainAdName + ".png")); mBg.attachChild(icon);
			// Called at construction, so getInstance alone starts the slide-in.
			show();
		}
	}
	
	@Override
	public void show() {

		// Show menu
		if (mBg == null)
			super.show();

		else {
			// Reads the ad name again rather than using the value captured in the constructor.
			String iconName = mInfoGrabber.getMainAdName();

			// GA
			Transaction myTrans = new Transaction.Builder("YoAd", 1000).
					setAffiliation("YoAdShow").
					setTotalTaxInMicros(0).
					setShippingCostInMicros(0).
					build();
			myTrans.addItem(new Item.Builder(iconName, iconName, 1000, 1)
											.setProductCategory("ShowSmall").
											build());
			GoogleAnalytics.getInstance(YoActivity.getBaseActivity().getApplicationContext())
							.getTracker("UA-00000000-0")
							.trackTransaction(myTrans);

			// Animation
			mBg.registerEntityModifier(
					new MoveYModifier(0.8f, -100, 0, EaseElasticOut.getInstance()));

			super.show();
			
			// A new ten-second timer is made on each show and hides the banner when it fires.
			mHideTimer = new YoTimer(10f){
				@Override
				public void onTimePassed() {
					super.stop();
					hide();
				}
			}; mHideTimer.start();
		}
	}
	
	@Override
	public void hide(){
		if(mBg == null){
			super.hide();
		} else {
			// Slides the banner up over 0.8 s; the layer itself is hidden one second later, after
			// the slide has had time to finish.
			mBg.registerEntityModifier(new MoveYModifier(0.8f, 0, -100, EaseElasticIn.getInstance()));
			
			new YoTimer(1){
				@Override
				public void onTimePassed() {
					super.stop();
					// Hide menu layer
					YoSmallAdHud.super.hide();
				}
			}.start();
		}
	}
}
