/*
 * Keeps one shared scene that shows a background image stretched over the whole camera while
 * another scene is being prepared, and holds back Back and Menu presses so the user cannot leave
 * it. init builds the single instance on its first call, and later calls return that instance
 * unchanged, ignoring their argument. getInstance returns null until init has run, so init must
 * come first; YoLogoScene does this when the activity enables the loading scene.
 */
package com.welmelor.lib;

import android.view.KeyEvent;

import org.anddev.andengine.entity.scene.background.SpriteBackground;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

/**
 * 유저에게 로딩과정을 인식시켜야 하는 화면에서 사용한다.<br>
 */
public final class YoLoadingScene extends YoScene {
    
    /**
     * Set only by init and never reset in this class, so the atlas loaded by the constructor stays
     * loaded.
     */
    private static YoLoadingScene instance = null;
    
    public static YoLoadingScene init(final YoActivity baseActivity) {
        if(instance == null){
            instance = new YoLoadingScene(baseActivity);
        }
        return instance;
    }
    
    public static YoLoadingScene getInstance() {
        return instance;
    }
    
    BitmapTextureAtlas mLoadingAtlas;
    TextureRegion mLoadingTexture;
    
    private YoLoadingScene(final YoActivity baseActivity){
        super(baseActivity);
        mLoadingAtlas = new BitmapTextureAtlas(256, 256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        // The region is cut from the atlas origin (0, 0), so the image must fit within the 256x256
        // atlas.
        mLoadingTexture = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mLoadingAtlas, baseActivity, "loadingBg.png", 0, 0);
        
        YoActivity.ENGINE.getTextureManager().loadTextures(mLoadingAtlas);
        SpriteBackground bg = new SpriteBackground(new Sprite(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT, mLoadingTexture));
        mScene.setBackground(bg);
    }
    
    @Override
    public final void loadScene() {
    }
    
    @Override
    public final boolean onKeyDown(final int pKeyCode, final KeyEvent pEvent) {
        switch (pKeyCode) {
        case KeyEvent.KEYCODE_BACK:
            // Only the press is consumed; the matching ACTION_UP falls through to return false, so
            // the caller still receives it.
            if (pEvent.getAction() == KeyEvent.ACTION_DOWN) {
                // 로딩화면에서는 Back 버튼 터치시 아무일도 일어나지 않게.
                return true;
            }
            break;
        case KeyEvent.KEYCODE_MENU:
            if (pEvent.getAction() == KeyEvent.ACTION_DOWN) {
                // 로딩화면에서는 Menu 버튼 터치시 아무일도 일어나지 않게.
                return true;
            }
            break;
        default:
            break;
        }
        // Any other key returns false, leaving the caller to handle it.
        return false;
    }
    
}
