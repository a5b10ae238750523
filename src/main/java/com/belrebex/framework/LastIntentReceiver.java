/*
 * Broadcast receiver that hands each intent it receives to the game activity.
 */
package com.belrebex.framework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class LastIntentReceiver extends BroadcastReceiver {
    public final FeralGameActivity activity;

    public LastIntentReceiver(FeralGameActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Each broadcast overwrites the previous one, so only the latest intent is kept.
        this.activity.receivedIntent = intent;
    }
}
