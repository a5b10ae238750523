/*
 * Full-screen calibration dialog where the user places a marker at the notch edge and applies it
 * as a notch size override on the activity. onCreateView wires the two buttons and posts
 * NotchCenterRunnable, so the marker starts centred once the view has a width. After that,
 * NotchCalibrationDialog moves markerX on each touch. onClick turns markerX into a signed offset
 * that depends on display rotation, clamps it to a quarter of the view width and hands it on.
 * Reset hands on 0.
 */
package com.belrebex.framework.fragments;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.belrebex.framework.FeralGameActivity;
import com.belrebex.framework.R;

public final class NotchCalibrationFragment extends BaseDialogFragment implements View.OnClickListener {
    public FeralNotchCalibrationView calibrationView;
    public Button applyButton;
    public Button resetButton;

    /**
     * Marker x in view pixels, mirrored into calibrationView. It is written by the dialog's touch
     * handler and by NotchCenterRunnable.
     */
    public int markerX;
    /**
     * Checked only for null. The override itself is sent to it cast to FeralGameActivity, so it
     * has to be that activity.
     */
    public NotchCalibrationListener listener;

    public NotchCalibrationFragment() {
    }

    public NotchCalibrationFragment(int ignored) {
    }

    @Override
    public void onClick(View v) {
        if (v == applyButton) {
            if (listener != null) {
                int offset;

                int rotation = getActivity().getWindowManager().getDefaultDisplay().getRotation();
                // At ROTATION_270, a marker nearer the left edge gives a negative offset. With
                // width 1000, markerX 100 gives -100 and markerX 900 gives 100.
                if (rotation == Surface.ROTATION_270) {
                    offset = markerX < calibrationView.getWidth() - markerX
                               ? -markerX
                               : calibrationView.getWidth() - markerX;
                }
                else {
                    // Other rotations flip the sign. markerX 100 gives 100, markerX 900 gives 900
                    // - 1000 = -100, and a centred 500 gives -500.
                    offset = markerX >= calibrationView.getWidth() - markerX
                               ? markerX - calibrationView.getWidth()
                               : markerX;
                }

                // Limits the offset to a quarter of the width. Width 1000 allows -250 to 250, so a
                // centred marker's -500 becomes -250.
                final int maxOffset = calibrationView.getWidth() / 4;
                offset = Math.min(Math.max(-maxOffset, offset), maxOffset);

                ((FeralGameActivity) listener).setNotchSizeOverride(offset);
            }
        }
        else if (v == resetButton) {
            if (listener != null) {
                ((FeralGameActivity) listener).setNotchSizeOverride(0);
            }
        }

        // Both buttons dismiss the dialog, even when listener is null.
        dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new NotchCalibrationDialog(this, getActivity());

        Window window = dialog.getWindow();
        if (window != null) {
            ((FeralGameActivity) getActivity()).applyImmersiveMode(window);
            window.setType(LayoutParams.TYPE_APPLICATION_PANEL);
            window.setFlags(LayoutParams.FLAG_FULLSCREEN |
                            LayoutParams.FLAG_KEEP_SCREEN_ON,
                            LayoutParams.FLAG_FULLSCREEN |
                            LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_calibration, null);
        RelativeLayout calibrationBackground = v.findViewById(R.id.calibration_background);
        calibrationBackground.setBackgroundColor(Color.BLACK);
        calibrationView = v.findViewById(R.id.calibration_view);
        applyButton = v.findViewById(R.id.apply_button);
        resetButton = v.findViewById(R.id.reset_button);

        applyButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);

        // Posting delays centring until after layout, when getWidth no longer returns 0.
        calibrationView.post(new NotchCenterRunnable(this));

        return v;
    }
}
