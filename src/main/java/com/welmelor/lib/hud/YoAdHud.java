/*
 * Full-screen house-ad overlay, kept as a lazily created singleton HUD layer. Building its content
 * waits for YoInfoGrabber to deliver icon textures and package names; that callback assembles a
 * dark backdrop, a title row, a download and exit row, a large promo image and six small icons,
 * then sets mIsYoAdReady. show hides the game's own ad banner and animates the pieces in: the
 * promo image bounces open, the top and bottom rows slide apart, and the icons pop up one after
 * another. hide restores the banner and returns every piece to its collapsed start pose. show
 * reads the fields the callback creates, so callers check isYoAdReady first.
 */
package com.welmelor.lib.hud;

import android.util.Log;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Item;
import com.google.analytics.tracking.android.Transaction;
import com.welmelor.lib.YoActivity;
import com.welmelor.lib.network.YoInfoGrabber;
import com.welmelor.lib.util.widget.YoButton;

import java.util.ArrayList;

import org.anddev.andengine.engine.options.EngineOptions;
import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.modifier.DelayModifier;
import org.anddev.andengine.entity.modifier.LoopEntityModifier;
import org.anddev.andengine.entity.modifier.MoveYModifier;
import org.anddev.andengine.entity.modifier.ScaleModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.util.modifier.ease.EaseBackIn;
import org.anddev.andengine.util.modifier.ease.EaseBounceOut;

public final class YoAdHud extends YoHud
{
	/**
	 * Created on the first getInstance call and reused after that.
	 */
	static YoAdHud instance;
	YoHudMgr mHudMgr = YoHudMgr.getInstance( );
	YoButton mBg;
	Entity mTopHolder, mBottomHolder;
	YoButton mDownload;
	YoButton mAdImg;
	ArrayList<YoButton> mIcons;
	int mIconCount;
	/**
	 * Tracked here instead of the base class's mIsShown; isVisible reports this flag.
	 */
	boolean mIsVisible;
	boolean mIsYoAdReady;

	public static YoAdHud getInstance( )
	{
		if ( instance == null )
		{
			instance = new YoAdHud( );
		}
		return instance;
	}

	YoAdHud( )
	{
		super( "Ad", 10000, false );
		mIsYoAdReady = false;

		Log.e( "YoAdHud", "new hud" );
		mIcons = new ArrayList<YoButton>( );

		// All view fields stay null until this callback runs. icons[0] is the promo image and
		// icons[1..6] are the small icons; packagenames[1] serves the promo and download buttons
		// and packagenames[i + 1] serves icon i, so both arrays need at least seven entries.
		YoInfoGrabber.getInstance( ).downloadLastestInfo(
				new YoInfoGrabber.ILoadInfoHandler( ) {

					@Override
					public void onLoadComplete( TextureRegion[] icons,
							final String[] packagenames )
					{
						// A 1000 x 1000 backdrop at (-100, -100) covers the whole screen, so a tap
						// anywhere outside the buttons closes the overlay.
						mBg = new YoButton( getScene( ), -100, -100, 1000,
								1000, mBase.getTexture( "_black" ) ) {

							@Override
							public void onClickedEvent( )
							{
								Log.e( "AdYud", "ad bg" );
								YoAdHud.this.hide( );
							}
						};
						attachChild( mBg );

						Entity AD_WINDOW = new Entity( );
						attachChild( AD_WINDOW );

						// Shifts the window 160 units along the long screen axis: down in
						// portrait, right in landscape.
						if ( YoActivity.getBaseActivity( )
								.getOrientation( ) == EngineOptions.ScreenOrientation.PORTRAIT )
						{
							AD_WINDOW.setPosition( 0, 160 );
						}
						else
						{
							AD_WINDOW.setPosition( 160, 0 );
						}

						// TOP
						mTopHolder = new Entity( 0, 58 );
						// The top row starts at y 58 and the bottom row at y 200; show slides them
						// to 0 and 336, and hide puts them back to these same values.
						AD_WINDOW.attachChild( mTopHolder );
						// BOTTOM
						mBottomHolder = new Entity( 0, 200 );
						AD_WINDOW.attachChild( mBottomHolder );

						Sprite AD_TITLE = new Sprite(
								0,
								0,
								mBase.getTexture( "_YoAdTop" ) );
						mTopHolder.attachChild( AD_TITLE );

						mDownload = new YoButton( getScene( ), 8, 0,
								mBase.getTexture( "_YoAdDown" ) )
						{
							@Override
							public void onClickedEvent( )
							{
								// Opens the market page for packagenames[1], then logs the click
								// to Google Analytics as a one-item transaction (unit price 1000,
								// quantity 1, category Click, affiliation YoAdClick).
								mBase.showMarketLink( packagenames[1] );

								// track the click with Google Analytics
								Transaction trans = new Transaction.Builder(
										"YoAd",
										1000 ).setAffiliation( "YoAdClick" )
										.setTotalTaxInMicros( 0 )
										.setShippingCostInMicros( 0 )
										.build( );

								Item trackItem = new Item.Builder(
										packagenames[1],
										packagenames[1],
										1000,
										1 )
										.setProductCategory( "Click" )
										.build( );
								trans.addItem( trackItem );

								GoogleAnalytics
										.getInstance( mBase.getApplicationContext( ) )
										.getTracker( "UA-00000000-1" )
										.trackTransaction( trans );
							}
						};

						mBottomHolder.attachChild( mDownload );

						final YoButton YoAdExit = new YoButton(
								getScene( ), 242, 0,
								mBase.getTexture( "_YoAdExit" ) )
						{
							@Override
							public void onClickedEvent( )
							{
								// The exit button calls the activity's onDestroy directly instead
								// of closing the overlay.
								YoActivity.mBaseActivity.onDestroy( );
							}
						};
						mBottomHolder.attachChild( YoAdExit );

						// The 460 x 221 promo image starts squashed to 1% height and hidden, ready
						// for the bounce-open in show.
						mAdImg = new YoButton(
								getScene( ),
								10,
								110,
								460,
								221,
								icons[0] ) {
							@Override
							public void onClickedEvent( )
							{
								mBase.showMarketLink( packagenames[1] );

								// track the click with Google Analytics
								Transaction trans = new Transaction.Builder(
										"YoAd",
										1000 ).setAffiliation( "YoAdClick" )
										.setTotalTaxInMicros( 0 )
										.setShippingCostInMicros( 0 )
										.build( );

								Item trackItem = new Item.Builder(
										packagenames[1],
										packagenames[1],
										1000,
										1 )
										.setProductCategory( "Click" )
										.build( );
								trans.addItem( trackItem );

								GoogleAnalytics
										.getInstance( mBase.getApplicationContext( ) )
										.getTracker( "UA-00000000-1" )
										.trackTransaction( trans );
							}
						};

						AD_WINDOW.attachChild( mAdImg );
						mAdImg.setScaleY( 0.01f );
						mAdImg.setVisible( false );

						YoButton adIcon;
						for ( int i = 0; i < 6; i++ )
						{
							final int index = i;
							// Icons sit in a row at y 405 with an 81-unit pitch: x = 1, 82, 163,
							// 244, 325 and 406 for i = 0 to 5.
							adIcon = new YoButton(
									getScene( ),
									81 * i + 1,
									405,
									icons[i + 1] ) {
								@Override
								public void onClickedEvent( )
								{
									// index is a final copy of i, so each icon's handler keeps its
									// own package name.
									mBase.showMarketLink( packagenames[index + 1] );

									// track the click with Google Analytics
									Transaction trans = new Transaction.Builder(
											"YoAd",
											1000 )
											.setAffiliation( "YoAdClick" )
											.setTotalTaxInMicros( 0 )
											.setShippingCostInMicros( 0 )
											.build( );

									Item trackItem = new Item.Builder(
											packagenames[index + 1],
											packagenames[index + 1],
											1000,
											1 )
											.setProductCategory( "Click" )
											.build( );
									trans.addItem( trackItem );

									GoogleAnalytics
											.getInstance( mBase.getApplicationContext( ) )
											.getTracker( "UA-00000000-1" )
											.trackTransaction( trans );
								}
							};
							AD_WINDOW.attachChild( adIcon );
							mIcons.add( adIcon );

							// Scaling about the bottom edge makes each icon grow upward from its
							// base line.
							adIcon.setScaleCenterY( adIcon.getHeight( ) );
							adIcon.setScaleY( 0.01f );
						}

						mBg.setTouchAreaEnabled( false );
						mBg.setTouchAreaEnabled( true );

						// Set last, so isYoAdReady turns true only after every field that show and
						// hide use has been assigned.
						mIsYoAdReady = true;
					}
				} );

	}

	public boolean isYoAdReady( )
	{
		return mIsYoAdReady;
	}

	@Override
	public void show( )
	{
		mIsVisible = true;

		// The game's own banner stays hidden while the overlay is up; hide turns it back on.
		mBase.setAdVisible( false );

		mAdImg.setVisible( true );

		// Clearing first stops a repeat show from stacking new animations on top of old ones.
		mAdImg.clearEntityModifiers( );
		mTopHolder.clearEntityModifiers( );
		mBottomHolder.clearEntityModifiers( );
		mDownload.clearEntityModifiers( );

		// Keeps x scale at 1 and grows y from 0 to 1 over 0.8 s with a bounce.
		mAdImg.registerEntityModifier( new ScaleModifier(
				0.8f,
				1,
				1,
				0,
				1,
				EaseBounceOut.getInstance( ) ) );

		mTopHolder.registerEntityModifier( new MoveYModifier(
				0.8f,
				58,
				0,
				EaseBounceOut.getInstance( ) ) );
		mBottomHolder.registerEntityModifier( new MoveYModifier(
				0.8f,
				200,
				336,
				EaseBounceOut.getInstance( ) ) );

		mIconCount = 0;
		for ( final YoButton adIcon : mIcons )
		{
			adIcon.setScaleY( 0 );
			adIcon.setVisible( true );

			// After a 0.6 s wait the download button pulses forever, 0.35 s from 0.95 to 1.05
			// scale and 0.35 s back.
			mDownload.registerEntityModifier( new SequenceEntityModifier(
					new DelayModifier( 0.6f ),
					new LoopEntityModifier(
							new SequenceEntityModifier(
									new ScaleModifier(
											0.35f,
											0.95f,
											1.05f ),
									new ScaleModifier(
											0.35f,
											1.05f,
											0.95f ) ) ) ) );

			// Staggered start: icon 0 begins at 0.45 s and icon 5 at 0.95 s, each then growing to
			// full height over 0.5 s.
			adIcon.registerEntityModifier( new SequenceEntityModifier(
					new DelayModifier( 0.45f + 0.1f * mIconCount ),
					new ScaleModifier(
							0.5f,
							1,
							1,
							0,
							1,
							EaseBackIn.getInstance( ) ) ) );
			mIconCount++;
		}

		mBg.setTouchAreaEnabled( false );
		mBg.setTouchAreaEnabled( true );

		// Runs after the animations are set up, so the layer appears with them already in place.
		super.show( );
	}

	@Override
	public void hide( )
	{
		mIsVisible = false;

		// During YoHud's constructor this hide runs too, so the game's banner is switched on while
		// this layer is being built.
		mBase.setAdVisible( true );

		super.hide( );

		// mTopHolder is null when hide runs from the base constructor or before the info callback,
		// so the reset is skipped then.
		if ( mTopHolder != null )
		{
			// Restores the exact start pose built in the callback, so the next show animates from
			// it.
			mAdImg.setVisible( false );
			mTopHolder.setPosition( 0, 58 );
			mBottomHolder.setPosition( 0, 200 );
			mAdImg.setScaleY( 0.01f );
			for ( final YoButton adIcon : mIcons )
			{
				adIcon.clearEntityModifiers( );
				adIcon.setScaleCenterY( adIcon.getHeight( ) );
				adIcon.setScaleY( 0.01f );
				adIcon.setVisible( false );
			}
		}
	}

	@Override
	public boolean isVisible( )
	{
		return mIsVisible;
	}
}
