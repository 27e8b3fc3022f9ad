/*
 * Tracks the battery charge as a whole-number percentage in one shared receiver. Building it
 * registers for battery-change broadcasts on the base activity and passes the sticky intent
 * straight to onReceive, so mBatteryLevel holds a real reading from the start instead of its
 * default of 100.
 */
package com.welmelor.bigRpg2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.welmelor.lib.YoActivity;

/**
 * Follows the battery level (a percentage); the sticky broadcast gives the first value at once.
 */
public final class BatteryLevel extends BroadcastReceiver {
	private static BatteryLevel instance;

	public int mBatteryLevel = 100;

	public static BatteryLevel getInstance() {
		if (instance == null) {
			instance = new BatteryLevel();
		}
		return instance;
	}

	private BatteryLevel() {
		final Intent sticky = YoActivity.mBaseActivity.registerReceiver(this, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		if (sticky != null) {
			onReceive(YoActivity.mBaseActivity, sticky);
		}
	}

	@Override
	public void onReceive(final Context pContext, final Intent pIntent) {
		final int level = pIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		final int scale = pIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		// Missing extras read as -1, and a scale of 0 would divide by zero; in either case the
		// previous value stays.
		if (level >= 0 && scale > 0) {
			// Multiplying before dividing keeps integer division from truncating: level 45 of
			// scale 50 gives 4500 / 50 = 90.
			mBatteryLevel = level * 100 / scale;
		}
	}
}
