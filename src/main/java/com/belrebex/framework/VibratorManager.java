/*
 * Chooses the vibrator FeralVibration uses. With no devices registered it uses the system
 * vibrator; otherwise it picks one device vibrator and keeps it while currentVibrator is set.
 */
package com.belrebex.framework;

import android.content.Context;
import android.os.Vibrator;

import java.util.HashMap;
import java.util.Map;

public final class VibratorManager {
    public final FeralGameActivity activity;
    public final FeralVibration vibration;

    public final HashMap devices;
    public VibratorInfo currentVibrator;
    
    public VibratorManager(FeralGameActivity activity, FeralVibration vibration) {
        this.activity = activity;
        this.vibration = vibration;
        
        this.devices = new HashMap();
        this.currentVibrator = null;
    }

    public final void updateVibrator() {
        if(this.devices.isEmpty()) {
            this.vibration.setVibrator((Vibrator)this.activity.getSystemService(Context.VIBRATOR_SERVICE));
        } else if(this.currentVibrator != null) {
            return;
        } else {
            // Takes whichever entry the HashMap iterator returns first, so with several devices
            // the choice does not follow insertion order.
            this.currentVibrator = (VibratorInfo)((Map.Entry)this.devices.entrySet().iterator().next()).getValue();
            this.vibration.setVibrator(this.currentVibrator.vibrator);
        }
    }
}
