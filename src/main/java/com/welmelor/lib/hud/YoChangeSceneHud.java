/*
 * Singleton HUD layer that hides scene changes behind a black fade. The public enter and exit
 * calls pass to the handler held in mHandler. The default handler attaches a large black sprite on
 * its first use, fades it out on enter or in on exit over 0.15 s, and calls the listener when a
 * timer of the same length fires. When the handler is disabled, it skips the effect and calls the
 * listener at once.
 */
package com.welmelor.lib.hud;

import com.welmelor.lib.util.tool.YoTimer;

import org.anddev.andengine.entity.modifier.AlphaModifier;
import org.anddev.andengine.entity.sprite.Sprite;

public final class YoChangeSceneHud
	extends YoHud
{

	static YoChangeSceneHud instance;
	public static YoChangeSceneHud getInstance( )
	{
		if ( instance == null )
		{
			instance = new YoChangeSceneHud( );
		}
		return instance;
	}

	YoChangeSceneHud( )
	{
		super( "ChangeSceneHud", 2000 );
	}

	public abstract class IChangeSceneHandler
	{
		boolean mIsEnabled;

		/**
		 * init runs from this constructor, before any subclass field initializers; the default
		 * handler declares its fields without initializers, so the values init sets are kept.
		 */
		public IChangeSceneHandler( )
		{
			mIsEnabled = true;

			init( );
		}

		public void init( )
		{}

		public abstract void onEnterScene( YoHud yoHud, IEffectListener listener );
		public abstract void onExitScene( YoHud yoHud, IEffectListener listener );
	}

	public interface IEffectListener
	{
		public void onEffectFinished( );
	}

	IChangeSceneHandler mHandler = new IChangeSceneHandler( ) {
		Sprite mBlack;
		boolean mInit;

		@Override
		public void init( )
		{
			// A 2000 x 2000 sprite placed at (-500, -500) covers the screen with room to spare.
			mBlack = new Sprite( -500, -500, 2000, 2000,
					mBase.getTexture( "_black" ) );

			mInit = false;
		}

		@Override
		public void onEnterScene( YoHud yoHud, final IEffectListener listener )
		{
			if ( !mIsEnabled )
			{
				if ( listener != null )
				{
					listener.onEffectFinished( );
				}
				return;
			}

			// The sprite is attached to the hud passed in, only on the first call; enter and exit
			// share the same flag.
			if ( !mInit )
			{
				yoHud.attachChild( mBlack );
				mInit = true;
			}

			mBlack.clearEntityModifiers( );
			// Enter fades from opaque to clear, revealing the new scene.
			mBlack.registerEntityModifier( new AlphaModifier(
					0.15f,
					1f,
					0f ) );

			// The timer length matches the fade, so the listener hears back when the screen is
			// fully revealed.
			new YoTimer(
					0.15f,
					false ) {

				@Override
				public void onTimePassed( )
				{
					stop( );
					if ( listener != null )
						listener.onEffectFinished( );
				}
			}.start( );
		}

		@Override
		public void onExitScene( YoHud yoHud, final IEffectListener listener )
		{
			if ( !mIsEnabled )
			{
				if ( listener != null )
				{
					listener.onEffectFinished( );
				}
				return;
			}

			if ( !mInit )
			{
				yoHud.attachChild( mBlack );
				mInit = true;
			}

			mBlack.clearEntityModifiers( );
			// Exit fades from clear to opaque, covering the old scene before the switch.
			mBlack.registerEntityModifier( new AlphaModifier(
					0.15f,
					0f,
					1f ) );

			new YoTimer(
					0.15f,
					false ) {

				@Override
				public void onTimePassed( )
				{
					stop( );
					if ( listener != null )
						listener.onEffectFinished( );
				}
			}.start( );
		}

	};

	public void onEnterScene( IEffectListener listener )
	{
		mHandler.onEnterScene( this, listener );
	}

	public void onExitScene( IEffectListener listener )
	{
		mHandler.onExitScene( this, listener );
	}
}
