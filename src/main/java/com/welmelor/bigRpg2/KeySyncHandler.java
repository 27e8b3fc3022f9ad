/*
 * Client callback used to resynchronise after the saves have been wiped. On connect it asks for
 * the login key; on any reply it seeds the shared master key with 1, sends that key, stamps it
 * with the time string into every listed save file, then closes.
 */
package com.welmelor.bigRpg2;

import com.welmelor.bigRpg2.network.CmdList;
import com.welmelor.bigRpg2.scene.TitleScene;
import com.welmelor.lib.network.YoClient;
import com.welmelor.lib.util.save.YoSaveFile;

final class KeySyncHandler extends YoClient.YoClientHandler {

    KeySyncHandler(SaveKeyMgr mgr) {
        saveKeyMgr = mgr;
    }

    private final SaveKeyMgr saveKeyMgr;

    public final void onConnected(YoClient client) {
        client.sendMesg(CmdList.getLoginKey());
    }

    public final void onGetResult(YoClient client, String result) {
        try {
            // The reply text itself is ignored. On any exception the title scene is told the
            // connection failed and the client reconnects.
            saveKeyMgr.mMasterKey._generateCheckValue(1);
            client.sendMesg(CmdList.setKey(saveKeyMgr.mMasterKey._getOriginalValue()));

            for (final YoSaveFile saveFile : saveKeyMgr.mSaveFileList) {
                saveFile.setString("tk", saveKeyMgr.mTimeString);
                saveFile.setInt("key", saveKeyMgr.mMasterKey._getOriginalValue());
                saveFile.save();
            }
            client.closeConnection();
        } catch (Exception e) {
            e.printStackTrace();
            TitleScene.getInstance().onConnectionFail();
            client.reconnect();
        }
    }
}
