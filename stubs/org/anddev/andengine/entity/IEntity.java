// Stand-in for the GLES1 AndEngine type IEntity, written for this project (headless).
package org.anddev.andengine.entity;

import org.anddev.andengine.engine.handler.IUpdateHandler;
import org.anddev.andengine.entity.modifier.IEntityModifier;

/**
 * Declares only the tree, visibility, transform, colour, update-handler, modifier and
 * coordinate-conversion calls; AndEngine's IEntity also extends IDrawable and declares more, such
 * as getSceneCenterCoordinates.
 */
public interface IEntity extends IUpdateHandler {
    IEntity getParent();

    void setParent(IEntity pEntity);

    void attachChild(IEntity pEntity);

    boolean detachChild(IEntity pEntity);

    boolean detachSelf();

    void detachChildren();

    int getChildCount();

    IEntity getChild(int pIndex);

    void sortChildren();

    int getZIndex();

    void setZIndex(int pZIndex);

    boolean isVisible();

    void setVisible(boolean pVisible);

    float getX();

    float getY();

    void setPosition(float pX, float pY);

    float getRotation();

    void setRotation(float pRotation);

    float getScaleX();

    float getScaleY();

    void setScale(float pScale);

    void setScale(float pScaleX, float pScaleY);

    float getAlpha();

    float getRed();

    float getGreen();

    float getBlue();

    void setAlpha(float pAlpha);

    void setColor(float pRed, float pGreen, float pBlue);

    void setColor(float pRed, float pGreen, float pBlue, float pAlpha);

    void registerUpdateHandler(IUpdateHandler pUpdateHandler);

    boolean unregisterUpdateHandler(IUpdateHandler pUpdateHandler);

    void clearUpdateHandlers();

    void registerEntityModifier(IEntityModifier pEntityModifier);

    boolean unregisterEntityModifier(IEntityModifier pEntityModifier);

    void clearEntityModifiers();

    float[] convertLocalToSceneCoordinates(float pX, float pY);

    float[] convertSceneToLocalCoordinates(float pX, float pY);
}
