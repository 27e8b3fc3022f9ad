/*
 * Client callback that sends the device ID from the telephony service in a lock-IMEI command once
 * connected. It destroys the base activity through the manager's mBase only when the reply is
 * exactly "1", and closes the connection on every reply.
 */
package com.welmelor.bigRpg2;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.welmelor.bigRpg2.network.CmdList;
import com.welmelor.lib.YoActivity;
import com.welmelor.lib.network.YoClient;

public final class LockImeiHandler extends YoClient.YoClientHandler {
    public LockImeiHandler(SaveKeyMgr mgr) {
        saveKeyMgr = mgr;
    }

    private final SaveKeyMgr saveKeyMgr;

    public final void onConnected(YoClient client) {
        final TelephonyManager tM = (TelephonyManager) (YoActivity.mBaseActivity).getSystemService(Context
                .TELEPHONY_SERVICE);
        client.sendMesg(CmdList.getLockIMEI(tM.getDeviceId()));
    }

    public final void onGetResult(YoClient client, String result) {
        if (result.equals("1")) {
            saveKeyMgr.mBase.onDestroy();
        }

        client.closeConnection();
    }
}
