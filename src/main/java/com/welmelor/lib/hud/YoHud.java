/*
 * Base class for named HUD layers. Each instance is an entity with its own background-less Scene,
 * registered with YoHudMgr under its name and z-index when it is built. show and hide flip
 * mIsShown, ask the manager to show or hide the layer by name, can also toggle the shared block
 * HUD and, while mAutoLoadRes is set, call the _loadRes and _unloadRes hooks. A new layer starts
 * hidden through a forced hide with auto-loading off, so the unload hook does not run then. The
 * remaining members forward textures, sounds, scene changes and strings to the base activity and
 * record texture packs to unload when the layer is cleared.
 */
package com.welmelor.lib.hud;

import com.welmelor.lib.YoActivity;

import java.util.ArrayList;

import org.anddev.andengine.engine.camera.hud.HUD;
import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

public class YoHud
	extends Entity
{
	protected final YoHudMgr mHudMgr = YoHudMgr.getInstance( );
	protected final HUD mHud = YoHudMgr.getInstance( ).getHud( );
	protected final YoActivity mBase = YoActivity.getBaseActivity( );

	protected final Scene mScene;
	protected final String mHudName;
	boolean mModalTouch = false;
	boolean mIsShown = false;
	protected boolean mIsAutoHide = false;
	protected boolean mUseBlockHud = false;

	boolean mAutoLoadRes = true;

	ArrayList<String> mPostUnloadTextureList = new ArrayList<String>( );

	Scene mParentScene;

	public YoHud( String layerName, int zIndex )
	{
		this( layerName, zIndex, false );
	}

	public YoHud( final String layerName, final int zIndex,
			final boolean modalTouch )
	{
		super( );

		mScene = new Scene( );
		mScene.setBackgroundEnabled( false );

		mHudName = layerName;

		setZIndex( zIndex );
		YoHudMgr.getInstance( ).addHudLayer( this );

		mModalTouch = modalTouch;

		// This hide dispatches to any subclass override, which runs before that subclass's own
		// field initializers and constructor body, so overrides must cope with fields that are
		// still unset.
		mIsShown = true;
		mAutoLoadRes = false;
		hide( );
		mAutoLoadRes = true;
	}

	public YoHud( final YoHudInfo yoHudInfo )
	{
		this( yoHudInfo.mName, yoHudInfo.mZIndex, yoHudInfo.mModalTouch );
	}


	protected void _loadRes( )
	{
		// Override
	}
	protected void _unloadRes( )
	{
		// Override
	}

	public final void loadRes( )
	{
		// A manual load switches auto handling off, so later show and hide calls leave resources
		// alone until unloadRes switches it back on.
		mAutoLoadRes = false;
		_loadRes( );
	}

	public final void unloadRes( )
	{
		mAutoLoadRes = true;
		_unloadRes( );
	}

	public final boolean isAutoHide( )
	{
		return mIsAutoHide;
	}

	public void onAutoHide( )
	{
		// Override
	}

	public final void detach( )
	{
		// Does nothing when no parent scene is recorded; otherwise it clears that scene's child
		// scene and forgets the parent.
		if ( mParentScene != null )
		{
			mParentScene.clearChildScene( );
			mParentScene = null;
		}
	}

	public final void setChildScene( final Scene pChildScene,
			final boolean pModalTouch )
	{
		// AndEngine's flags are modal draw, modal update and modal touch; here only touch can be
		// made modal.
		mScene.setChildScene( pChildScene, false, false, pModalTouch );
	}

	public final Scene getScene( )
	{
		return mScene;
	}

	public final String getName( )
	{
		return mHudName;
	}

	public void show( )
	{
		// The guard makes a repeat show a no-op, so the manager call and the resource load run
		// once per hidden-to-shown change.
		if ( !mIsShown )
		{
			mIsShown = true;

			if ( mUseBlockHud )
			{
				mHudMgr.showBlockHud( );
			}

			mHudMgr.showHudLayer( mHudName );

			// 自動loadRes
			if ( mAutoLoadRes )
			{
				_loadRes( );
			}
		}
	}

	public void hide( )
	{
		if ( mIsShown )
		{
			mIsShown = false;

			if ( mUseBlockHud )
			{
				mHudMgr.hideBlockHud( );
			}

			mHudMgr.hideHudLayer( mHudName );

			// 自動unloadRes
			if ( mAutoLoadRes )
			{
				// A NullPointerException from the unload hook is swallowed so the hide still
				// completes.
				try
				{
					_unloadRes( );
				}
				catch ( NullPointerException e )
				{
					// ignored
				}
			}
		}
	}

	public final TextureRegion getTexture( final String texName )
	{
		return mBase.getTexture( texName );
	}

	public final TiledTextureRegion getTiledTexture( final String texName )
	{
		return mBase.getTiledTexture( texName );
	}

	public final void playSound( final String soundName )
	{
		mBase.playSound( soundName );
	}

	public final void playMusic( final String soundName )
	{
		mBase.playMusic( soundName );
	}

	public final void toScene( final String sceneName )
	{
		mBase.toScene( sceneName );
	}

	public final String getRString( final int id )
	{
		return mBase.getRString( id );
	}

	public final void showWallet( )
	{
		// Falls back to the market page when the wallet app cannot be opened.
		if ( !mBase.openActivity( "yowallet" ) )
		{
			mBase.showMarketLink( "yowallet" );
		}
	}

	public final YoActivity.TextureCreator createNewTextureCreator_markUnload( String texXmlName )
	{
		YoActivity.TextureCreator texCreater = mBase.createNewTextureCreator( texXmlName );
		// The pack name is recorded so _clearHudAndTex can unload it later.
		mPostUnloadTextureList.add( texCreater.mTexturePackName );
		return texCreater;
	}

	protected final void _clearHud( )
	{
		// Children are detached on the engine update thread, while touch areas and update handlers
		// are cleared at once on the calling thread.
		mBase.runOnUpdateThread( new Runnable( ) {
			@Override
			public void run( )
			{
				detachChildren( );
			}
		} );

		mScene.clearTouchAreas( );
		mScene.clearUpdateHandlers( );
	}

	protected final void _clearHudAndTex( )
	{
		this._clearHud( );

		for ( String texName : mPostUnloadTextureList )
		{
			mBase.unloadTexturePack( texName );
		}

		// Emptying the list keeps the next clear from unloading the same packs again.
		mPostUnloadTextureList.clear( );
	}
}
