/*
 * Singleton HUD layer that draws a fixed 480 x 80 house banner sprite and places it inside the
 * camera according to the activity's ad gravity and offsets. The position is worked out on
 * construction and again on every show, so a change to the activity's ad position takes effect the
 * next time the layer appears.
 */
package com.welmelor.lib.hud;

import android.view.Gravity;

import com.welmelor.lib.YoActivity;

import org.anddev.andengine.entity.sprite.Sprite;

public final class YoBannerAd
	extends YoHud
{
	static YoBannerAd instance;
	Sprite mYoAd;
	YoActivity mBase = YoActivity.mBaseActivity;
	int CAMERA_HEIGHT;
	int CAMERA_WIDTH;

	public static YoBannerAd getInstance( )
	{
		if ( instance == null )
		{
			instance = new YoBannerAd( );
		}
		return instance;
	}

	YoBannerAd( )
	{
		super( "YoAd", 9999 );
		CAMERA_HEIGHT = mBase.getCameraHeight( );
		CAMERA_WIDTH = mBase.getCameraWidth( );

		mYoAd = new Sprite( 0, 0, 480, 80, getTexture( "_YoAd" ) );
		attachChild( mYoAd );

		updateAdPosition( );
	}

	public void updateAdPosition( )
	{
		float bannerTop, bannerLeft;
		bannerTop = bannerLeft = 0;

		// In Android Gravity, TOP and BOTTOM both contain the CENTER_VERTICAL bit, and LEFT and
		// RIGHT both contain CENTER_HORIZONTAL, so the edge tests must come before the center
		// tests. If no flag on an axis matches, that coordinate stays 0.
		int adPos = mBase.getAdPosition( );

		// 垂直排版
		if ( ( adPos & Gravity.BOTTOM ) == Gravity.BOTTOM )
		{
			// With an 800-high camera and the 80-high sprite, BOTTOM gives a top of 720 and
			// CENTER_VERTICAL gives 360.
			bannerTop = CAMERA_HEIGHT - mYoAd.getHeight( );
		}
		else if ( ( adPos & Gravity.TOP ) == Gravity.TOP )
		{
			bannerTop = 0;
		}
		else if ( ( adPos & Gravity.CENTER_VERTICAL ) == Gravity.CENTER_VERTICAL )
		{
			bannerTop = ( CAMERA_HEIGHT - mYoAd.getHeight( ) ) / 2;
		}

		//水平排版
		if ( ( adPos & Gravity.RIGHT ) == Gravity.RIGHT )
		{
			bannerLeft = CAMERA_WIDTH - mYoAd.getWidth( );
		}
		else if ( ( adPos & Gravity.LEFT ) == Gravity.LEFT )
		{
			bannerLeft = 0;
		}
		else if ( ( adPos & Gravity.CENTER_HORIZONTAL ) == Gravity.CENTER_HORIZONTAL )
		{
			bannerLeft = ( CAMERA_WIDTH - mYoAd.getWidth( ) ) / 2;
		}

		// Offsets are added after the gravity placement, so they nudge the banner from its aligned
		// spot.
		bannerTop += mBase.getAdTopOffset( );
		bannerLeft += mBase.getAdLeftOffset( );
		mYoAd.setPosition( bannerLeft, bannerTop );
	}

	@Override
	public void show( )
	{
		updateAdPosition( );
		super.show( );
	}
}
