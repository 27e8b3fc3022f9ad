/*
 * Rebuilds a PlayerEntity's hand and body sprites in a new color, as a Runnable. It uses the
 * textures named "Hand" or "Body" followed by the color number. It writes the player's
 * package-private fields directly. The eye, helmet and armor are left as they are, and any weapon
 * is re-parented.
 */
package com.welmelor.bigRpg2.character.player;

import org.anddev.andengine.entity.sprite.Sprite;

public final class PlayerColorChanger implements Runnable
{
    final PlayerEntity player;
    private final int color;

    public PlayerColorChanger(final PlayerEntity player, final int color)
    {
        this.player = player;
        this.color = color;
    }

    public void run()
    {
        // Old sprites are detached and parked at 1000,1000 only when a left hand exists. The right
        // hand and body are assumed to exist along with it.
        if (this.player.mLHand != null)
        {
            this.player.mLHand.detachSelf();
            this.player.mLHand.setPosition(1000.0F, 1000.0F);
            this.player.mRHand.detachSelf();
            this.player.mRHand.setPosition(1000.0F, 1000.0F);
            this.player.mBody.detachSelf();
            this.player.mBody.setPosition(1000.0F, 1000.0F);
        }

        this.player.mLHand = new Sprite(6.0F, -18.0F, this.player.mBase.getTexture((new StringBuilder()).append("Hand").append(this.color).toString()).deepCopy());
        this.player.mLHand.setZIndex(0);
        this.player.attachChild(this.player.mLHand);
        this.player.mBody = new Sprite((float)this.player.mX, (float)this.player.mY, this.player.mBase.getTexture((new StringBuilder()).append("Body").append(this.color).toString()).deepCopy());
        this.player.mBody.setZIndex(1);
        this.player.attachChild(this.player.mBody);

        // The weapon is detached before the new right hand is built and reattached afterwards.
        // This way a type-1 weapon moves onto the new right hand instead of staying on the
        // discarded one. Other weapon types go back onto the player itself.
        if (this.player.mWeapon != null)
        {
            this.player.mWeapon.detachSelf();
        }

        this.player.mRHand = new Sprite(-22.0F, -18.0F, this.player.mBase.getTexture((new StringBuilder()).append("Hand").append(this.color).toString()).deepCopy());
        this.player.mRHand.setZIndex(5);
        this.player.attachChild(this.player.mRHand);

        if (this.player.mWeapon != null)
        {
            if (this.player.mWeapon.getWeaponType() == 1)
            {
                this.player.mRHand.attachChild(this.player.mWeapon);
            }
            else
            {
                this.player.attachChild(this.player.mWeapon);
            }
        }

        // This applies the z-indexes: left hand 0, body 1, right hand 5.
        this.player.sortChildren();
    }
}
