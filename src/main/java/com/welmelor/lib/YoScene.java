/*
 * Base class for each game screen: it wraps an AndEngine Scene (mScene) and caches the engine,
 * camera, camera size and save manager from the activity. Most methods delegate to the activity.
 * toScene does the main work: it looks up the target by name, stops temp timers, calls
 * onExitScene, can show the loading scene, records the new current scene, runs the target's
 * onEnterScene on the UI thread, and switches the engine to it 0.12 seconds later, optionally
 * wrapped in the change-scene HUD effect. The class also tracks the shown menu and the texture
 * packs marked for later unloading, and uses the Back key to toggle an ad.
 */
package com.welmelor.lib;

import android.util.Log;
import android.view.KeyEvent;

import com.gameanalytics.android.GameAnalytics;
import com.welmelor.lib.hud.YoAdHud;
import com.welmelor.lib.hud.YoChangeSceneHud;
import com.welmelor.lib.hud.YoHudMgr;
import com.welmelor.lib.util.save.YoSaveManager;
import com.welmelor.lib.util.tool.YoTimer;
import com.welmelor.lib.util.widget.YoMenuMgr;
import com.welmelor.lib.util.widget.YoMenuScene;

import java.util.ArrayList;
import java.util.HashMap;

import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.engine.camera.SmoothCamera;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

/**
 * 이 클래스의 하위 클래스들을 Scene 의 모체로 한다.<br>
 * Scene 한개한개의 담당자라 보면 된다.<br>
 */
public class YoScene {
    
    protected YoActivity mBaseActivity;
    protected Engine mEngine;
    protected SmoothCamera mCamera;
    /**
     * Read once at construction; later changes to the camera size are not reflected here.
     */
    protected final int CAMERA_WIDTH;
    protected final int CAMERA_HEIGHT;
    protected YoSaveManager mSaveManager;
    protected String mTAG;
    
    /** AndEngine 에서 기본으로 제공하는 Scene 이다. */
    public Scene mScene = new Scene() {
        @Override
        protected final void onManagedUpdate(final float pSecondsElapsed) {
            super.onManagedUpdate(pSecondsElapsed);
        }
    };
    
    protected YoMenuScene mCurrentMenu;
    
    ArrayList<BitmapTextureAtlas> mAtlasList = new ArrayList<BitmapTextureAtlas>();
    
    /**
     * Names of packs created through createNewTextureCreator_markUnload, held until
     * unloadMarkedTexturePacks releases them.
     */
    ArrayList<String> mPostUnloadTextureList = new ArrayList<String>();
    
    public String mName;
    
    HashMap<String, YoMenuScene> mMenuMap = new HashMap<String, YoMenuScene>();
    
    ArrayList<YoTimer> mTempTimerList = new ArrayList<YoTimer>();
    
    /**
     * Flipped on each Back press, so presses alternate between showing the ad and hiding it.
     */
    boolean mShowYoAd = false;
    
    /**
     * Takes the activity from YoActivity.getBaseActivity, so that must already be set up;
     * otherwise it matches the one-argument constructor.
     */
    public YoScene(){
        super();
        mBaseActivity = YoActivity.getBaseActivity();
        mEngine = mBaseActivity.getEngine();
        mCamera = YoActivity.getCamera();
        CAMERA_WIDTH = mBaseActivity.getCameraWidth();
        CAMERA_HEIGHT = mBaseActivity.getCameraHeight();
        mSaveManager = mBaseActivity.getSaveManager();
        
        mTAG = this.getClass().getName();
        // Keeps the simple class name, e.g. "com.welmelor.game.MenuScene" becomes "MenuScene"; a
        // name without a dot is left as is. mName starts with the same value.
        if(mTAG.lastIndexOf('.') > 0){
            mTAG = mTAG.substring(mTAG.lastIndexOf('.')+1);
        }
        mName = mTAG;
    }
    
    public YoScene(final YoActivity baseActivity) {
        super();
        mBaseActivity = baseActivity;
        mEngine = mBaseActivity.getEngine();
        mCamera = YoActivity.getCamera();
        CAMERA_WIDTH = mBaseActivity.getCameraWidth();
        CAMERA_HEIGHT = mBaseActivity.getCameraHeight();
        mSaveManager = mBaseActivity.getSaveManager();
        
        mTAG = this.getClass().getName();
        if(mTAG.lastIndexOf('.') > 0){
            mTAG = mTAG.substring(mTAG.lastIndexOf('.')+1);
        }
        mName = mTAG;
    }
    
    /**
     * 하위 Scene 이 시작하기 전에 필요한 준비를 진행하는 함수이다.<br>
     * 로딩이 필요한 이미지, 사운드(음악) 등을 로딩하기도 한다.<br>
     */
    public void loadScene(){}
    
    /**
     * 등록된 이름의 Scene 으로 화면을 전환한다.<br>
     * 등록되지 않은 이름이면 에러 로그만 남기고 전환하지 않는다.<br>
     * @param sceneName
     *            전환할 Scene 의 이름
     */
    public final void toScene(final String sceneName) {
        // Logged before the lookup, so unknown names are recorded too.
        GameAnalytics.newDesignEvent("ToScene : [ " + sceneName + " ]");
        final YoScene nextScene = mBaseActivity.getYoScene(sceneName);
        if (nextScene != null) {
            // Timers stop and onExitScene runs while this scene is still displayed, before any
            // switching starts.
            stopAllTempTimer();
            onExitScene();
            
            if (mBaseActivity.mUseChangeSceneEffect) {
                YoChangeSceneHud.getInstance().show();
                YoChangeSceneHud.getInstance().onExitScene(new YoChangeSceneHud.IEffectListener() {
                    @Override
                    public final void onEffectFinished() {
                        // YoLoadingScene.init must have run first, because getInstance returns
                        // null before that.
                        if (mBaseActivity.isUseLoadingScene())
                            mEngine.setScene(YoLoadingScene.getInstance().mScene);
                        
                        // The activity's current scene changes before the engine shows it, so code
                        // running in the 0.12 second gap already sees the next scene as current.
                        mBaseActivity.setCurrentScene(nextScene);
                        
                        // onEnterScene runs on the Android UI thread, while the loading scene, or
                        // this scene if none is used, stays on screen.
                        mBaseActivity.runOnUiThread(new Runnable() {
                            @Override
                            public final void run() {
                                nextScene.onEnterScene();
                                
                                // One-shot 0.12 second delay before the engine shows the next
                                // scene; the enter effect then plays, and the HUD hides when the
                                // effect finishes.
                                new YoTimer(0.12f, false) {
                                    @Override
                                    public final void onTimePassed() {
                                        mEngine.setScene(nextScene.mScene);
                                        YoChangeSceneHud.getInstance().onEnterScene(new YoChangeSceneHud.IEffectListener() {
                                            
                                            @Override
                                            public void onEffectFinished() {
                                                
                                                YoChangeSceneHud.getInstance().hide();
                                                
                                            }
                                        });
                                        stop();
                                    }
                                }.start();
                            }
                        });
                    }
                });
            } else {
                // Same sequence as the effect path, without the change-scene HUD.
                if (mBaseActivity.isUseLoadingScene())
                    mEngine.setScene(YoLoadingScene.getInstance().mScene);
                
                mBaseActivity.setCurrentScene(nextScene);
                
                mBaseActivity.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        nextScene.onEnterScene();
                        new YoTimer(0.12f, false) {
                            @Override
                            public final void onTimePassed() {
                                mEngine.setScene(nextScene.mScene);
                                stop();
                            }
                        }.start();
                    }
                });
            }
        } else {
            Log.e("YoScene", "Scene [" + sceneName + "] does not exist");
        }
    }
    
    /**
     * 이 Scene 으로 화면이 전환될 때 호출된다.
     */
    public void onEnterScene() {}
    
    /**
     * 이 Scene 에서 다른 Scene 으로 전환되기 직전에 호출된다.
     */
    public void onExitScene() {}
    
    /**
     * 업데이트 스레드에서 mScene 의 자식, 모디파이어, 터치 영역, 업데이트 핸들러, 자식 Scene 을 모두 정리한다.
     */
    public final void cleanScene() {
        // Posted to the update thread so mScene is not changed mid-frame; the cleanup runs later,
        // not before this method returns.
        mBaseActivity.runOnUpdateThread(new Runnable() {
            @Override
            public final void run() {
                mScene.detachChildren();
                mScene.clearEntityModifiers();
                mScene.clearTouchAreas();
                mScene.clearUpdateHandlers();
                mScene.clearChildScene();
            }
        });
    }
    
    /**
     * <ul>
     * <li>처리할 수 있는 KeyCode 에 대해서 override 함수 안에서 구체적인 처리를 해야 한다.</li>
     * <li>처리할 수 있는 Key라면 true 를 </li>
     * <li>처리할 수 없는 Key라면 false 를 return 해주도록 한다.</li>
     * </ul>
     */
    public boolean onKeyDown(final int pKeyCode, final KeyEvent pEvent) {
        boolean result = false;
        switch (pKeyCode) {
        case KeyEvent.KEYCODE_BACK:
            if (pEvent.getAction() == KeyEvent.ACTION_DOWN) {
                // The first press returns showYoAd's result, and the next press hides the ad and
                // returns whether it was ready. The flag flips even when showYoAd returns false,
                // so the following press still takes the hide branch.
                if (!mShowYoAd) {
                    mShowYoAd = true;
                    result = YoHudMgr.getInstance().showYoAd();
                }else{
                    mShowYoAd = false;
                    result = YoAdHud.getInstance().isYoAdReady();
                    YoAdHud.getInstance().hide();
                }
                
            }
            break;
        default:
            break;
        
        }
        
        return result;
    }
    
    public void onPause() {}
    
    public void onResume() {}
    
    public final void playSound(final String name) {
        mBaseActivity.playSound(name);
    }
    
    public final void playMusic(final String name) {
        mBaseActivity.playMusic(name);
    }
    
    public final void attachChild(final IEntity pEntity) {
        mScene.attachChild(pEntity);
    }
    
    public final YoActivity.TextureCreator createNewTextureCreator(final String snowTexXMLName) {
        return mBaseActivity.createNewTextureCreator(snowTexXMLName);
    }
    
    public final YoActivity.TextureCreator createNewTextureCreator_markUnload(final String snowTexXMLName) {
        YoActivity.TextureCreator result = mBaseActivity.createNewTextureCreator(snowTexXMLName);
        // Each call adds the pack name, so a pack created twice here is unloaded twice by
        // unloadMarkedTexturePacks.
        mPostUnloadTextureList.add(result.mTexturePackName);
        return result;
    }
    
    public final void unloadMarkedTexturePacks(){
        for(String name : mPostUnloadTextureList){
            mBaseActivity.unloadTexturePack(name);
        }
        // Emptied after unloading, so a second call unloads nothing.
        mPostUnloadTextureList.clear();
    }
    
    public final TextureRegion getTexture(final String name) {
        return mBaseActivity.getTexture(name);
    }
    
    public final TiledTextureRegion getTiledTexture(final String name) {
        return mBaseActivity.getTiledTexture(name);
    }
    
    public final void createFont(final String fontName) {
        mBaseActivity.createFont(fontName);
    }
    
    public final Font getFont(final String name) {
        return mBaseActivity.getFont(name);
    }
    
    public final boolean isNetworkAvailable() {
        return mBaseActivity.isNetworkAvailable();
    }
    
    /**
     * The previous menu is always hidden first; an unregistered name leaves mCurrentMenu null, so
     * no menu is shown.
     */
    public final void showMenu(final String menuName){
        if(mCurrentMenu != null)
            mCurrentMenu.hide();
        mCurrentMenu = YoMenuMgr.getInstance().mMenuMap.get(menuName);
        if(mCurrentMenu != null)
            mCurrentMenu.show(mScene);
    }
    
    public final void hideMenu(){
        YoScene current = this;
        // Moves to the activity's current scene, so calling this on any scene hides the menu of
        // the active one.
        while(current != current.mBaseActivity.getCurrentScene()){
            current = current.mBaseActivity.getCurrentScene();
        }
        if(current.mCurrentMenu != null){
            current.mCurrentMenu.hide();
            current.mCurrentMenu = null;
        }

    }
    
    public final String getRString(final int id ){
        return (String) mBaseActivity.getResources().getText(id);
    }
    
    public final void showMarketLink(){
        mBaseActivity.showMarketLink();
    }
    
    public final void openActivityOrMarket(final String activityName){
        // If the activity cannot be opened, the market link for that name is shown instead.
        if(!mBaseActivity.openActivity(activityName)){
            mBaseActivity.showMarketLink(activityName);
        }

    }
    
    public final void shakeCamera(){
        mBaseActivity.shakeCamera();
    }
    
    public final String getAccount(){
        return mBaseActivity.getAccount();
    }
    
    public final String getFullAccount(){
        return mBaseActivity.getFullAccount();
    }
    
    /**
     * Stops every registered temp timer and empties the list; toScene calls it.
     */
    private synchronized void stopAllTempTimer() {
        stopAllTempTimerInternal();
    }
    
    private synchronized void stopAllTempTimerInternal() {
        for (YoTimer timer : mTempTimerList) {
            timer.stop();
        }
        
        mTempTimerList.clear();
    }
    
    public final void setAdPosition(final int adIdx){
        mBaseActivity.setAdPosition(adIdx);
    }
}
