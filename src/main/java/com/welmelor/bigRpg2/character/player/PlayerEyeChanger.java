/*
 * Replaces a PlayerEntity's eye sprite with the texture "Eye" followed by the given number. It is
 * a Runnable that setEye_safely queues on the update thread.
 */
package com.welmelor.bigRpg2.character.player;

import org.anddev.andengine.entity.modifier.DelayModifier;
import org.anddev.andengine.entity.modifier.LoopEntityModifier;
import org.anddev.andengine.entity.modifier.ScaleModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.util.MathUtils;

public final class PlayerEyeChanger implements Runnable
{
    final PlayerEntity player;
    private final int eye;

    public PlayerEyeChanger(final PlayerEntity player, final int eye)
    {
        this.player = player;
        this.eye = eye;
    }

    public void run()
    {
        // The old eye is detached and parked at 1000,1000.
        if (this.player.mEye != null)
        {
            this.player.mEye.detachSelf();
            this.player.mEye.setPosition(1000.0F, 1000.0F);
        }

        this.player.mEye = new Sprite((float)this.player.mX, (float)this.player.mY, this.player.mBase.getTexture((new StringBuilder()).append("Eye").append(this.eye).toString()).deepCopy());
        // Z-index 2 places the eye between the body and the armor, and sortChildren applies it.
        this.player.mEye.setZIndex(2);
        // After a random delay of 0 to 1 s, this loops a 2 s hold, a 0.2 s squash of the vertical
        // scale to 0.1, and a 0.1 s return.
        this.player.mEye.registerEntityModifier(new SequenceEntityModifier(new DelayModifier(MathUtils.random(0.0F, 1.0F)), new LoopEntityModifier(new SequenceEntityModifier(new ScaleModifier(2.0F, 1.0F, 1.0F, 1.0F, 1.01F), new ScaleModifier(0.2F, 1.0F, 1.0F, 1.0F, 0.1F), new ScaleModifier(0.1F, 1.0F, 1.0F, 0.1F, 1.0F)))));
        this.player.attachChild(this.player.mEye);
        this.player.sortChildren();
    }
}
