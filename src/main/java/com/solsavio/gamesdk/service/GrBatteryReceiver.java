/*
 * Turns battery broadcasts into a whole-number percentage kept in the SDK preferences, so other
 * code can read the latest level.
 */
package com.solsavio.gamesdk.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.solsavio.gamesdk.utils.ImageUtils;

/**
 * 电量广播接收器：把当前电量百分比存入偏好 "solsavio_battery"。
 */
public class GrBatteryReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            // Integer math truncates, so level 57 on scale 200 stores 28. A non-positive scale is
            // skipped so there is no division by zero.
            if (scale > 0) {
                ImageUtils.setSharePreferences(context, "solsavio_battery", level * 100 / scale);
            }
        }
    }
}
