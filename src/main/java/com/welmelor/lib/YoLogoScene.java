/*
 * Shows a centred logo on black with a "Loading..." text and a progress bar HUD while a background
 * task runs loadOtherResources, then switches to the named next scene and tears itself down. The
 * constructor loads the logo texture, the logo sound and a font, and registers the scene as its
 * own update handler. loadScene builds the sprites, starts a repeating one-second timer on the
 * engine and launches the async load. The timer counts only after onUpdate has seen the first
 * frame, and it switches scenes once both the load has finished and enough seconds have been
 * counted.
 */
package com.welmelor.lib;

import android.util.Log;

import com.welmelor.lib.hud.YoSmallAdHud;
import com.welmelor.lib.util.tool.AsyncTaskLoader;
import com.welmelor.lib.util.tool.IAsyncCallback;
import com.welmelor.lib.util.tool.YoTimer;
import com.welmelor.lib.util.widget.YoProgressBar;

import org.anddev.andengine.engine.handler.IUpdateHandler;
import org.anddev.andengine.engine.handler.timer.ITimerCallback;
import org.anddev.andengine.engine.handler.timer.TimerHandler;
import org.anddev.andengine.entity.scene.background.ColorBackground;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

/**
 * 로고 장면이다. <br>
 * 게임의 첫 화면으로 등장할 수 있다. <br>
 */
public class YoLogoScene extends YoScene implements IUpdateHandler{
    
    Sprite mLogo;
    
    YoProgressBar mProgressBar;
    protected Text mLoadingText;
    
    /**
     * Set by onUpdate on the first frame of mScene; until then timer ticks are not counted, so the
     * display time runs from the first rendered frame, not from loadScene.
     */
    private boolean startRendering = false;
    
    /**
     * Set by the async callback's onComplete; the switch waits on it, so the logo stays up for as
     * long as loadOtherResources runs.
     */
    boolean mLoadComplete = false;
    /**
     * Ensures the transition branch in the timer runs only once.
     */
    boolean mHasToScene = false;
    
    /**
     * Compared against the whole-second tick count: with 5.0, if loading ends after 3 ticks the
     * switch happens on tick 5; if it ends after 7 ticks, the switch happens on tick 7.
     */
    float mLogoDisplayTime = 5.0f;
    
    BitmapTextureAtlas logoAtlas;
    private TextureRegion mLogoTexture;
    
    boolean mShowSmallAd = true;
    
    private String mNextSceneName;
    private float mLogoScale = 1;
    
    public YoLogoScene(final YoActivity baseActivity, final String sceneName) {
        super(baseActivity);
        
        logoAtlas = new BitmapTextureAtlas(256, 256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        mLogoTexture = BitmapTextureAtlasTextureRegionFactory.createFromAsset(logoAtlas, mBaseActivity, "logo.png", 0, 0);
        
        mEngine.getTextureManager().loadTextures(logoAtlas);
        
        mNextSceneName = sceneName;
        
        mBaseActivity.createSound("Logo", "welmelor.ogg");
        
        mScene.registerUpdateHandler(this);
        
        createFont("White24");
        
        if(baseActivity.isUseLoadingScene()){
            YoLoadingScene.init(baseActivity);
        }
    }
    
    /**
     * Takes no argument and sets the display time to 3 seconds; the timer reads the field on each
     * tick, so any call before the switch takes effect.
     */
    public final void setLogoDisplayTime(){
        mLogoDisplayTime = 3.0f;
    }
    
    @Override
    public final void loadScene() {
        mScene.setBackground(new ColorBackground(0, 0, 0));
        
        // Centres on the 256x256 atlas size rather than the sprite's own size; for example, a
        // 480x800 camera gives (112, 272).
        int xPos = (mBaseActivity.getCameraWidth() - 256) / 2;
        int yPos = (mBaseActivity.getCameraHeight() - 256) / 2;
        
        mLogo = new Sprite(xPos, yPos, mLogoTexture);
        mLogo.setScale(mLogoScale);
        
        attachChild(mLogo);
        mLogo.setVisible(true);
        
        mLoadingText = new Text(10, 0, getFont("White24"), "Loading...");
        attachChild(mLoadingText);
        
        // Sized from the loading text height and installed as the camera HUD, so it draws above
        // mScene and is removed separately during the switch.
        mProgressBar = new YoProgressBar(mCamera, mLoadingText.getHeight());
        mProgressBar.setBackColor();
        mProgressBar.setFrameColor();
        mProgressBar.setProgressColor();
        mCamera.setHUD(mProgressBar);
        
        // Registered on the engine rather than on mScene, so it keeps ticking after the scene
        // changes until the transition branch unregisters it.
        TimerHandler timerHandler = new TimerHandler(1.0f, true, new ITimerCallback() {
            
            private int timerCount = 0;
            private boolean playLogoSound = false;
            
            @Override
            public final void onTimePassed(final TimerHandler pTimerHandler) {
                if (startRendering) {
                    ++timerCount;
                    Log.i(mTAG, "current time = " + Integer.toString(timerCount));
                    // Plays the logo sound once, on the second counted tick.
                    if (timerCount >= 2 && !playLogoSound) {
                        mBaseActivity.getSound("Logo").play();
                        playLogoSound = true;
                        Log.i("YoLogoScene", "Play Logo Sound");
                    }
                    // All three must hold: not yet switched, loading done, and at least
                    // mLogoDisplayTime ticks counted.
                    if (!mHasToScene && mLoadComplete && timerCount >= mLogoDisplayTime) {
                        mHasToScene = true;
                        mLogo.setVisible(false);
                        toScene(mNextSceneName);
                        mEngine.unregisterUpdateHandler(pTimerHandler);
                        mProgressBar.setProgress();
                        mProgressBar.detachSelf();
                        // After the bar is detached from the HUD, its camera link is cleared.
                        mProgressBar.setCamera(null);
                        onLoadComplete();
                        
                        // The logo atlas is unloaded here, while the sprite itself is detached
                        // later on the update thread.
                        mEngine.getTextureManager().unloadTexture(logoAtlas);
                        // Removing the logo sprite is posted to the update thread, not done directly
                        // inside this timer callback.
                        mEngine.runOnUpdateThread(new Runnable() {
                        
                            @Override
                            public void run() {
                                mScene.detachChild(mLogo);
                                
                            }
                        });
                        mScene.reset();
                        mScene.detachSelf();
                        
                        // The small ad appears 1.5 seconds after the switch, through a one-shot
                        // YoTimer that stops itself before calling YoSmallAdHud.getInstance.
                        if (mShowSmallAd) {
                            new YoTimer(1.5f) {
                            
                                @Override
                                public void onTimePassed() {
                                    stop();
                                    YoSmallAdHud.getInstance();
                                }
                            }.start();
                            
                        }
                    }
                }
            }
        });
        
        mEngine.registerUpdateHandler(timerHandler);
        
        IAsyncCallback callback = new IAsyncCallback() {
        
            @Override
            public final void workToDo() {
                loadOtherResources();
            }
        
            @Override
            public final void onComplete() {
                mLoadComplete = true;
            }
        };

        // loadOtherResources runs as the background work, and onComplete sets the flag that the
        // timer polls.
        new AsyncTaskLoader().execute(new IAsyncCallback[] { callback });
    }
    
    @Override
    public void onUpdate(final float pSecondsElapsed) {
        // Runs on the first frame only, because it unregisters itself right after setting the
        // flag.
        startRendering = true;
        mScene.unregisterUpdateHandler(this);

    }
    
    @Override
    public void reset()  {
        
    }

    /**
     * Subclass hook that runs inside the async task's workToDo, not on the thread that called
     * loadScene.
     */
    public void loadOtherResources(){
        
    }
    
    public static void onLoadComplete(){
        
    }
    
}
