// Stand-in for the WSAd (gartetec) SDK's ReceiverRegistry, written for this project; no ads are served.
// A receiver registered for action A with key K answers the broadcast action "A:K".
package com.gartetec.ads.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class ReceiverRegistry {
    private final Context context;
    private final int key;

    public ReceiverRegistry(Context context, int key) {
        this.context = context;
        this.key = key;
    }

    public BroadcastReceiver register(String action, final ActionCallback callback) {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                callback.onAction();
            }
        };
        context.registerReceiver(receiver, new IntentFilter(action + ":" + key), Context.RECEIVER_NOT_EXPORTED);
        return receiver;
    }
}
