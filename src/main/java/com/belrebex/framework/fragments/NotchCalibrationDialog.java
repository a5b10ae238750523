/*
 * Dialog for notch calibration that moves the fragment's marker to the x position of each touch,
 * clamped to the calibration view, and redraws it.
 */
package com.belrebex.framework.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.view.MotionEvent;

import com.belrebex.framework.R;

public final class NotchCalibrationDialog extends Dialog {
    public final NotchCalibrationFragment fragment;

    public NotchCalibrationDialog(NotchCalibrationFragment fragment, Activity context) {
        super(context, R.style.calibration_theme);
        this.fragment = fragment;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Clamps to the range 0 to width: x = -5 gives 0, and x = 1200 on a 1080-wide view gives
        // 1080.
        fragment.markerX = Math.min(fragment.calibrationView.getWidth(),
                                 Math.max(0, (int) event.getX()));
        fragment.calibrationView.markerX = fragment.markerX;
        fragment.calibrationView.postInvalidate();
        return true;
    }
}
