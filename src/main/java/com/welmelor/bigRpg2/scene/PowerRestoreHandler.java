/*
 * Callback for the power restore check that refreshes the village HUD and restarts the restore
 * timer. onResume clears the elapsed minutes. onReset refills the current character's cooldown and
 * keeps only the minutes beyond whole 30-minute cycles, e.g. 34 → 4.
 */
package com.welmelor.bigRpg2.scene;

import com.welmelor.bigRpg2.PowerRestoreMgr;
import com.welmelor.bigRpg2.character.player.MainPlayer;

public final class PowerRestoreHandler implements PowerRestoreMgr.ICheckRestoreHandler
{
    final VillageScene scene;
    public PowerRestoreHandler(VillageScene scene) {this.scene = scene;}

    @Override
    public void onResume()
    {
        scene.updatHudInfo();
        scene.mPassTime = 0;
        scene.mRestoreTimer.restart();
    }
			
    @Override
    public void onReset()
    {
        scene.updatHudInfo();
        scene.mPlayerCDTimeList.set(MainPlayer.getInstance().getCharID(), scene.mRestoreCdTime._getOriginalValue());
        scene.mPassTime = PowerRestoreMgr.getInstance().mPassTime % 30;
        scene.mRestoreTimer.restart();
    }
}
