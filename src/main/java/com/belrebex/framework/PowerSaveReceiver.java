/*
 * Broadcast receiver that stores the latest power intent on the activity and refreshes its
 * power-save flag from the system power manager.
 */
package com.belrebex.framework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

public final class PowerSaveReceiver extends BroadcastReceiver {
    public final FeralGameActivity activity;

    public PowerSaveReceiver(FeralGameActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        activity.powerIntent = intent;
        PowerManager powerManager =
                (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        // When the power service is unavailable, the flag falls back to false instead of failing.
        activity.powerSaveMode = powerManager != null && powerManager.isPowerSaveMode();

    }
}
