// Stand-in for the GLES1 AndEngine type Engine, written for this project (headless).
package org.anddev.andengine.engine;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.anddev.andengine.audio.music.MusicManager;
import org.anddev.andengine.audio.sound.SoundManager;
import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.engine.camera.hud.HUD;
import org.anddev.andengine.engine.handler.IUpdateHandler;
import org.anddev.andengine.engine.options.EngineOptions;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.font.FontManager;
import org.anddev.andengine.opengl.texture.TextureManager;

/**
 * Headless engine. While started it ticks every 16 ms on a Handler of the main Looper with the real
 * elapsed time (SystemClock.uptimeMillis), so under Robolectric time advances when the main looper idles.
 * The Handler is made on the first start(), so an engine that is never started needs no Looper.
 */
public class Engine {
    private static final long TICK_MS = 16;

    private final EngineOptions mEngineOptions;
    private final Camera mCamera;
    private final Thread mThread = Thread.currentThread();
    private final CopyOnWriteArrayList<IUpdateHandler> mUpdateHandlers = new CopyOnWriteArrayList<IUpdateHandler>();
    private final ArrayList<Runnable> mQueuedRunnables = new ArrayList<Runnable>();
    private final TextureManager mTextureManager = new TextureManager();
    private final FontManager mFontManager = new FontManager();
    /**
     * Always made here; AndEngine makes it only when the options ask for sound, and
     * getSoundManager otherwise throws.
     */
    private final SoundManager mSoundManager = new SoundManager();
    /**
     * Likewise always made; AndEngine requires setNeedsMusic(true) for it.
     */
    private final MusicManager mMusicManager = new MusicManager();
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (!mRunning) {
                return;
            }
            final long now = SystemClock.uptimeMillis();
            final float secondsElapsed = (now - mLastTickMillis) / 1000f;
            mLastTickMillis = now;
            onUpdate(secondsElapsed);
            if (mRunning) {
                mHandler.removeCallbacks(this);
                mHandler.postDelayed(this, TICK_MS);
            }
        }
    };
    private Handler mHandler;
    private Scene mScene;
    private boolean mRunning;
    private long mLastTickMillis;
    private int mTouchDepth;

    public Engine(final EngineOptions pEngineOptions) {
        mEngineOptions = pEngineOptions;
        mCamera = pEngineOptions.getCamera();
    }

    public EngineOptions getEngineOptions() {
        return mEngineOptions;
    }

    public Camera getCamera() {
        return mCamera;
    }

    public Scene getScene() {
        return mScene;
    }

    public void setScene(final Scene pScene) {
        mScene = pScene;
    }

    public TextureManager getTextureManager() {
        return mTextureManager;
    }

    public FontManager getFontManager() {
        return mFontManager;
    }

    public SoundManager getSoundManager() {
        return mSoundManager;
    }

    public MusicManager getMusicManager() {
        return mMusicManager;
    }

    public void start() {
        if (!mRunning) {
            if (mHandler == null) {
                mHandler = new Handler(Looper.getMainLooper());
            }
            mRunning = true;
            mLastTickMillis = SystemClock.uptimeMillis();
            mHandler.removeCallbacks(mTick);
            mHandler.postDelayed(mTick, TICK_MS);
        }
    }

    public void stop() {
        mRunning = false;
        if (mHandler != null) {
            mHandler.removeCallbacks(mTick);
        }
    }

    public boolean isRunning() {
        return mRunning;
    }

    public void registerUpdateHandler(final IUpdateHandler pUpdateHandler) {
        mUpdateHandlers.add(pUpdateHandler);
    }

    public void unregisterUpdateHandler(final IUpdateHandler pUpdateHandler) {
        mUpdateHandlers.remove(pUpdateHandler);
    }

    /**
     * Runs at once on the thread that created the engine; from any other thread it waits for the next tick.
     * A touch handler's runnable also waits for the next tick, as on a phone, where it runs after the handler
     * has returned; but not when the handler has run UI-thread work inline (runOnUiThread), which on a phone
     * may wait for the update thread.
     */
    public void runOnUpdateThread(final Runnable pRunnable) {
        // AndEngine always queues the runnable for the next update; here it runs inline on the
        // engine's own thread outside a touch.
        if (Thread.currentThread() == mThread && (mTouchDepth == 0 || inUiThreadRunnable())) {
            pRunnable.run();
        } else {
            synchronized (mQueuedRunnables) {
                mQueuedRunnables.add(pRunnable);
            }
        }
    }

    /** One tick: queued runnables, engine update handlers, the scene, the camera's HUD, the camera. */
    public void onUpdate(final float pSecondsElapsed) {
        final ArrayList<Runnable> runnables;
        synchronized (mQueuedRunnables) {
            runnables = new ArrayList<Runnable>(mQueuedRunnables);
            mQueuedRunnables.clear();
        }
        for (final Runnable runnable : runnables) {
            runnable.run();
        }
        for (final IUpdateHandler handler : mUpdateHandlers) {
            if (mUpdateHandlers.contains(handler)) {
                handler.onUpdate(pSecondsElapsed);
            }
        }
        if (mScene != null) {
            mScene.onUpdate(pSecondsElapsed);
        }
        final HUD hud = mCamera.getHUD();
        if (hud != null) {
            hud.onUpdate(pSecondsElapsed);
        }
        mCamera.onUpdate(pSecondsElapsed);
    }

    /** The camera's HUD first (camera-relative coordinates), then the scene (camera minimum + touch coordinates). */
    public boolean onTouchEvent(final TouchEvent pTouchEvent) {
        mTouchDepth++;
        try {
            final HUD hud = mCamera.getHUD();
            if (hud != null && hud.onSceneTouchEvent(pTouchEvent)) {
                return true;
            }
            return mScene != null && mScene.onSceneTouchEvent(TouchEvent.obtain(mCamera.getMinX() + pTouchEvent.getX(), mCamera.getMinY() + pTouchEvent.getY(), pTouchEvent.getAction()));
        } finally {
            mTouchDepth--;
        }
    }

    private static boolean inUiThreadRunnable() {
        for (final StackTraceElement e : Thread.currentThread().getStackTrace()) {
            if (e.getMethodName().equals("runOnUiThread")) {
                return true;
            }
        }
        return false;
    }
}
