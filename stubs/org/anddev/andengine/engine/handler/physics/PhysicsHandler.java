// Stand-in for the GLES1 AndEngine type PhysicsHandler, written for this project (headless).
package org.anddev.andengine.engine.handler.physics;

import org.anddev.andengine.engine.handler.IUpdateHandler;
import org.anddev.andengine.entity.IEntity;

public class PhysicsHandler implements IUpdateHandler {
    private final IEntity mEntity;
    private float mVelocityX, mVelocityY, mAngularVelocity;

    public PhysicsHandler(final IEntity pEntity) {
        mEntity = pEntity;
    }

    public void setVelocity(final float pVelocityX, final float pVelocityY) {
        mVelocityX = pVelocityX;
        mVelocityY = pVelocityY;
    }

    public void setVelocityX(final float pVelocityX) {
        mVelocityX = pVelocityX;
    }

    public void setAngularVelocity(final float pAngularVelocity) {
        mAngularVelocity = pAngularVelocity;
    }

    public float getAngularVelocity() {
        return mAngularVelocity;
    }

    @Override
    public void onUpdate(final float pSecondsElapsed) {
        // Moves by velocity alone; AndEngine's PhysicsHandler also adds acceleration to the
        // velocities each update, which this stub lacks.
        if (mVelocityX != 0 || mVelocityY != 0) {
            mEntity.setPosition(mEntity.getX() + mVelocityX * pSecondsElapsed, mEntity.getY() + mVelocityY * pSecondsElapsed);
        }
        if (mAngularVelocity != 0) {
            mEntity.setRotation(mEntity.getRotation() + mAngularVelocity * pSecondsElapsed);
        }
    }

    @Override
    public void reset() {
        mVelocityX = mVelocityY = mAngularVelocity = 0;
    }
}
