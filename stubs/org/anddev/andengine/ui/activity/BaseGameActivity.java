// Stand-in for the GLES1 AndEngine type BaseGameActivity, written for this project (headless).
package org.anddev.andengine.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import org.anddev.andengine.audio.music.MusicManager;
import org.anddev.andengine.audio.sound.SoundManager;
import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.font.FontManager;
import org.anddev.andengine.opengl.texture.TextureManager;

/** Loads engine, resources and scene in onCreate; the engine runs between onResume and onPause. */
public abstract class BaseGameActivity extends Activity {
    protected Engine mEngine;

    public abstract Engine onLoadEngine();

    public abstract void onLoadResources();

    public abstract Scene onLoadScene();

    public abstract void onLoadComplete();

    @Override
    protected void onCreate(final Bundle pSavedInstanceState) {
        super.onCreate(pSavedInstanceState);
        // Resources and scene load here in onCreate, whereas AndEngine loads them on the first
        // onResume and then starts the engine.
        mEngine = onLoadEngine();
        onLoadResources();
        final Scene scene = onLoadScene();
        if (scene != null) {
            mEngine.setScene(scene);
        }
        onLoadComplete();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mEngine.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mEngine.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mEngine.stop();
    }

    public Engine getEngine() {
        return mEngine;
    }

    public TextureManager getTextureManager() {
        return mEngine.getTextureManager();
    }

    public FontManager getFontManager() {
        return mEngine.getFontManager();
    }

    public SoundManager getSoundManager() {
        return mEngine.getSoundManager();
    }

    public MusicManager getMusicManager() {
        return mEngine.getMusicManager();
    }

    public void runOnUpdateThread(final Runnable pRunnable) {
        mEngine.runOnUpdateThread(pRunnable);
    }

    /** Surface coordinates are scaled to camera coordinates by camera size / decor view size (identity if the view has no size). */
    @Override
    public boolean onTouchEvent(final MotionEvent pEvent) {
        // Cancel is turned into an up, and any masked action above move (outside, pointer down or
        // up) is dropped, whereas AndEngine keeps cancel as an action of its own.
        final int action = pEvent.getActionMasked() == MotionEvent.ACTION_CANCEL ? TouchEvent.ACTION_UP : pEvent.getActionMasked();
        if (action > TouchEvent.ACTION_MOVE) {
            return false;
        }
        final View view = getWindow().getDecorView();
        final Camera camera = mEngine.getCamera();
        final float scaleX = view.getWidth() > 0 ? camera.getWidth() / view.getWidth() : 1;
        final float scaleY = view.getHeight() > 0 ? camera.getHeight() / view.getHeight() : 1;
        return mEngine.onTouchEvent(TouchEvent.obtain(pEvent.getX() * scaleX, pEvent.getY() * scaleY, action));
    }
}
