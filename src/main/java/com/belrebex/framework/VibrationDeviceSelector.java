/*
 * Chooses which vibrator FeralVibration uses: the system vibrator when no handles are registered,
 * otherwise one registered handle that stays fixed once chosen.
 */
package com.belrebex.framework;

import android.content.Context;
import android.os.Vibrator;

import java.util.HashMap;
import java.util.Map;

import unnamed.VibratorHandle;

public final class VibrationDeviceSelector {
    public final HashMap vibrators;
    public VibratorHandle selected;
    public final FeralGameActivity activity;
    public final FeralVibration vibration;

    public VibrationDeviceSelector(FeralGameActivity activity, FeralVibration vibration) {
        this.activity = activity;
        this.vibration = vibration;
        this.vibrators = new HashMap();
        this.selected = null;
    }

    // Uses the device's own vibrator when none are registered, otherwise the first registered one.
    public final void selectVibrator() {
        // With an empty map the system vibrator is fetched and set again on every call.
        if (vibrators.isEmpty()) {
            this.vibration.setVibrator((Vibrator) this.activity.getSystemService(Context.VIBRATOR_SERVICE));
        } else if (this.selected == null) {
            // HashMap iteration order is unspecified, so the chosen handle is whichever entry the
            // iterator yields first.
            this.selected = (VibratorHandle) ((Map.Entry) vibrators.entrySet().iterator().next()).getValue();
            this.vibration.setVibrator(this.selected.vibrator);
        }
    }
}
