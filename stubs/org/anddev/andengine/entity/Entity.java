// Stand-in for the GLES1 AndEngine type Entity, written for this project (headless).
package org.anddev.andengine.entity;

import java.util.concurrent.CopyOnWriteArrayList;

import org.anddev.andengine.engine.handler.IUpdateHandler;
import org.anddev.andengine.entity.modifier.IEntityModifier;

public class Entity implements IEntity {
    protected float mX, mY;
    protected boolean mVisible = true;
    protected float mRotation, mRotationCenterX, mRotationCenterY;
    protected float mScaleX = 1, mScaleY = 1, mScaleCenterX, mScaleCenterY;
    protected float mRed = 1, mGreen = 1, mBlue = 1, mAlpha = 1;
    protected int mZIndex;
    private final float mInitialX, mInitialY;
    private IEntity mParent;
    private final CopyOnWriteArrayList<IEntity> mChildren = new CopyOnWriteArrayList<IEntity>();
    private final CopyOnWriteArrayList<IUpdateHandler> mUpdateHandlers = new CopyOnWriteArrayList<IUpdateHandler>();
    private final CopyOnWriteArrayList<IEntityModifier> mEntityModifiers = new CopyOnWriteArrayList<IEntityModifier>();

    public Entity() {
        this(0, 0);
    }

    public Entity(final float pX, final float pY) {
        mX = mInitialX = pX;
        mY = mInitialY = pY;
    }

    // ---- tree ----

    public IEntity getParent() {
        return mParent;
    }

    public void setParent(final IEntity pEntity) {
        mParent = pEntity;
    }

    public void attachChild(final IEntity pEntity) {
        if (pEntity.getParent() != null) {
            throw new IllegalStateException("pEntity already has a parent!");
        }
        mChildren.add(pEntity);
        pEntity.setParent(this);
    }

    public boolean detachChild(final IEntity pEntity) {
        final boolean removed = mChildren.remove(pEntity);
        if (removed) {
            pEntity.setParent(null);
        }
        return removed;
    }

    public boolean detachSelf() {
        return mParent != null && mParent.detachChild(this);
    }

    public void detachChildren() {
        for (final IEntity child : mChildren) {
            child.setParent(null);
        }
        mChildren.clear();
    }

    public int getChildCount() {
        return mChildren.size();
    }

    public IEntity getChild(final int pIndex) {
        return mChildren.get(pIndex);
    }

    public void sortChildren() {
        mChildren.sort((a, b) -> Integer.compare(a.getZIndex(), b.getZIndex()));
    }

    public int getZIndex() {
        return mZIndex;
    }

    public void setZIndex(final int pZIndex) {
        mZIndex = pZIndex;
    }

    // ---- state ----

    public boolean isVisible() {
        return mVisible;
    }

    public void setVisible(final boolean pVisible) {
        mVisible = pVisible;
    }

    public float getX() {
        return mX;
    }

    public float getY() {
        return mY;
    }

    public void setPosition(final float pX, final float pY) {
        mX = pX;
        mY = pY;
    }

    public float getRotation() {
        return mRotation;
    }

    public void setRotation(final float pRotation) {
        mRotation = pRotation;
    }

    public float getRotationCenterX() {
        return mRotationCenterX;
    }

    public float getRotationCenterY() {
        return mRotationCenterY;
    }

    public void setRotationCenter(final float pX, final float pY) {
        mRotationCenterX = pX;
        mRotationCenterY = pY;
    }

    public float getScaleX() {
        return mScaleX;
    }

    public float getScaleY() {
        return mScaleY;
    }

    public void setScale(final float pScale) {
        mScaleX = mScaleY = pScale;
    }

    public void setScale(final float pScaleX, final float pScaleY) {
        mScaleX = pScaleX;
        mScaleY = pScaleY;
    }

    public void setScaleX(final float pScaleX) {
        mScaleX = pScaleX;
    }

    public void setScaleY(final float pScaleY) {
        mScaleY = pScaleY;
    }

    public float getScaleCenterX() {
        return mScaleCenterX;
    }

    public float getScaleCenterY() {
        return mScaleCenterY;
    }

    public void setScaleCenter(final float pX, final float pY) {
        mScaleCenterX = pX;
        mScaleCenterY = pY;
    }

    public void setScaleCenterX(final float pX) {
        mScaleCenterX = pX;
    }

    public void setScaleCenterY(final float pY) {
        mScaleCenterY = pY;
    }

    public float getAlpha() {
        return mAlpha;
    }

    public float getRed() {
        return mRed;
    }

    public float getGreen() {
        return mGreen;
    }

    public float getBlue() {
        return mBlue;
    }

    public void setAlpha(final float pAlpha) {
        mAlpha = pAlpha;
    }

    public void setColor(final float pRed, final float pGreen, final float pBlue) {
        mRed = pRed;
        mGreen = pGreen;
        mBlue = pBlue;
    }

    public void setColor(final float pRed, final float pGreen, final float pBlue, final float pAlpha) {
        mRed = pRed;
        mGreen = pGreen;
        mBlue = pBlue;
        mAlpha = pAlpha;
    }

    // ---- update ----

    public void registerUpdateHandler(final IUpdateHandler pUpdateHandler) {
        mUpdateHandlers.add(pUpdateHandler);
    }

    public boolean unregisterUpdateHandler(final IUpdateHandler pUpdateHandler) {
        return mUpdateHandlers.remove(pUpdateHandler);
    }

    public void clearUpdateHandlers() {
        mUpdateHandlers.clear();
    }

    public void registerEntityModifier(final IEntityModifier pEntityModifier) {
        mEntityModifiers.add(pEntityModifier);
    }

    public boolean unregisterEntityModifier(final IEntityModifier pEntityModifier) {
        return mEntityModifiers.remove(pEntityModifier);
    }

    public void clearEntityModifiers() {
        mEntityModifiers.clear();
    }

    @Override
    public void onUpdate(final float pSecondsElapsed) {
        onManagedUpdate(pSecondsElapsed);
    }

    /** Update handlers, then entity modifiers, then children; each over a snapshot (copy-on-write lists), skipping what was removed meanwhile. */
    protected void onManagedUpdate(final float pSecondsElapsed) {
        for (final IUpdateHandler handler : mUpdateHandlers) {
            if (mUpdateHandlers.contains(handler)) {
                handler.onUpdate(pSecondsElapsed);
            }
        }
        for (final IEntityModifier modifier : mEntityModifiers) {
            if (mEntityModifiers.contains(modifier)) {
                modifier.onUpdate(pSecondsElapsed, this);
                if (modifier.isFinished()) {
                    mEntityModifiers.remove(modifier);
                }
            }
        }
        for (final IEntity child : mChildren) {
            if (child.getParent() == this) {
                child.onUpdate(pSecondsElapsed);
            }
        }
    }

    /** Restores the construction state (not recursive; fields set directly, no virtual setters). */
    @Override
    public void reset() {
        // Children keep their state, whereas AndEngine's Entity.reset also resets every child.
        mVisible = true;
        mX = mInitialX;
        mY = mInitialY;
        mRotation = 0;
        mScaleX = mScaleY = 1;
        mRed = mGreen = mBlue = mAlpha = 1;
        for (final IEntityModifier modifier : mEntityModifiers) {
            modifier.reset();
        }
    }

    // ---- transform: scale about the scale centre, rotate (degrees, clockwise) about the rotation centre, translate, then parent ----

    public float[] convertLocalToSceneCoordinates(final float pX, final float pY) {
        final float sx = (pX - mScaleCenterX) * mScaleX + mScaleCenterX - mRotationCenterX;
        final float sy = (pY - mScaleCenterY) * mScaleY + mScaleCenterY - mRotationCenterY;
        final double rad = Math.toRadians(mRotation);
        final float cos = (float) Math.cos(rad), sin = (float) Math.sin(rad);
        final float px = cos * sx - sin * sy + mRotationCenterX + mX;
        final float py = sin * sx + cos * sy + mRotationCenterY + mY;
        return mParent == null ? new float[] { px, py } : mParent.convertLocalToSceneCoordinates(px, py);
    }

    public float[] convertSceneToLocalCoordinates(final float pX, final float pY) {
        final float[] p = mParent == null ? new float[] { pX, pY } : mParent.convertSceneToLocalCoordinates(pX, pY);
        final float rx = p[0] - mX - mRotationCenterX, ry = p[1] - mY - mRotationCenterY;
        final double rad = Math.toRadians(mRotation);
        final float cos = (float) Math.cos(rad), sin = (float) Math.sin(rad);
        final float sx = cos * rx + sin * ry + mRotationCenterX;
        final float sy = -sin * rx + cos * ry + mRotationCenterY;
        return new float[] { (sx - mScaleCenterX) / mScaleX + mScaleCenterX, (sy - mScaleCenterY) / mScaleY + mScaleCenterY };
    }
}
