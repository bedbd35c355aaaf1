/*
 * Stores the battery charge in Prefs as a whole percent, taken from each battery broadcast it
 * receives.
 */
package com.monitor.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.monitor.local.Prefs;

/**
 * Saves the battery level, in percent, from each ACTION_BATTERY_CHANGED broadcast.
 */
public class BatteryInfoReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // Integer division truncates: a level of 7 on a scale of 9 gives 700 / 9 = 77.
        Prefs.getInstance(context.getApplicationContext()).setBatteryLevel(level * 100 / scale);
    }
}
