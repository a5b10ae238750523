/*
 * Broadcast receiver that stores each intent it receives in the activity's batteryIntent field,
 * replacing the previous one. It does nothing else.
 */
package com.belrebex.framework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class IntentCaptureReceiver extends BroadcastReceiver {
    public final FeralGameActivity activity;

    public IntentCaptureReceiver(final FeralGameActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(final Context context, final Intent batteryIntent) {
        this.activity.batteryIntent = batteryIntent;
    }
}
