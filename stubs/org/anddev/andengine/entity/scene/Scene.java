// Stand-in for the GLES1 AndEngine type Scene, written for this project (headless).
package org.anddev.andengine.entity.scene;

import java.util.concurrent.CopyOnWriteArrayList;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.scene.background.ColorBackground;
import org.anddev.andengine.entity.scene.background.IBackground;
import org.anddev.andengine.input.touch.TouchEvent;

public class Scene extends Entity {
    private final CopyOnWriteArrayList<ITouchArea> mTouchAreas = new CopyOnWriteArrayList<ITouchArea>();
    private IOnSceneTouchListener mOnSceneTouchListener;
    private boolean mTouchAreaBindingEnabled;
    private ITouchArea mBoundTouchArea;
    private Scene mChildScene;
    private boolean mChildSceneModalUpdate, mChildSceneModalTouch;
    private IBackground mBackground = new ColorBackground(0, 0, 0);
    private boolean mBackgroundEnabled = true;

    public Scene() {
    }

    // ---- touch areas ----

    public void registerTouchArea(final ITouchArea pTouchArea) {
        mTouchAreas.add(pTouchArea);
    }

    public boolean unregisterTouchArea(final ITouchArea pTouchArea) {
        if (mBoundTouchArea == pTouchArea) {
            mBoundTouchArea = null;
        }
        return mTouchAreas.remove(pTouchArea);
    }

    public void clearTouchAreas() {
        mTouchAreas.clear();
        mBoundTouchArea = null;
    }

    public void setOnSceneTouchListener(final IOnSceneTouchListener pOnSceneTouchListener) {
        mOnSceneTouchListener = pOnSceneTouchListener;
    }

    public void setTouchAreaBindingEnabled(final boolean pTouchAreaBindingEnabled) {
        mTouchAreaBindingEnabled = pTouchAreaBindingEnabled;
        mBoundTouchArea = null;
    }

    // ---- child scene ----

    public void setChildScene(final Scene pChildScene, final boolean pModalDraw, final boolean pModalUpdate, final boolean pModalTouch) {
        // pModalDraw is ignored because nothing is drawn here; in AndEngine it stops the parent
        // scene from drawing while the child is shown.
        mChildScene = pChildScene;
        mChildSceneModalUpdate = pModalUpdate;
        mChildSceneModalTouch = pModalTouch;
    }

    public Scene getChildScene() {
        return mChildScene;
    }

    public void clearChildScene() {
        mChildScene = null;
    }

    // ---- background ----

    public void setBackground(final IBackground pBackground) {
        mBackground = pBackground;
    }

    public IBackground getBackground() {
        return mBackground;
    }

    public void setBackgroundEnabled(final boolean pBackgroundEnabled) {
        mBackgroundEnabled = pBackgroundEnabled;
    }

    // ---- update: self (unless the child scene is modal for updates), then the child scene ----

    @Override
    protected void onManagedUpdate(final float pSecondsElapsed) {
        final Scene childScene = mChildScene;
        if (childScene == null || !mChildSceneModalUpdate) {
            super.onManagedUpdate(pSecondsElapsed);
        }
        if (childScene != null) {
            childScene.onUpdate(pSecondsElapsed);
        }
    }

    /**
     * Bound area (non-DOWN events, when binding is on), then the child scene, then the touch areas in the order
     * they were registered, hit-tested in scene space, then the scene touch listener.
     */
    public boolean onSceneTouchEvent(final TouchEvent pSceneTouchEvent) {
        final float x = pSceneTouchEvent.getX(), y = pSceneTouchEvent.getY();
        final boolean down = pSceneTouchEvent.isActionDown();
        // One bound area is shared by all pointers and only UP releases it, whereas AndEngine
        // keeps a binding per pointer and also releases it on CANCEL.
        if (mTouchAreaBindingEnabled && !down && mBoundTouchArea != null) {
            final ITouchArea bound = mBoundTouchArea;
            if (pSceneTouchEvent.isActionUp()) {
                mBoundTouchArea = null;
            }
            final float[] local = bound.convertSceneToLocalCoordinates(x, y);
            return bound.onAreaTouched(pSceneTouchEvent, local[0], local[1]);
        }
        final Scene childScene = mChildScene;
        if (childScene != null) {
            if (childScene.onSceneTouchEvent(pSceneTouchEvent)) {
                return true;
            }
            if (mChildSceneModalTouch) {
                return false;
            }
        }
        final Object[] areas = mTouchAreas.toArray();
        for (int i = 0; i < areas.length; i++) {
            final ITouchArea area = (ITouchArea) areas[i];
            if (mTouchAreas.contains(area) && area.contains(x, y)) {
                final float[] local = area.convertSceneToLocalCoordinates(x, y);
                if (area.onAreaTouched(pSceneTouchEvent, local[0], local[1])) {
                    if (mTouchAreaBindingEnabled && down) {
                        mBoundTouchArea = area;
                    }
                    return true;
                }
            }
        }
        return mOnSceneTouchListener != null && mOnSceneTouchListener.onSceneTouchEvent(this, pSceneTouchEvent);
    }

    public interface ITouchArea {
        boolean contains(float pX, float pY);

        float[] convertSceneToLocalCoordinates(float pX, float pY);

        boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY);
    }

    public interface IOnSceneTouchListener {
        boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent);
    }
}
