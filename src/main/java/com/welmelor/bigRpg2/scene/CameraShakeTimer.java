package com.welmelor.bigRpg2.scene;

import com.welmelor.lib.util.tool.YoTimer;

/**
 * Short random camera shake. It ticks every 0.05 s and moves mShakeEntity by up to intensity in
 * each axis.
 */
final class CameraShakeTimer extends YoTimer{
      
    float mDuration;
    float mIntensity;
    float mCurrentDuration;
    final float duration;
    private final float intensity;
    final GameScene gameScene;
    
    CameraShakeTimer(final GameScene scene, final float intensity) {
        super(0.05f);
        this.gameScene = scene;
        // Duration is fixed at 0.1 s. Because the check below is strict, only about two ticks move
        // the view before it stops.
        this.duration = 0.1f;
        this.intensity = intensity;
        // YoTimer's constructor runs init() before the two fields above are set, so it runs
        // again here.
        init();
    }
    @Override
    public void init() {
        // Working values are copied here, so the timer starts from zero.
        mDuration = duration;
        mIntensity = intensity;
        mCurrentDuration = 0;
    }
    @Override
    public void onTimePassed() {
        mCurrentDuration += 0.05f;
        if(mCurrentDuration > mDuration) stop();
        else {
            int sentitX = (Math.random() < 0.5) ? -1 : 1;
            int sentitY = (Math.random() < 0.5) ? -1 : 1;
            // Each axis gets a random offset in [-intensity, intensity] relative to the hero
            // entity.
            gameScene.mShakeEntity.setPosition(
                    (float) (Math.random() * mIntensity * sentitX),
                    (float) (Math.random() * mIntensity * sentitY)
            );
        }
    }
    @Override
    public void onStopEvent() {
        // Returns the view to centre so that no offset is left behind after the shake.
        gameScene.mShakeEntity.setPosition(0f, 0f);
    }
}
